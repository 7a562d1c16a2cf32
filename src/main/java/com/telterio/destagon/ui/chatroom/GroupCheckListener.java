/*
 * Toggles the fragment's single selected group when a row's check button is tapped: tapping the
 * selected group clears it, tapping any other replaces it, and the whole list then redraws so at
 * most one row shows checked.
 */
package com.telterio.destagon.ui.chatroom;

import android.view.View;

import com.ag.server.kg.model.Group;

class GroupCheckListener implements View.OnClickListener {

	final SelectClassFragment fragment;

	private Group group;

	public GroupCheckListener(SelectClassFragment selectclassfragment, Group group) {
		super();
		fragment = selectclassfragment;
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		if (fragment.selectedGroup != null && fragment.selectedGroup.id == group.id) {
			fragment.selectedGroup = null;
		}else{
			fragment.selectedGroup = group;
		}
		fragment.adapter.notifyDataSetChanged();
	}

}
