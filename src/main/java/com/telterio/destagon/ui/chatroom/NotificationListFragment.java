/*
 * Lists notifications, first from the local database and then page by page as the user pulls up.
 * onCreateView builds the view, clears the unread counter and fills the notifications list from
 * NotificationDao. PullRefreshListener appends older pages either from the database or, when that
 * has none, from the server through LoadMoreCallback and onLoadResult. Both routes end in
 * onListLoaded, which appends the page, redraws and schedules the refresh indicator to stop; an
 * empty server page sets allLoaded so later pulls stop at once. Tapping a row opens its details or
 * closes the activity with a result.
 */
package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.UnreadCounter;
import com.ag.cache.db.dao.NotificationDao;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.NotificationMsg;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telterio.destagon.adapter.NotificationAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	PullToRefreshListView refreshList;
	private NotificationAdapter adapter;
	/**
	 * Shared with PullRefreshListener, which uses the id of its last element as the cursor for the
	 * next page.
	 */
	List<NotificationMsg> notifications;
	/**
	 * Set once an empty page arrives with op type 1; while true, a pull-up only ends the refresh.
	 */
	boolean allLoaded = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.z_fragment_notification, null);
		initView(v);
		loadLocalData();
		return v;
	}
	
	private void initView(View v) {
		TextView title = (TextView) v.findViewById(R.id.commo_title_text);
		title.setText(R.string.z_item_notification);
		Button commit = (Button) v.findViewById(R.id.common_title_right);
		commit.setText(R.string.wk_release);
		commit.setOnClickListener(this);
		initRefresh(v);
		listView = refreshList.getRefreshableView();
		listView.setOnItemClickListener(this);
		adapter = new NotificationAdapter(getActivity());
		listView.setAdapter(adapter);
		// Resets the unread count stored under the my_notification key when it is above zero.
		if(UnreadCounter.get(getActivity(), "my_notification") > 0){
			UnreadCounter.clear(getActivity(), "my_notification");
		}
	}
	
	<T>void onLoadResult(ZResult<T> result , int op_type){
		// The dialog is closed before the attachment check, so it goes away even when the fragment
		// has been detached.
		LoadingDialog.dismiss();
		if(getActivity() == null){
			return;
		}
		List<NotificationMsg> data = null;
		// Result code 0 is success; a null body counts as an empty page, which shows the
		// all-loaded toast.
		if (result.resultCode == 0) {
			data = (List<NotificationMsg>) result.t;
			if(data == null){
				data = new ArrayList<NotificationMsg>();
			}
			if(data.size() == 0){
				ToastUtil.show(getActivity(), R.string.pull_to_refresh_load_over_all);
			}else{
				ToastUtil.show(getActivity(), R.string.pull_to_refresh_load_over);
			}
		} else {
			// On failure data stays null, so onListLoaded only stops the refresh indicator and
			// allLoaded is left alone, letting the next pull try again.
			switch (result.resultCode) {
			case 2:
			case 3:
				ToastUtil.showServerError(getActivity());
				break;
			case 4:
				ToastUtil.showNetworkError(getActivity());
				break;
			default:
				ToastUtil.show(getActivity(), R.string.pull_to_refresh_load_over);
				break;
			}
		}
		onListLoaded(data, 1);
	}
	
	/**
	 * op_type 1 comes from server pages and 0 from local database pages; only an empty page with
	 * op type 1 ends paging.
	 */
	void onListLoaded(List<NotificationMsg> data , int op_type){
		if(data == null){
			finishRefresh();
			return;
		}else if(data.size() > 0){
			notifications.addAll(data);
			adapter.notifyDataSetChanged();
			finishRefresh();
			
		}else{
			finishRefresh();
			if (op_type == 1) {
				// From here on PullRefreshListener ends every pull-up without querying.
				allLoaded = true;
				refreshList.a(false, true).a();
			}
		}
	}
	
	/**
	 * Loads the first page from the database with 0L as the cursor, where later pages pass the
	 * last loaded id; a null result leaves the adapter as it was.
	 */
	private void loadLocalData(){
		if(notifications != null){
			notifications.clear();
		}
		notifications = new NotificationDao(getActivity()).queryList(0L);
		if(notifications != null){
			adapter.setNotifications(notifications);
		}
	}
	
	private void initRefresh(View rootView) {
		refreshList = (PullToRefreshListView)rootView.findViewById(R.id.listview);
		if (refreshList != null) {
			refreshList.setMode(PullToRefreshBase.Mode.BOTH);
			refreshList.setOnRefreshListener(new PullRefreshListener(this));
		}
	}
	protected void finishRefresh() {
		// The stop is posted 200 ms later through a new Handler, which runs on the calling
		// thread's looper.
		new Handler().postDelayed(new RefreshCompleteRunnable(this), 200);
	}
	
	@Override
	public void onClick(View v) {
		((BundleCallback) activity).onPageArguments(
				null,
				613, true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted down by one before indexing, so position 1 opens the first
		// notification.
		position = position - 1;
		if(position < notifications.size()){
			NotificationMsg msg = notifications.get(position);
			// Type 0 opens the detail page with the message under "msg", the key
			// NotificationDetailFragment reads; any other type closes the activity with result
			// 300.
			if(msg.notificationType == 0){//查看详情
				Bundle bundle = new Bundle();
				bundle.putSerializable("msg", msg);
				((BundleCallback) activity).onPageArguments(
						bundle, 604,
						true, false);
			}else{

				activity.setResult(300);
				activity.finish();
			}
		}
	}
}
