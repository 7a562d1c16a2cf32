/*
 * Adapter over the caller's list of Work. Each row shows the description, a type label, the
 * creation time and a state, plus a retry view that appears only for failed works. The row holder
 * is made once per inflated view and stored in its tag. The time format is built once from a
 * string resource and the default locale, then reused for every row.
 */
package com.telterio.destagon.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ag.server.kg.model.Work;
import com.telterio.destagon.callback.IndexListener;
import com.tomatotown.app.teacher.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows the offline works with their description, type, creation time and state. A failed work
 * offers a retry, which is reported to the listener with the row's position.
 */
public class WorkAdapter extends BaseAdapter {

	private Activity activity;

	private List<Work> works;

	private IndexListener listener;

	private LayoutInflater inflater;

	/**
	 * Created once in the constructor rather than per row, so it keeps the locale in effect when
	 * the adapter was made.
	 */
	private SimpleDateFormat timeFormat;

	public WorkAdapter(Activity activity, List<Work> works, IndexListener listener) {
		this.activity = activity;
		this.works = works;
		this.listener = listener;
		inflater = LayoutInflater.from(activity);
		timeFormat = new SimpleDateFormat(activity.getString(R.string.z_format_time_4), Locale.getDefault());
	}

	public Work getWork(int position) {
		// No range or null check here; positions from getCount stay in range, since a null list
		// gives a count of 0.
		return works.get(position);
	}

	@Override
	public int getCount() {
		return works != null ? works.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getWork(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WorkHolder holder = null;
		if (convertView == null) {
			holder = new WorkHolder();
			convertView = inflater.inflate(R.layout.item_work, null);
			holder.descView = (TextView) convertView.findViewById(R.id.work_desc);
			holder.typeView = (TextView) convertView.findViewById(R.id.work_type);
			holder.timeView = (TextView) convertView.findViewById(R.id.work_time);
			holder.stateView = (TextView) convertView.findViewById(R.id.work_state);
			holder.retryView = convertView.findViewById(R.id.work_retry);
			convertView.setTag(holder);
		} else {
			holder = (WorkHolder) convertView.getTag();
		}
		Work work = works.get(position);
		holder.descView.setText(work.desc);
		if (work.type == Work.TYPE_ATTENDANCE) {
			holder.typeView.setText(R.string.md_work_type_attendance);
		} else if (work.type == Work.TYPE_HOMECONTACTS) {
			holder.typeView.setText(R.string.home_contact);
		} else if (work.type == Work.TYPE_SHARE_LOCAL) {
			holder.typeView.setText(R.string.md_work_type_share);
		} else {
			holder.typeView.setText("");
		}
		holder.timeView.setText(timeFormat.format(work.createTime));
		// Only a failed work can be retried; a running one waits for its broadcast.
		if (work.status == Work.STATUS_FAIL) {
			holder.stateView.setText(R.string.md_work_state_fail);
			holder.retryView.setVisibility(View.VISIBLE);
		} else if (work.status == Work.STATUS_SUCCESS) {
			holder.stateView.setText(R.string.md_work_state_success);
			holder.retryView.setVisibility(View.GONE);
		} else {
			holder.stateView.setText(R.string.md_work_state_ing);
			holder.retryView.setVisibility(View.GONE);
		}
		// Set on every bind, even while the retry view is hidden, so the listener always carries
		// this row's position.
		holder.retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRetry(position);
			}
		});
		return convertView;
	}

	/**
	 * Per-row view cache stored as the row's tag.
	 */
	static class WorkHolder {

		TextView descView;

		TextView typeView;

		TextView timeView;

		TextView stateView;

		View retryView;

	}

}
