/*
 * Plays the video attached to the chat message passed as the MessageChat extra, fetching it first
 * when the file is not on disk. setupPlayer picks the file, then plays at once or shows a Wi-Fi
 * warning whose confirm starts InterfaceTeacherService's download and a loading dialog.
 * downloadReceiver waits for the matching download result and then plays or shows the error
 * dialog. The activity finishes when playback completes, when the error dialog is confirmed, or
 * when the extra is missing.
 */
package com.telterio.destagon.mediarecord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ag.common.constant.Actions;
import com.ag.common.util.IntentUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.SdkUtil;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.MessageChat;
import com.analytics.agent.StatsAgent;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.telterio.destagon.widget.ConfirmDialog;
import com.nostra13.universalimageloader.b.f;
import com.tomatotown.app.teacher.R;

import java.io.File;

public class VideoPlayerActivity extends FragmentActivity implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private VideoView videoView;
    MessageChat messageChat;
    private MediaController mediaController;
    private Dialog errorDialog;
    File videoFile;
    /**
     * Only a chat with contentType 3 and content equal to this message's content is acted on; a
     * missing status extra reads as 0, and a status other than 0 or 4 just dismisses the loading
     * dialog.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageChat chat = (MessageChat) intent
                    .getSerializableExtra("messageChat");
            // 0:下载完成,重新刷新界面 4:下载失败，更新界面
            int status = intent.getIntExtra("status", 0);
            if (chat.contentType == 3 && chat.content.equals(messageChat.content)) {
                LoadingDialog.dismiss();
                if (status == 4) {
                    showPlayError();
                } else if (status == 0) {
                    // Built the same way as setupPlayer's branch for a status other than 1 or 2.
                    videoFile = new File(f.e(VideoPlayerActivity.this), messageChat.content);
                    playVideo();
                }
            }
        }
    };

    public static void start(Context context, MessageChat messageChat) {
        Intent i = new Intent(context, VideoPlayerActivity.class);
        i.putExtra("MessageChat", messageChat);
        IntentUtil.addNewTaskFlag(i);
        context.startActivity(i);
    }

    /**
     * 播放本地视频文件
     */
    final void playVideo() {
        // A missing file makes this do nothing; each call builds a fresh MediaController anchored
        // to the view.
        if(videoFile.exists()) {
            mediaController = new MediaController(this);
            videoView.setVideoPath(videoFile.getAbsolutePath());
            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);
            videoView.requestFocus();
            videoView.start();
        }
    }

    @SuppressLint("NewApi")
    private void setupPlayer() {
        videoView.setOnCompletionListener(this);
        // setOnInfoListener is a newer VideoView API, hence the SdkUtil.isNewApi guard and the
        // NewApi suppression.
        if (SdkUtil.isNewApi()) {
            videoView.setOnInfoListener(this);
        }
        videoView.setOnErrorListener(this);
        // Status 1 and 2 take content as a full path; any other status resolves content against
        // f.e(this), where downloadReceiver also looks.
        if(messageChat.status != 1 && messageChat.status != 2) {
            videoFile = new File(f.e(this), messageChat.content);
        } else {
            videoFile = new File(messageChat.content);
        }
        if(videoFile.exists()) {
            playVideo();
        } else {
            showWifiWarning();
        }
    }

    final void showPlayError() {
        // onError and a failed download can both call this, so a second dialog is skipped while
        // errorDialog is still showing.
        if (errorDialog == null || !errorDialog.isShowing()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("无法播放此视频");
            dialog.setPositiveButton(R.string.ensure,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            errorDialog = dialog.show();
        }
    }

    /**
     * There is no cancel button; confirming shows a loading dialog that downloadReceiver dismisses
     * when the result arrives.
     */
    public void showWifiWarning() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("视频播放会消耗流量，建议您在Wifi下观看");
        dialog.setPositiveButton(R.string.ensure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InterfaceTeacherService.startServiceForDownloadVideo(VideoPlayerActivity.this, messageChat);
                        LoadingDialog.show(VideoPlayerActivity.this);
                    }
                });
        dialog.show();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageChat = (MessageChat) getIntent().getSerializableExtra("MessageChat");
        // Finishing before setContentView leaves videoView null and the receiver unregistered.
        if (messageChat == null) {
            ToastUtil.show(VideoPlayerActivity.this, "视频参数有误");
            finish();
        } else {
            setContentView(R.layout.activity_video_player);
            videoView = (VideoView) findViewById(R.id.videoView);
            // Registered until destroy, so a download that ends while the screen is away still
            // ends the wait.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Actions.ACTION_DOWNLOAD_RESULT);
            registerReceiver(downloadReceiver, filter);
            setupPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 参数有误时 onCreate 未创建播放控件
        if (videoView != null) {
            videoView.stopPlayback();
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("VideoPlayerActivity", "what " + what + "extra" + extra);
        showPlayError();
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("VideoPlayerActivity", "what " + what + "extra" + extra);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }
}
