/*
 * Loads the selected class's circle posts from "circle/list" and hands them to CirclePostAdapter,
 * with an empty view when none come back. The posts field outlives the view, so recreating the
 * view reloads only when it is empty; refresh(true) always reloads, and onPostsLoaded either
 * replaces the list or shows a toast by result code.
 */
package com.telterio.destagon.ui.friendscircle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friends circle (tab 12): the selected class's posts, newest first.
 */
public class FriendsCircleFragment extends BaseFragment {
	private CirclePostAdapter adapter;
	private TextView emptyText;
	private List<CirclePost> posts = new ArrayList<CirclePost>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friends_circle_fragment, null);
		((TextView) v.findViewById(R.id.commo_title_text)).setText(R.string.friend_cricle);
		emptyText = (TextView) v.findViewById(R.id.empty);
		ListView listView = (ListView) v.findViewById(R.id.circle_list);
		listView.setEmptyView(emptyText);
		adapter = new CirclePostAdapter(activity);
		listView.setAdapter(adapter);
		// The adapter starts on this same list, so posts loaded earlier show at once.
		adapter.setPosts(posts);
		refresh(false);
		return v;
	}

	/**
	 * Loads the posts of the selected class; without force only when none are shown yet.
	 */
	public void refresh(boolean force) {
		// Example: coming back with 5 posts already loaded, refresh(false) returns without a
		// request.
		if (!force && posts.size() > 0) {
			return;
		}
		LoadingDialog.show(activity);
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("groupId", UserCache.getSelectGroupId(activity));
		ZBaseService.post(activity, "circle/list", params,
				new TypeToken<List<CirclePost>>() {
				}.getType(), new ZBaseService.ICallBack<List<CirclePost>>() {

					@Override
					public void onRequestDone(ZResult<List<CirclePost>> result) {
						onPostsLoaded(result);
					}
				});
	}

	final void onPostsLoaded(ZResult<List<CirclePost>> result) {
		// The dialog is dismissed before the detached check, so it does not stay up after the
		// fragment has gone.
		LoadingDialog.dismiss();
		if (getActivity() == null) {
			return;
		}
		switch (result.resultCode) {
		case 0:
			// A null body counts as no posts, so the list empties and the empty text shows.
			posts = result.t != null ? result.t : new ArrayList<CirclePost>();
			adapter.setPosts(posts);
			break;
		case 2:
		case 3:
			ToastUtil.showTimeout(activity);
			break;
		case 4:
			ToastUtil.showNetworkError(activity);
			break;
		default:
			ToastUtil.show(activity, R.string.request_fail);
			break;
		}
	}
}
