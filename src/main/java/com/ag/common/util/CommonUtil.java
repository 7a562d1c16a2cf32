package com.ag.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 通用工具
 */
public class CommonUtil {

    /** 11 位、以 1 开头的手机号 */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
