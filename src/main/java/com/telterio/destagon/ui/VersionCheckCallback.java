package com.telterio.destagon.ui;

import android.content.DialogInterface;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.VersionUpdate;
import com.telterio.destagon.Contants.CommonConfig;
import com.telterio.destagon.download.ApkDownloader;
import com.telterio.destagon.widget.ConfirmDialog;
import com.tomatotown.app.teacher.R;

import java.io.File;

/**
 * Handles the server reply to the update check started from AboutFragment. It first dismisses the
 * loading dialog, then acts on the result code. Depending on the code it shows an update dialog
 * that downloads the new APK, a network, server or generic failure toast, or the already-latest
 * message. All UI goes through the fragment's stored activity, and nothing at all happens once the
 * fragment has lost its activity.
 */
class VersionCheckCallback implements ZBaseService.ICallBack<VersionUpdate> {
    final AboutFragment aboutFragment;

    VersionCheckCallback(AboutFragment aboutfragment) {
        aboutFragment = aboutfragment;
    }

    public void onRequestDone(ZResult<VersionUpdate> result) {
        // The reply can arrive after the fragment is detached; the whole reply is then ignored,
        // including the dismissal of the loading dialog.
        if (aboutFragment.getActivity() != null) {
            LoadingDialog.dismiss();
            switch (result.resultCode) {
                // Any code not listed below shows the generic request_fail toast.
                default:
                    ToastUtil.show(aboutFragment.activity, R.string.request_fail);
                    return;

                case 0:
                    // Copied into a final local so the button listener can still use it after this
                    // method returns.
                    final String downloadUrl = result.t.downloadUrl;
                    ConfirmDialog dialog = new ConfirmDialog(aboutFragment.activity);
                    dialog.setTitle(aboutFragment.getString(R.string.vp_update));
                    dialog.setMessage(result.t.releaseNotes);
                    // The ensure button downloads into destagon.apk in the activity's external
                    // cache directory, passing CommonConfig.downloadNotifyId and the
                    // vp_downloadapk text to ApkDownloader.
                    dialog.setPositiveButton(R.string.ensure, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            (new ApkDownloader(aboutFragment.activity, CommonConfig.downloadNotifyId, new File(aboutFragment.activity.getExternalCacheDir() + "/destagon.apk"), aboutFragment.getString(R.string.vp_downloadapk))).download(downloadUrl);
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                    return;

                // Codes 2 and 3 both show the same network error toast.
                case 2:
                case 3:
                    ToastUtil.showNetworkError(aboutFragment.activity);
                    return;

                case 2026: 
                    ToastUtil.show(aboutFragment.activity, R.string.vp_now_new_version);
                    return;

                case 4:
                    ToastUtil.showServerError(aboutFragment.activity);
                    break;
            }
            return;
        } else {
            return;
        }
    }
}
