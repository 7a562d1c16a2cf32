/*
 * Mode, kid list and selection are always replaced together through setData, and setKids and
 * setMode are shorthands that keep the other two values. Each bind fills the name and avatar, and
 * it shows an attendance mark for mark 1 or 0 outside modeOther. It shows a check when isSelected
 * matches and sets a click listener that passes the kid and position to the KidSelectListener. The
 * adapter keeps the caller's lists by reference, so changes to them need setData or a notify to
 * show.
 */
package com.telterio.destagon.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.Kid;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.callback.KidSelectListener;
import com.telterio.destagon.ui.AttendanceFragment;
import com.tomatotown.app.teacher.R;

import java.util.List;

/**
 * Shows the kids of a group with a name, an avatar, the attendance mark and a check for the
 * selection. The modes are those of AttendanceFragment: in the in and out modes the selection
 * holds the very Kid objects shown, in modeOther it is matched by kid id.
 */
public class KidAdapter extends BaseAdapter {

	private Activity activity;

	private KidSelectListener listener;

	private LayoutInflater inflater;

	private List<Kid> kids;

	private List<Kid> selectedKids;

	/**
	 * Starts in modeNormal, where isSelected is always false, so no checks show until setMode or
	 * setData picks another mode.
	 */
	private int mode = AttendanceFragment.modeNormal;

	public KidAdapter(Activity activity, KidSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
		inflater = LayoutInflater.from(activity);
	}

	public void setKids(List<Kid> kids) {
		// Keeps the current mode and selection. In the in and out modes the selection is then
		// matched with List.contains, so new Kid objects match only if Kid.equals says so.
		setData(mode, kids, selectedKids);
	}

	/**
	 * The selection may be null, in which case no kid shows a check.
	 */
	public void setMode(int mode, List<Kid> selectedKids) {
		setData(mode, kids, selectedKids);
	}

	public void setData(int mode, List<Kid> kids, List<Kid> selectedKids) {
		this.mode = mode;
		this.kids = kids;
		this.selectedKids = selectedKids;
		notifyDataSetChanged();
	}

	final boolean isSelected(Kid kid) {
		// modeNormal ignores any selection that was passed in.
		if (selectedKids == null || mode == AttendanceFragment.modeNormal) {
			return false;
		}
		if (mode == AttendanceFragment.modeOther) {
			// Linear scan by id, so a selection built from another list of the same kids still
			// shows its checks; the scan runs for every bound row.
			for (Kid k : selectedKids) {
				if (k.id == kid.id) {
					return true;
				}
			}
			return false;
		}
		// Every other mode uses List.contains, which compares with Kid.equals.
		return selectedKids.contains(kid);
	}

	@Override
	public int getCount() {
		return kids != null ? kids.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return kids != null ? kids.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		KidAdapterHolder holder = null;
		if (convertView == null) {
			// Views are looked up only when a row is inflated; a recycled row gets its holder back
			// from the tag.
			holder = new KidAdapterHolder();
			convertView = inflater.inflate(R.layout.item_kid, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.kid_name);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.kid_avatar);
			holder.markView = (TextView) convertView.findViewById(R.id.kid_mark);
			holder.checkView = (ImageView) convertView.findViewById(R.id.kid_check);
			convertView.setTag(holder);
		} else {
			holder = (KidAdapterHolder) convertView.getTag();
		}
		final Kid kid = kids.get(position);
		holder.nameView.setText(kid.name);
		new AvatarLoader(activity).displayAvatar(kid.avatar, holder.avatarView, kid.gender);
		// modeOther is the kid picker: it shows no attendance marks.
		if (mode == AttendanceFragment.modeOther || (kid.mark != 1 && kid.mark != 0)) {
			// INVISIBLE rather than GONE keeps the row the same width with or without a mark. A
			// mark other than 0 or 1 also hides it.
			holder.markView.setVisibility(View.INVISIBLE);
		} else {
			holder.markView.setVisibility(View.VISIBLE);
			// Mark 1 shows the in text and sets the selected state for the layout to style; mark 0
			// shows the out text and clears that state.
			holder.markView.setText(kid.mark == 1 ? R.string.md_kid_in : R.string.md_kid_out);
			holder.markView.setSelected(kid.mark == 1);
		}
		if (isSelected(kid)) {
			holder.checkView.setImageResource(R.drawable.common_checkicon);
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			// Hidden on every unselected bind, so a recycled row never keeps an old check.
			holder.checkView.setVisibility(View.INVISIBLE);
		}
		// A new listener on every bind, so a recycled row reports its current kid.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onKidSelected(kid, position);
			}
		});
		return convertView;
	}

	/**
	 * Per-row view cache stored as the row's tag.
	 */
	static class KidAdapterHolder {

		TextView nameView;

		ImageView avatarView;

		TextView markView;

		ImageView checkView;

	}

}
