/*
 * Horizontal adapter view that lays every adapter item side by side, each only as wide as it
 * measures, and scrolls them sideways by a pixel offset. Touch events change the offset, and each
 * change asks for a new layout. onLayout then rebuilds all children from the adapter, placed at
 * their running x minus the offset. A data set observer on the current adapter forces the same
 * rebuild when the data changes. All children are made at every layout, not just the visible ones,
 * so the cost grows with the item count.
 */
package com.telterio.destagon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：适配器的各项从左到右排成一行，内容比控件宽时可以左右拖动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Views taken off the list at the start of a layout, kept by position so that item i gets back
     * its own old view as convertView.
     */
    private final List<View> recycled = new ArrayList<View>();
    /**
     * Pixels scrolled to the right, kept between 0 and the content width minus the view width.
     */
    private int offset;
    /**
     * Total width of all items plus the left and right padding, set in onLayout and used by
     * onTouchEvent to clamp the offset.
     */
    private int contentWidth;
    /**
     * X of the last touch event handled, used to turn each move into a pixel change of the offset.
     */
    private float lastX;

    /**
     * Both data changes and invalidation rebuild the children through a new layout, because
     * onLayout reads the adapter afresh.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Moves the observer from the old adapter to the new one, so a replaced adapter no longer
     * triggers layouts. Views made by the old adapter are dropped rather than reused, and the
     * scroll goes back to the start.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        recycled.clear();
        offset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Every layout moves all current children into the recycle list, detaches them, and asks the
     * adapter for each position again. Each child is measured at its natural width and at most the
     * inner height, then placed one after another. For example, with 10 px left padding, items 100
     * and 80 px wide and an offset of 30, the items land at x = -20 and x = 80.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            recycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int count = adapter == null ? 0 : adapter.getCount();
        int x = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            // The recycled list is indexed by position, so a view is reused only for the same
            // position. A list that grew gets null for the new positions.
            View child = adapter.getView(i, i < recycled.size() ? recycled.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Children without their own layout params get wrap-content width and full height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x - offset, getPaddingTop(), x - offset + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        recycled.clear();
        contentWidth = x + getPaddingRight();
        // If the content shrank below the current scroll, the offset is clamped and a second
        // layout is scheduled. For example, content 500 px wide in a 400 px view allows at most
        // 100, so an offset of 150 becomes 100.
        int maxOffset = Math.max(0, contentWidth - (right - left));
        if (offset > maxOffset) {
            offset = maxOffset;
            requestLayout();
        }
    }

    /**
     * Remembers the press position and takes over the gesture only once a move has drifted more
     * than 10 pixels sideways. Shorter moves still go to the child, for example for clicks.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
        }
        // Compares against the press position only, so a slow drift takes over as soon as its
        // total distance passes 10 pixels.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > 10;
    }

    /**
     * Dragging left (the finger x getting smaller) adds to the offset. For example, lastX 200 and
     * x 170 scroll the content 30 px further to the right, clamped to the range 0 to maxOffset.
     * Returns true for every event, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int maxOffset = Math.max(0, contentWidth - getWidth());
            offset = Math.max(0, Math.min(maxOffset, offset + (int) (lastX - ev.getX())));
            requestLayout();
        }
        // Updated for every action, including the press, so the next move is measured from the
        // latest point.
        lastX = ev.getX();
        return true;
    }
}
