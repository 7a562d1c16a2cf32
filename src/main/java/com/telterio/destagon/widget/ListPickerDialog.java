/*
 * List dialog over the given strings that closes itself when an item is tapped. It then reports
 * the tapped position to the listener, counted from 1. For example, tapping the third item gives
 * the listener 3.
 */
package com.telterio.destagon.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * 列表选择对话框：点击一项后关闭，并把从 1 开始的序号交给监听器
 */
public class ListPickerDialog {
    private final Activity activity;
    private final OnItemSelectListener listener;
    /**
     * Read only when open runs, so changes made to the list before then show up in the dialog.
     */
    private final List<String> items;

    public ListPickerDialog(Activity activity, OnItemSelectListener listener, List<String> items) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
    }

    /**
     * Builds and shows a new dialog on each call, copying the list into an array at that moment.
     */
    public void open() {
        new AlertDialog.Builder(activity).setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog shows it over an already closed one.
                dialog.dismiss();
                listener.onItemSelected(which + 1);
            }
        }).show();
    }
}
