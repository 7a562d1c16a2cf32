/*
 * Renders each string into the spinner_text view of the given layout resource, which is also
 * passed to ArrayAdapter. getView inflates a fresh view on every call and does not reuse
 * convertView. Only getView is overridden, so the dropdown rows come from ArrayAdapter's own
 * getDropDownView.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tomatotown.app.teacher.R;

import java.util.List;

public class TextSpinnerAdapter extends ArrayAdapter<String> {

	private int layoutResId;
	
	private LayoutInflater inflater;
	
	private List<String> items;
	
	public TextSpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.items = objects;
		this.layoutResId = resource;
	}
	
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(layoutResId, null);
		((TextView)convertView.findViewById(R.id.spinner_text)).setText(items.get(postion));
		return convertView;
	}

}
