/*
 * Wrap-content popup built in code: a vertical, centred layout with a voice image on top and a
 * fixed recording hint below, on a semi-transparent dark background. show places it at the middle
 * of the given view's window. setVoiceLevel swaps the image while recording, to show the current
 * level. The content view is set once in the constructor and kept for the popup's life.
 */
package com.telterio.destagon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tomatotown.app.teacher.R;

/**
 * 录音时屏幕中间的弹窗：音量图标和提示文字
 */
public class PopWindowRecord extends PopupWindow {
    /**
     * The only child kept after construction, because setVoiceLevel changes its image.
     */
    private final ImageView voiceView;

    public PopWindowRecord(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 24 dp turned into pixels for the padding on all sides; at a density of 2 this is 48 px.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        voiceView = new ImageView(context);
        voiceView.setImageResource(R.drawable.ic_input_tras_0);
        layout.addView(voiceView);
        TextView hint = new TextView(context);
        hint.setText(R.string.util_recording);
        hint.setTextColor(Color.WHITE);
        layout.addView(hint);
        setContentView(layout);
        // Black at alpha 0xAA of 0xFF, so what lies behind the popup shows through faintly.
        setBackgroundDrawable(new ColorDrawable(0xAA000000));
    }

    /** 显示在 parent 所在窗口的中间 */
    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Takes a drawable resource id rather than a level number, so the caller picks the image for
     * each level.
     */
    public void setVoiceLevel(int drawableRes) {
        voiceView.setImageResource(drawableRes);
    }
}
