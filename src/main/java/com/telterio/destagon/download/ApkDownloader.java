/*
 * Shows a toast and an ongoing notification, downloads on a new thread, and returns the outcome to
 * the UI thread. onDownloaded then replaces that notification under the same notifyId with a done
 * or failed one, and on success opens apkFile in the package installer.
 */
package com.telterio.destagon.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ag.common.net.ZBaseService;
import com.ag.common.util.ToastUtil;
import com.tomatotown.app.teacher.R;

import java.io.File;

/**
 * 下载新版安装包：后台线程下载到 apkFile，通知栏显示下载中/完成/失败，完成后打开安装界面
 */
public class ApkDownloader {
    /**
     * Channel id for Android O and later; the title doubles as the channel's visible name.
     */
    private static final String CHANNEL = "download";

    private final Activity activity;
    /** 通知的 id */
    private final int notifyId;
    private final File apkFile;
    private final String title;

    public ApkDownloader(Activity activity, int notifyId, File apkFile, String title) {
        this.activity = activity;
        this.notifyId = notifyId;
        this.apkFile = apkFile;
        this.title = title;
    }

    public void download(final String url) {
        ToastUtil.show(activity, title);
        notify(activity.getString(R.string.util_downloading), android.R.drawable.stat_sys_download, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the file is written or the download fails.
                final boolean ok = ZBaseService.downloadSync(activity, url, apkFile);
                // Back on the UI thread, since onDownloaded shows toasts and starts an activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloaded(ok);
                    }
                });
            }
        }).start();
    }

    void onDownloaded(boolean ok) {
        if (!ok) {
            ToastUtil.show(activity, R.string.util_status_download_fail);
            notify(activity.getString(R.string.util_status_download_fail), android.R.drawable.stat_notify_error, false);
            return;
        }
        // Same notifyId, so this replaces the ongoing notification instead of adding a second one.
        notify(activity.getString(R.string.util_download_done), android.R.drawable.stat_sys_download_done, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void notify(String text, int icon, boolean ongoing) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists doesn't make a new one, so calling this
            // on every notify is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(activity, CHANNEL);
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setOngoing(ongoing);
        if (ongoing) {
            // Range 0 with indeterminate true shows a running bar, as the download reports no
            // progress; finished states skip it, so the bar goes away.
            builder.setProgress(0, 0, true);
        }
        manager.notify(notifyId, builder.build());
    }
}
