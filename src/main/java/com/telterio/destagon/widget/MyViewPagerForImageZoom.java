/*
 * ViewPager that also turns a tap without a swipe into a click on itself. Every touch event is fed
 * to a gesture detector before normal dispatch, and a single tap calls performClick. Listeners set
 * with setOnClickListener therefore fire on taps, while page swipes work as usual.
 */
package com.telterio.destagon.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 图片预览的 ViewPager：单击（没有滑动）时调用 OnClickListener
 */
public class MyViewPagerForImageZoom extends ViewPager {
    private GestureDetector tapDetector;

    public MyViewPagerForImageZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Only a single tap-up is handled; scrolls, flings and long presses fall through to the
        // default listener, which ignores them.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

    /**
     * The detector sees each event before the pager and its children, so a tap is caught even when
     * a child view consumes the event. Its result is ignored, so dispatch goes on as normal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
