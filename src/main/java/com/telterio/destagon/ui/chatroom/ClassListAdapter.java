/*
 * Backs the class-picking list of SelectClassFragment, one row per entry of the fragment's groups
 * list with a name, an icon chosen by group type and a check button. It keeps no data of its own
 * and reads the fragment's groups and selectedGroup on every call. Each check button gets a
 * GroupCheckListener that rewrites selectedGroup and calls notifyDataSetChanged, which reruns
 * getView and moves the check mark.
 */
package com.telterio.destagon.ui.chatroom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.Group;
import com.tomatotown.app.teacher.R;

class ClassListAdapter extends BaseAdapter {

	final SelectClassFragment fragment;

	ClassListAdapter(SelectClassFragment selectclassfragment) {
		super();
		fragment = selectclassfragment;
	}

	@Override
	public int getCount() {
		// The fragment must assign groups before this adapter is attached, because the list asks
		// for the count right away.
		return fragment.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id; groups get no stable id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a layout is inflated only when there is no view to reuse, and the
		// holder cached in the tag means the findViewById lookups run once per view.
		if(convertView == null){
			convertView = LayoutInflater.from(fragment.activity).inflate(
					R.layout.z_listview_item_user_check, null);
		}
		ClassViewHolder holder = (ClassViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ClassViewHolder(fragment);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.image);
			holder.checkButton = (ImageButton) convertView
					.findViewById(R.id.btnCheck);
			convertView.setTag(holder);
		}
		if(fragment.groups != null && position >= 0 && position < fragment.groups.size()){
			Group g = fragment.groups.get(position);
			// The listener is replaced on every bind because a recycled row may now show a
			// different group.
			holder.checkButton.setOnClickListener(new GroupCheckListener(
					fragment, g));
			if (g != null) {
				holder.nameView.setText(g.name);
				int resId ;
				// Type 2 gets the activities icon; every other type gets the class icon.
				if(g.type == 2){
					resId = R.drawable.common_icon_activities;
				}else{
					resId = R.drawable.ic_class;
				}
				holder.avatarView.setImageResource(resId);
			}

			// Selection is matched by id, not by reference.
			if (fragment.selectedGroup != null
					&& g.id == fragment.selectedGroup.id) {
				holder.checkButton.setSelected(true);
			} else {
				holder.checkButton.setSelected(false);
			}
			
		}
		return convertView;
	}

}
