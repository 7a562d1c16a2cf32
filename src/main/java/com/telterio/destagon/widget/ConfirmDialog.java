/*
 * Fluent builder for an alert dialog with an optional title, message, confirm button and cancel
 * button. Each setter stores one value and returns the builder, so calls can be chained in any
 * order before create or show. Text given by resource id is read through the context at once, so
 * the stored fields hold plain strings. create builds a fresh BaseDialog each time and copies over
 * only the parts that were set. show is create followed by showing the dialog.
 */
package com.telterio.destagon.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框的构建器：标题、内容、确定和取消按钮；按钮点击后对话框关闭
 */
public class ConfirmDialog {
    /**
     * Used to resolve string resources and as the owner of every dialog this builder makes.
     */
    private final Context context;
    private String title;
    private CharSequence message;
    /**
     * Defaults to true, so back or an outside tap closes the dialog unless setCancelable(false) is
     * called.
     */
    private boolean cancelable = true;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Resolves the resource now, so a resource id that does not exist fails here rather than in
     * create.
     */
    public ConfirmDialog setTitle(int resId) { return setTitle(context.getString(resId)); }

    public ConfirmDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setMessage(int resId) { return setMessage(context.getString(resId)); }

    /**
     * The listener may be null; the button is still added and shown, because create checks only
     * the text.
     */
    public ConfirmDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        positiveText = context.getString(resId);
        positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        negativeText = context.getString(resId);
        negativeListener = listener;
        return this;
    }

    /**
     * Every part is optional: a null title, message or button text leaves that part off. A builder
     * with nothing set gives an empty dialog that is only cancelable. Calling create twice gives
     * two separate dialogs that share the same listeners.
     */
    public BaseDialog create() {
        BaseDialog dialog = new BaseDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Returns the dialog that is already showing, so the caller can dismiss it later.
     */
    public BaseDialog show() {
        BaseDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
