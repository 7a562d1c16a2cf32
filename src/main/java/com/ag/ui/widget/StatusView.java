/*
 * A TextView that turns a message status code into a label, a color and a visibility in one call.
 * The constructor applies status 0, so a freshly inflated view starts hidden.
 */
package com.ag.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tomatotown.app.teacher.R;

/**
 * 消息状态：0 完成（不显示），1 发送中，2 发送失败，3 下载中，4 下载失败
 */
public class StatusView extends TextView {

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(0);
    }

    public void setStatus(int status) {
        switch (status) {
        case 1:
            setText(R.string.util_status_sending);
            break;
        case 2:
            setText(R.string.util_status_send_fail);
            break;
        case 3:
            setText(R.string.util_status_downloading);
            break;
        case 4:
            setText(R.string.util_status_download_fail);
            break;
        // Status 0 and any code outside 1 to 4 clear the text.
        default:
            setText("");
            break;
        }
        // Only the two failure codes are red; every other code, including unknown ones, is gray.
        setTextColor(status == 2 || status == 4 ? Color.RED : Color.GRAY);
        // Only 0 hides the view, so an unknown code stays visible with empty text.
        setVisibility(status == 0 ? View.GONE : View.VISIBLE);
    }
}
