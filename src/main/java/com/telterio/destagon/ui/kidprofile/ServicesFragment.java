/*
 * Lists one type of service for every kid in the selected group, one day at a time. The type comes
 * from the "service" argument and sets both the title and the empty-state text. The first display
 * is built from the kids cached by KidListDao. Moving the date with the previous, next or now
 * buttons requests that day from ServiceDesService, and the result returns through
 * ServicesCallback into showServices.
 */
package com.telterio.destagon.ui.kidprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.service.ServiceDesService;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.KidListDao;
import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.ServiceDes;
import com.ag.server.kg.model.User;
import com.telterio.destagon.adapter.ServiceAdapter;
import com.telterio.destagon.util.DateUtils;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ServicesFragment extends BaseFragment implements View.OnClickListener {

	private ServiceAdapter adapter;
	private GridView gridView;
	private TextView dateView;
	/**
	 * Millisecond timestamp of the day on display; it starts at today's day start from DateUtils
	 * and moves in steps of DAY_MILLIS.
	 */
	private long selectedDate;
	private TextView emptyView;

	/**
	 * Service type, 1 to 4 in the switches below; 0 means the argument was absent, since getInt
	 * returns 0 for a missing key.
	 */
	private int serviceType = 0;
	private List<ServiceDes> services;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		serviceType = this.getArguments().getInt("service");
		// A missing type sends the activity back, but the view is still built.
		if (serviceType == 0) {
			activity.onBackPressed();
		}
		View v = inflater.inflate(R.layout.services_fragment, null);
		initViews(v);
		return v;
	}

	private void loadServices() {
		LoadingDialog.show(activity);
		User user = UserCache.getUser(activity);
		// Requests the selected group's services of this type for selectedDate; the reply reaches
		// showServices through ServicesCallback.
		ServiceDesService.loadServices(activity, user.selectGroupId,
				selectedDate, serviceType, new ServicesCallback(this));
	}

	private void initViews(View v) {
		gridView = (GridView) v.findViewById(R.id.lv_services);
		Button nowButton = (Button) v.findViewById(R.id.common_title_right);
		nowButton.setText(R.string.mc_now);
		dateView = (TextView) v.findViewById(R.id.date);
		emptyView = (TextView) v.findViewById(R.id.empty);
		try {
			// If DateUtils throws a ParseException, selectedDate stays 0 and the date label keeps
			// its layout text.
			selectedDate = DateUtils.getDayStart(System.currentTimeMillis());
			dateView.setText(DateUtils.formatDate(selectedDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		adapter = new ServiceAdapter(activity);
		gridView.setAdapter(adapter);
		// The first display uses the locally cached kids rather than a request.
		showServices(collectServices());

		switch (serviceType) {
		case 1:
			((Button) v.findViewById(R.id.common_title_left))
					.setText(R.string.mc_attention_service);
			break;
		case 2:
			((Button) v.findViewById(R.id.common_title_left))
					.setText(R.string.mc_leave_service);
			break;
		case 3:
			((Button) v.findViewById(R.id.common_title_left))
					.setText(R.string.mc_school_bus_service);
			break;
		case 4:
			((Button) v.findViewById(R.id.common_title_left))
					.setText(R.string.mc_delayed_service);
			break;
		}

		v.findViewById(R.id.left_time).setOnClickListener(this);
		v.findViewById(R.id.right_time).setOnClickListener(this);
		v.findViewById(R.id.common_title_right).setOnClickListener(this);
	}

	/**
	 * Called at start-up and by ServicesCallback. A null or empty list hides the grid and picks an
	 * empty message by type, with any type other than 1, 4 or 2 getting the school-bus text. The
	 * adapter keeps its earlier contents, hidden.
	 */
	void showServices(List<ServiceDes> list) {
		if (list == null || list.size() == 0) {
			gridView.setVisibility(View.GONE);
			if (serviceType == 1) {
				emptyView.setText(R.string.mc_empty_attention);
			} else if (serviceType == 4) {
				emptyView.setText(R.string.mc_empty_delayed);
			} else if (serviceType == 2) {
				emptyView.setText(R.string.mc_empty_leave);
			} else {
				emptyView.setText(R.string.mc_empty_school_bus);
			}
		} else {
			gridView.setVisibility(View.VISIBLE);
			services = list;
			adapter.setServices(services);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gathers every service of this fragment's type across the group's cached kids. Each kid's
	 * name, avatar and gender are copied onto the matching entries in place so the grid can show
	 * them. For example, with serviceType 2 and two kids holding one type-2 entry each, two
	 * entries are returned.
	 */
	private List<ServiceDes> collectServices() {
		List<Kid> kids = new KidListDao(activity).getKids(UserCache
				.getUser(activity).selectGroupId);
		List<ServiceDes> matching = new ArrayList<ServiceDes>();
		for (Kid kid : kids) {
			for (ServiceDes des : kid.serviceDesList) {
				if (des.type == serviceType) {
					des.kid_name = kid.name;
					des.avator = kid.avatar;
					des.gender = kid.gender;
					matching.add(des);
				}
			}
		}
		return matching;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_time) {
			// Steps back one day; a day start of D becomes D - DAY_MILLIS, and the next branch
			// adds it instead.
			selectedDate -= DateUtils.DAY_MILLIS;

			loadServices();
		} else if (v.getId() == R.id.right_time) {
			selectedDate += DateUtils.DAY_MILLIS;

			loadServices();
		} else if (v.getId() == R.id.common_title_right) {
			try {
				// The now button only reloads when a different day is on display.
				if (selectedDate != DateUtils.getDayStart(System
						.currentTimeMillis())) {
					selectedDate = DateUtils.getDayStart(System
							.currentTimeMillis());
					loadServices();
					adapter.notifyDataSetChanged();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		// The date label is refreshed after every click, even when the date did not change.
		dateView.setText(DateUtils.formatDate(selectedDate));
	}
}
