/*
 * Lists work items read from the local database and keeps the list in step with status broadcasts
 * between onResume and onPause. Each broadcast carries one changed item. Success removes the
 * matching entry, failure or in-progress updates its status, and the list is hidden once empty.
 * onRetry marks an item in progress, saves it, refreshes the list and hands it to a background
 * service, whose later broadcasts return through the same receiver.
 */
package com.telterio.destagon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ag.cache.db.dao.WorkDao;
import com.ag.common.constant.Actions;
import com.ag.server.kg.model.Work;
import com.telterio.destagon.adapter.WorkAdapter;
import com.telterio.destagon.callback.IndexListener;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.tomatotown.app.teacher.R;

import java.util.List;

public class WorkFragment extends BaseFragment implements IndexListener {
    ListView listView;
    BroadcastReceiver workReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Entries are matched by id. A broadcast for an id not in the list changes
                // nothing, and a status other than the three handled leaves the entry unchanged,
                // though the loop still stops.
                Work work = (Work) intent.getSerializableExtra("work");
                int i = 0;
                while (i < WorkFragment.this.works.size()) {
                    if (WorkFragment.this.works.get(i).id != work.id) {
                        i++;
                        continue;
                    }
                    if (work.status == Work.STATUS_SUCCESS) {
                        WorkFragment.this.works.remove(i);
                        if (WorkFragment.this.workAdapter != null) {
                            WorkFragment.this.workAdapter.notifyDataSetChanged();
                        }
                    } else if (work.status == Work.STATUS_FAIL) {
                        WorkFragment.this.works.get(i).status = Work.STATUS_FAIL;
                        if (WorkFragment.this.workAdapter != null) {
                            WorkFragment.this.workAdapter.notifyDataSetChanged();
                        }
                    } else if (work.status == Work.STATUS_ING) {
                        WorkFragment.this.works.get(i).status = Work.STATUS_ING;
                        if (WorkFragment.this.workAdapter != null) {
                            WorkFragment.this.workAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                if (WorkFragment.this.works.isEmpty()) {
                    WorkFragment.this.listView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here reloads every item from the database into a new adapter on
                // the fragment's current root view.
                WorkFragment.this.initViews(WorkFragment.this.getView());
            }
        }
    };
    List<Work> works;
    WorkAdapter workAdapter;

    private void initViews(View view) {
        this.works = new WorkDao(this.activity).queryAll();
        this.workAdapter = new WorkAdapter(this.activity, this.works, this);
        this.listView = (ListView) view.findViewById(R.id.work_list);
        this.listView.setAdapter(this.workAdapter);
        // An empty list is hidden.
        if (this.works.size() == 0) {
            this.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRetry(int position) {
        Work work = this.workAdapter.getWork(position);
        // The in-progress status is saved before the service starts, so a reload from the database
        // also shows the item in progress.
        work.status = Work.STATUS_ING;
        new WorkDao(this.activity).save(work);
        this.workAdapter.notifyDataSetChanged();
        InterfaceTeacherService.startServiceForSimpleWork(this.activity, work);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.work_frgament, null);
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so broadcasts reach workReceiver
        // only while the fragment is resumed.
        this.activity.unregisterReceiver(this.workReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.activity.registerReceiver(this.workReceiver, new IntentFilter(Actions.WORK_STATUS_CHANGED));
    }
}
