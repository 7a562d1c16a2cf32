/*
 * Handles pulls on the notification list. A pull-down does nothing. A pull-up ends at once when
 * everything is loaded; otherwise it fetches the page older than the last shown notification,
 * trying the local database first and going to the server only when that returns nothing.
 */
package com.telterio.destagon.ui.chatroom;

import android.widget.ListView;

import com.ag.api.NotificationRequest;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.NotificationDao;
import com.ag.server.kg.model.NotificationMsg;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final NotificationListFragment fragment;

	PullRefreshListener(NotificationListFragment notificationlistfragment){
		fragment = notificationlistfragment;
	}
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		if (fragment.allLoaded) {
			fragment.refreshList.onRefreshComplete();
		}else {
			NotificationDao dao = new NotificationDao(fragment.getActivity());
			// The last item's id is the cursor, so the fragment's list must hold at least one
			// notification here.
			List<NotificationMsg> list = dao.queryList(fragment.notifications.get(fragment.notifications.size() - 1).id);
			if(list != null && list.size() > 0){
				// Local pages go straight to onListLoaded with op type 0; server pages come back
				// later through LoadMoreCallback.
				fragment.onListLoaded(list, 0);
			}else{
				NotificationRequest.loadNotifications(fragment.getActivity(), UserCache.getUserId(fragment.getActivity()), fragment.notifications.get(fragment.notifications.size() - 1).id, 1L, new LoadMoreCallback(this));
			}
			
		}
	}
}
