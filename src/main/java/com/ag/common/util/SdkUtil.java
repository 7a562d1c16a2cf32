package com.ag.common.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public class SdkUtil {

    /** API 17 及以上（VideoView.setOnInfoListener 可用） */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
