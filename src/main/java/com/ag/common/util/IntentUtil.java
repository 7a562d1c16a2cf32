package com.ag.common.util;

import android.content.Intent;

/**
 * Intent 工具
 */
public class IntentUtil {

    public static Intent addNewTaskFlag(Intent intent) {
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
