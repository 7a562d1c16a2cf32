package com.ag.common.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.b.f;

import java.io.File;
import java.io.IOException;

/**
 * 录音和播放（单例）。录音文件放在 f.d(context) 目录下；录音时每 100ms 把音量级别 0-6 作为
 * Message.what 发给调用者的 Handler；录满 60 秒自动停止并回调 RecordCallback.onRecordTimeout。
 */
public class AudioManager {
    /** 最长录音秒数 */
    public static final int MAX_SECONDS = 60;
    /** play 的类型：文件名在录音目录下；其他类型为完整路径 */
    public static final int TYPE_RECORD_FILE = 1;

    private static AudioManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordCallback callback;
    private MediaRecorder recorder;
    private Handler levelHandler;
    private long startTime;
    private MediaPlayer player;
    private ImageView animView;

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始录音，返回录音文件名（在 f.d(context) 目录下），失败返回 null。
     * levelHandler 可为 null。
     */
    public String startRecord(Context context, Handler levelHandler) {
        stop();
        String name = System.currentTimeMillis() + ".amr";
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(new File(f.d(context), name).getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return null;
        }
        this.levelHandler = levelHandler;
        startTime = System.currentTimeMillis();
        handler.postDelayed(levelPoller, 100);
        handler.postDelayed(timeout, MAX_SECONDS * 1000L);
        return name;
    }

    /** 停止录音，返回录音秒数（至少 1；没有在录音时为 0） */
    public int stopRecord() {
        if (recorder == null) {
            return 0;
        }
        handler.removeCallbacks(levelPoller);
        handler.removeCallbacks(timeout);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        int seconds = (int) ((System.currentTimeMillis() - startTime + 999) / 1000);
        return Math.max(1, Math.min(seconds, MAX_SECONDS));
    }

    private final Runnable levelPoller = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int level = recorder.getMaxAmplitude() * 7 / 32768;
            if (levelHandler != null) {
                levelHandler.sendEmptyMessage(Math.max(0, Math.min(level, 6)));
            }
            handler.postDelayed(this, 100);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopRecord();
            if (callback != null) {
                callback.onRecordTimeout();
            }
        }
    };

    /** 播放录音，animView 的图片是 AnimationDrawable 时播放期间动起来 */
    public void play(Context context, String audioFile, ImageView animView, int type) {
        stopPlay();
        File file = type == TYPE_RECORD_FILE ? new File(f.d(context), audioFile) : new File(audioFile);
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        player.start();
        this.animView = animView;
        Drawable drawable = animView != null ? animView.getDrawable() : null;
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
        Drawable drawable = animView != null ? animView.getDrawable() : null;
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).selectDrawable(0);
        }
        animView = null;
    }

    /** 停止播放和录音 */
    public void stop() {
        stopPlay();
        stopRecord();
    }
}
