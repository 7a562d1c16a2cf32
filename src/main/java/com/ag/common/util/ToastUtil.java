package com.ag.common.util;

import android.content.Context;
import android.widget.Toast;

import com.tomatotown.app.teacher.R;

/**
 * 提示工具：show 显示文字或字符串资源，其余方法各显示一条固定的提示
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showTimeout(Context context) { show(context, R.string.z_toast_error_timeout); }

    public static void showNetworkError(Context context) { show(context, R.string.z_toast_error_no_net); }

    public static void showServerError(Context context) { show(context, R.string.z_toast_error_server_error); }

    public static void showFailure(Context context) { show(context, R.string.request_fail); }

    public static void showAccountError(Context context) { show(context, R.string.util_account_error); }

    public static void showSessionError(Context context) { show(context, R.string.util_session_error); }

    public static void showLoginError(Context context) { show(context, R.string.util_login_error); }

    public static void showParamError(Context context) { show(context, R.string.util_param_error); }

    public static void showUpdateError(Context context) { show(context, R.string.util_update_error); }
}
