/*
 * Plain AlertDialog subclass that ConfirmDialog creates and returns as its dialog type.
 */
package com.telterio.destagon.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 应用里的对话框（ConfirmDialog 生成）
 */
public class BaseDialog extends AlertDialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
