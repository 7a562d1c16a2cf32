/*
 * Lets the user pick kids of the current user's selected group from a grid and hands the picks
 * back to the calling activity. Kids come from KidListDao for UserCache's selectGroupId, and the
 * starting selection comes from the "selectKids" argument. KidAdapter reports taps through
 * onKidSelected. Taps toggle single kids in selectedKids, the select-all button toggles the whole
 * list, and ensure puts the list in the result intent before finishing.
 */
package com.telterio.destagon.ui.kidselect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.KidListDao;
import com.ag.server.kg.model.Kid;
import com.telterio.destagon.adapter.KidAdapter;
import com.telterio.destagon.callback.KidSelectListener;
import com.telterio.destagon.ui.AttendanceFragment;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class KidSelectFragment extends BaseFragment implements View.OnClickListener, KidSelectListener {

    private GridView gridView;
    private Button selectAllButton;
    private KidAdapter adapter;
    private List<Kid> kids;
    private ArrayList<Kid> selectedKids;

    /**
     * Matches by id rather than by object, so a kid from the argument list and the same kid loaded
     * from KidListDao count as one. Returns the entry held in selectedKids, or null.
     */
    private Kid findSelected(Kid kid) {
        Kid result = null;
        for (Kid temp : selectedKids) {
            if (kid.id == temp.id) {
                result = temp;
                break;
            }
        }
        return result;
    }

    /**
     * Compares counts only: with 5 of 5 kids selected, the label becomes cancel-all; with 4 of 5
     * it reads select-all.
     */
    private void updateSelectAllButton() {
        if (selectedKids.size() == kids.size()) {
            selectAllButton.setText(R.string.hc_all_cancel);
        } else {
            selectAllButton.setText(R.string.hc_select_all);
        }
    }

    private void initViews(View view) {
        // Falls back to an empty list when there are no arguments or no "selectKids" entry.
        selectedKids = getArguments() != null ?
                getArguments().getSerializable("selectKids") == null ?
                        new ArrayList<Kid>() : (ArrayList<Kid>) getArguments().getSerializable("selectKids") : new ArrayList<Kid>();
        selectAllButton = (Button) view.findViewById(R.id.select_all);
        ((TextView)view.findViewById(R.id.commo_title_text)).setText(R.string.hc_kid_list);
        gridView = (GridView) view.findViewById(R.id.gridview);
        adapter = new KidAdapter(activity, this);
        gridView.setAdapter(adapter);
        kids = new KidListDao(activity).getKids(UserCache.getUser(activity).selectGroupId);
        adapter.setData(AttendanceFragment.modeOther, kids, selectedKids);
        updateSelectAllButton();
        selectAllButton.setOnClickListener(this);
        view.findViewById(R.id.ensure).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_kid_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onKidSelected(Kid kid, int position) {
        // A kid already selected by id is removed; otherwise the tapped kid is added. The grid and
        // the button label are refreshed either way.
        if (kid != null) {
            Kid temp = findSelected(kid);
            if (temp != null) {
                selectedKids.remove(temp);
            } else {
                selectedKids.add(kid);
            }
            adapter.notifyDataSetChanged();
            updateSelectAllButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                // When every kid is selected, each one is removed by id. Otherwise only the
                // unselected kids are added, so no kid is listed twice.
                if (selectedKids.size() == kids.size()) {
                    for (Kid kid : kids) {
                        Kid temp = findSelected(kid);
                        if (temp != null) {
                            selectedKids.remove(temp);
                        }
                    }
                } else {
                    for (Kid kid : kids) {
                        Kid temp = findSelected(kid);
                        if (temp == null) {
                            selectedKids.add(kid);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelectAllButton();
                break;
            // Cancel leaves through onBackPressed without setting a result. Ensure returns the
            // selection under the same "selectKids" key it was read from.
            case R.id.cancel:
                activity.onBackPressed();
                break;
            case R.id.ensure:
                Intent intent = new Intent();
                intent.putExtra("selectKids", selectedKids);
                activity.setResult(100, intent);
                activity.finish();
                break;
        }
    }

}
