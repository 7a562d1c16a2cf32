// Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical LinearLayout holding the refreshable view (T), with the members the app calls: the Mode,
// the two-way refresh listener, onRefreshComplete, getRefreshableView, and a(boolean, boolean) whose
// result's a() marks the end of the data (no more pull-up loads). Only pull-up is followed (the app's
// pull-down handler is empty).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The object a(boolean, boolean) returns: a() marks the end of the data. */
    public class EndMarker {

        public void a() {
            allLoaded = true;
        }
    }

    final T refreshableView;
    Mode mode = Mode.PULL_FROM_START;
    OnRefreshListener2<T> listener;
    boolean refreshing;
    boolean allLoaded;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** The refresh has finished; the next pull may start another. */
    public final void onRefreshComplete() {
        refreshing = false;
    }

    /** The end marker (the app calls a(false, true).a() when everything is loaded). */
    public final EndMarker a(boolean includeStart, boolean includeEnd) {
        return new EndMarker();
    }

    /** Called by the subclass when the view has been pulled past its end. */
    protected final void pulledFromEnd() {
        if (!refreshing && !allLoaded && mode == Mode.BOTH && listener != null) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }
}
