/*
 * Lets the user pick a video from the device's MediaStore and returns it to the caller, or
 * forwards a new recording from VideoShootActivity. loadVideos maps the external video table into
 * VideoInfo objects, and handler shows a waiting dialog on message 0 and on message 1 dismisses it
 * and hands any non-null list to the adapter. The adapter is attached before the VideoListLoader
 * thread starts. Both the pick path and the recording path finish with result code 4369 and the
 * chosen data.
 */
package com.telterio.destagon.mediarecord;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.VideoInfo;
import com.analytics.agent.StatsAgent;
import com.telterio.destagon.widget.ConfirmDialog;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频文件选取列表
 */
public class VideoGridActivity extends FragmentActivity {
    /**
     * loadVideos reads the first six entries by index, so reordering this array changes which
     * VideoInfo field gets which column.
     */
    public static final String[] projection = { MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN };
    private GridView gridView;
    /**
     * Package-visible so handler can fill it.
     */
    VideoGridAdapter adapter;

    /**
     * 创建视频缩略图
     * 
     * @param path
     *            视频文件路径
     * @param width
     *            宽
     * @param height
     *            高
     * @param kind
     *            缩略图类型
     * @return Bitmap 视频缩略图
     */
    public static Bitmap createThumbnail(String path, int width, int height,
            int kind) {
        Bitmap b = ThumbnailUtils.createVideoThumbnail(path, kind);
        // Width or height of zero or less keeps the frame as decoded; otherwise it is
        // centre-cropped to exactly width by height, and OPTIONS_RECYCLE_INPUT recycles the
        // intermediate frame so only the returned bitmap stays usable.
        if (width > 0 && height > 0) {
            b = ThumbnailUtils.extractThumbnail(b, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return b;
    }

    /**
     * Queries all external videos with no filter or sort order, on the calling thread. On an empty
     * table moveToFirst leaves the cursor after the last row, so the loop never runs and an empty
     * list is returned.
     */
    public ArrayList<VideoInfo> loadVideos() {
        Cursor cursor = this.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            VideoInfo video = new VideoInfo();
            try {
                video.filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(projection[0]));
                video.id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(projection[1]));
                video.title = cursor.getString(cursor
                        .getColumnIndexOrThrow(projection[2]));
                video.mimeType = cursor.getString(cursor
                        .getColumnIndexOrThrow(projection[3]));
                video.duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(projection[4]));
                video.size = cursor.getInt(cursor
                        .getColumnIndexOrThrow(projection[5]));
                // Added only after all six reads succeed; a row whose lookup or read throws is
                // logged and skipped while the loop goes on.
                videos.add(video);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return videos;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                LoadingDialog.show(VideoGridActivity.this, R.string.waiting);
                break;
            case 1:
                LoadingDialog.dismiss();
                // A null obj only dismisses the dialog and keeps the adapter's current data.
                if (msg.obj != null) {
                    adapter.setData((List<VideoInfo>) msg.obj);
                }
                break;

            default:
                break;
            }
        }

    };

    /**
     * Size is checked against VideoShootActivity.MAX_VIDEO_SIZE three times: over the limit the
     * message changes, no cancel button is added and ensure returns nothing, so only videos at or
     * under the limit reach the caller.
     */
    public void showSendDialog(final VideoInfo info) {
        if (info == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        if (info.size > VideoShootActivity.MAX_VIDEO_SIZE) {
            dialog.setMessage(R.string.send_video_beyond_max);
        } else {
            dialog.setMessage(R.string.send_video);
        }
        dialog.setPositiveButton(R.string.ensure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (info.size <= VideoShootActivity.MAX_VIDEO_SIZE) {
                            // Reuses the launching intent, so the caller gets its own extras back
                            // plus the VideoInfo under data_url.
                            Intent intent = getIntent();
                            intent.putExtra("data_url", info);
                            VideoGridActivity.this.setResult(4369, intent);
                            VideoGridActivity.this.finish();
                        }
                    }
                });
        if (info.size <= VideoShootActivity.MAX_VIDEO_SIZE) {
            dialog.setNegativeButton(R.string.cancel, null);
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a recording through with the same 4369 code the pick path uses, so the caller
        // handles both alike; any other result leaves the grid open.
        if (requestCode == 4369
                && resultCode == 4369 && data != null) {
            setResult(4369, data);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_grid);
        gridView = (GridView) findViewById(R.id.gridview_video);
        adapter = new VideoGridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 launches VideoShootActivity instead of selecting a file.
                if (position == 0) {
                    Intent i = new Intent(VideoGridActivity.this, VideoShootActivity.class);
                    startActivityForResult(i, 4369);
                } else {
                    // The adapter's item id for the tapped cell is used as the index for
                    // getItemAtPosition, so the adapter's id mapping decides which VideoInfo is
                    // offered; a null item makes showSendDialog return at once.
                    VideoInfo info = (VideoInfo) parent.getItemAtPosition((int) parent.getItemIdAtPosition(position));
                    showSendDialog(info);
                }
            }
        });
        findViewById(R.id.image_left_icon).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        new Thread(new VideoListLoader(this)).start();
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
