/*
 * Thin holder that builds a platform DatePickerDialog once in the constructor and shows it on
 * request. The month follows the platform picker, counting from 0.
 */
package com.telterio.destagon.widget;

import android.app.Activity;
import android.app.DatePickerDialog;

/**
 * 日期选择对话框，month 从 0 开始
 */
public class DatePickerDialogHelper {
    private final DatePickerDialog dialog;

    /**
     * The dialog is made here with the given start date, so the same picker can be shown more than
     * once.
     */
    public DatePickerDialogHelper(Activity activity, DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        dialog = new DatePickerDialog(activity, listener, year, month, day);
    }

    public void show() {
        dialog.show();
    }
}
