/*
 * Passes the server's answer to an older-notifications request to
 * NotificationListFragment.onLoadResult, reaching the fragment through the PullRefreshListener
 * that made the request and tagging the call with op type 1.
 */
package com.telterio.destagon.ui.chatroom;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.NotificationMsg;

import java.util.List;

class LoadMoreCallback implements ZBaseService.ICallBack<List<NotificationMsg>> {

	final PullRefreshListener outerListener;

	LoadMoreCallback(PullRefreshListener pullrefreshlistener) {
		super();
		outerListener = pullrefreshlistener;
	}

	@Override
	public void onRequestDone(ZResult<List<NotificationMsg>> result) {
		outerListener.fragment.onLoadResult(result, 1);
	}

}
