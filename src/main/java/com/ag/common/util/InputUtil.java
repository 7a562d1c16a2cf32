package com.ag.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.tomatotown.app.teacher.R;

/**
 * 输入框工具
 */
public class InputUtil {

    /** 限制输入框最多 max 个字，超出的部分被截掉并提示 */
    public static void limitLength(EditText edit, final Context context, final int max) {
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    ToastUtil.show(context, context.getString(R.string.util_text_too_long, max));
                }
                return result;
            }
        } });
    }
}
