/*
 * Stops the notification list's refresh indicator when run; finishRefresh posts it with a 200 ms
 * delay, and the null check covers a layout without the list.
 */
package com.telterio.destagon.ui.chatroom;

class RefreshCompleteRunnable implements Runnable {
	
   final NotificationListFragment fragment;

   RefreshCompleteRunnable(NotificationListFragment notificationlistfragment) {
       super();
       fragment = notificationlistfragment;
   }

	@Override
	public void run() {
		if(fragment.refreshList != null){
			fragment.refreshList.onRefreshComplete();
		}

	}
}
