// Stand-in for the pull-to-refresh library's list (com.handmark.pulltorefresh.library.PullToRefreshListView):
// a PullToRefreshBase holding a ListView, whose first row is the library's header (the pull indicator's
// place, empty here: the app counts item positions one past it). When the user's scroll comes to rest
// with the last item in view, the list counts as pulled past its end and the listener's onPullUpToRefresh is called
// (once, until onRefreshComplete; never again after the end is marked).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().addHeaderView(new View(context), null, false);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
            pulledFromEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
