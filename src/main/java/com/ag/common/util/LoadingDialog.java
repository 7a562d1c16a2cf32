package com.ag.common.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.tomatotown.app.teacher.R;

/**
 * 全局唯一的加载对话框：再次 show 时先关掉上一个，dismiss 关掉当前的
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Context context, int messageResId, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageResId));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void show(Context context) { show(context, R.string.util_loading, false); }

    public static void show(Context context, boolean cancelable) { show(context, R.string.util_loading, cancelable); }

    public static void show(Context context, int messageResId) { show(context, messageResId, false); }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
