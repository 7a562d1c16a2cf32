package com.ag.common.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框工具（同 InputUtil）
 */
public class InputHelper {

    public static void limitLength(EditText edit, Context context, int max) { InputUtil.limitLength(edit, context, max); }

    public static void hideSoftInput(Context context, View... views) { KeyboardUtil.hideKeyboard(context, views); }
}
