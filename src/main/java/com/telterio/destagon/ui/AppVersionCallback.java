/*
 * Turns the answer of the start-up version check into an optional update prompt. When the request
 * succeeds and the activity is still alive, a confirm dialog shows the release notes. Confirming
 * starts an APK download into the app's external cache, using the download notification id;
 * cancelling just closes the dialog.
 */
package com.telterio.destagon.ui;

import android.content.DialogInterface;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.VersionUpdate;
import com.telterio.destagon.Contants.CommonConfig;
import com.telterio.destagon.download.ApkDownloader;
import com.telterio.destagon.widget.ConfirmDialog;
import com.tomatotown.app.teacher.R;

import java.io.File;

/**
 * The version check at start-up: a newer version is offered for download; every other answer is
 * ignored.
 */
class AppVersionCallback implements ZBaseService.ICallBack<VersionUpdate> {
    final MainActivity activity;

    AppVersionCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onRequestDone(ZResult<VersionUpdate> result) {
        // A dialog needs a live window, so none is shown once the activity is finishing.
        if (result.resultCode == 0 && !activity.isFinishing()) {
            // Kept final so the click listener below can read it after this method returns.
            final String downloadUrl = result.t.downloadUrl;
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle(activity.getString(R.string.vp_update));
            dialog.setMessage(result.t.releaseNotes);
            dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    (new ApkDownloader(activity, CommonConfig.downloadNotifyId, new File(activity.getExternalCacheDir() + "/destagon.apk"), activity.getString(R.string.vp_downloadapk))).download(downloadUrl);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }
}
