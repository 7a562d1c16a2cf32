/*
 * Search bar made in code: a single-line text field that takes all spare width, followed by a
 * search button. Callers set the hint, listen for button clicks, read the trimmed input and can
 * hide the keyboard for the field. Nothing runs a search here; the listener decides what a click
 * does.
 */
package com.telterio.destagon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ag.common.util.KeyboardUtil;
import com.tomatotown.app.teacher.R;

/**
 * 搜索栏：输入框和搜索按钮
 */
public class SearchBarView extends LinearLayout {
    private final EditText edit;
    private final Button button;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        edit = new EditText(context);
        edit.setSingleLine(true);
        // Width 0 with weight 1 lets the field fill whatever the button leaves.
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        button = new Button(context);
        button.setText(R.string.util_search);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call replaces the earlier listener. Passing null still sets a click handler, which then
     * fails on the first click.
     */
    public void setOnButtonClickListener(final SearchBarListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchClick(v);
            }
        });
    }

    public void setTipText(int resId) {
        edit.setHint(resId);
    }

    /**
     * Passes the field as the view whose keyboard should be closed.
     */
    public void hideSoftInput() { KeyboardUtil.hideKeyboard(getContext(), edit); }

    /**
     * Leading and trailing spaces are dropped, so a field holding only spaces gives an empty
     * string.
     */
    public String getContent() {
        return edit.getText().toString().trim();
    }
}
