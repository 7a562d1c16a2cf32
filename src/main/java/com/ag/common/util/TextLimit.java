package com.ag.common.util;

import android.content.Context;
import android.widget.EditText;

/**
 * 输入长度限制（同 InputUtil.limitLength）
 */
public class TextLimit {

    public static void apply(EditText edit, Context context, int max) { InputUtil.limitLength(edit, context, max); }
}
