/*
 * Lists the enrollment entries of the user's school in two tabs, activities and temporary classes,
 * chosen by each entry's group type. Each onResume rereads all entries from EnrollDao. When none
 * are stored, or on refresh, it asks EnrollService for the selected group's school list, with an
 * EnrollListCallback bound to this fragment. showType records the chosen tab in mode, recolours
 * the tab buttons, and refills the single list the adapter shows.
 */
package com.telterio.destagon.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.api.EnrollService;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.EnrollDao;
import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.User;
import com.telterio.destagon.adapter.EnrollAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class NotifyActivityFragment extends BaseFragment implements View.OnClickListener {
  
  /**
   * Tab values that are also stored in mode. mode starts at 0, which loadEnrollInfos treats as the
   * activity tab.
   */
  private final int TYPE_ACTIVITY = 1;
  
  private final int TYPE_TEMP_CLASS = 2;

  private TextView createButton;
  
  private TextView activityButton;
  
  private TextView tempClassButton;
  
  private ListView listView;

  private EnrollAdapter activityAdapter;
  
  int mode;
  
  List<EnrollInfo> enrollInfos;
  
  /**
   * The one list given to the adapter; showType clears and refills this same object.
   */
  private List<EnrollInfo> filteredInfos;
  
  private User user;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    filteredInfos = new ArrayList<EnrollInfo>();
    user = UserCache.getUser(activity);
    View rootView = inflater.inflate(R.layout.notify_activity_fragment, null);
    initViews(rootView);
    return rootView;
  }

  private void initViews(View rootView) {
    rootView.findViewById(R.id.add_activity).setOnClickListener(this);
    rootView.findViewById(R.id.activity).setOnClickListener(this);
    rootView.findViewById(R.id.temp_class).setOnClickListener(this);
    rootView.findViewById(R.id.refresh).setOnClickListener(this);
    createButton = (TextView) rootView.findViewById(R.id.create);
    activityButton = (TextView) rootView.findViewById(R.id.activity);
    tempClassButton = (TextView) rootView.findViewById(R.id.temp_class);
    
    listView = (ListView) rootView.findViewById(R.id.list);
    activityAdapter = new EnrollAdapter(this.activity);
    listView.setAdapter(activityAdapter);
    
    activityButton.setBackgroundColor(getResources().getColor(R.color.activity_select));
    tempClassButton.setBackgroundColor(getResources().getColor(R.color.activity_not_select));
  }
  
  @Override
  public void onResume() {
    super.onResume();
    loadEnrollInfos();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.refresh:
        LoadingDialog.show(activity);
        // Refresh always calls the server, even when entries are stored, and shows the loading
        // dialog first.
        EnrollService.getEnrollList(activity, User.getSelectGroup(user.groupList, user.selectGroupId).schoolId, user.id, 0L, new EnrollListCallback(this));
        break;
      case R.id.activity:
        showType(TYPE_ACTIVITY);
        break;
      case R.id.temp_class:
        showType(TYPE_TEMP_CLASS);
        break;
      case R.id.add_activity:
        Bundle bundle = new Bundle();
        // Passes the current tab to page 402 under key "model"; until showType has run this value
        // is 0.
        bundle.putInt("model", mode);
        ((BundleCallback)activity).onPageArguments(bundle,402,false,false);
        break;
      default:
        break;
    }
  }
  
  private void loadEnrollInfos() {
    // The previous list is emptied before the stored entries replace it. showType then reapplies
    // the last tab, or the activity tab when none has been chosen.
    if(enrollInfos != null)
      enrollInfos.clear();
    enrollInfos = new EnrollDao(activity).getAll();
    if(enrollInfos == null || enrollInfos.size() == 0){
      LoadingDialog.show(activity);
      EnrollService.getEnrollList(activity, User.getSelectGroup(user.groupList, user.selectGroupId).schoolId, user.id, 0L, new EnrollListCallback(this));
    }
    else {
      showType(mode == 0 ? TYPE_ACTIVITY : mode);
    }
  }
  
  void showType(int type) {
    // Returns when the fragment is not attached, since getResources and the string lookups need an
    // attached fragment.
    if(!isAdded())
      return;
    filteredInfos.clear();
    mode = type;
    createButton.setText(type == TYPE_ACTIVITY ? R.string.na_create_activity : R.string.na_create_temp_class);
    if(type == TYPE_ACTIVITY){
      activityButton.setBackgroundColor(getResources().getColor(R.color.activity_select));
      tempClassButton.setBackgroundColor(getResources().getColor(R.color.activity_not_select));
    }
    else {
      activityButton.setBackgroundColor(getResources().getColor(R.color.activity_not_select));
      tempClassButton.setBackgroundColor(getResources().getColor(R.color.activity_select));
    }
    // When enrollInfos is null, the tab and colours still change but setEnrollList is not called.
    if(enrollInfos != null) {
      // group type 2 is an activity, type 0 a temporary class
      for(EnrollInfo ei : enrollInfos){
        // Null entries and entries without a group are skipped, and group types other than 2 and 0
        // appear in neither tab.
        if(ei == null || ei.group == null)
          continue;
        if(ei.group.type == 2 && type == TYPE_ACTIVITY)
          filteredInfos.add(ei);
        else if(ei.group.type == 0 && type == TYPE_TEMP_CLASS)
          filteredInfos.add(ei);
      }
      activityAdapter.setEnrollList(filteredInfos);
    }
  }


}
