/*
 * Binds the picker grid: getView reuses cells through ImageHolder, loads each picture by its path,
 * and shows the check mark when selectable and indexOfSelected finds the image. toggle, select and
 * setSelected each end in notifyDataSetChanged, so visible marks refresh at once.
 */
package com.telterio.destagon.camera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ag.server.kg.model.VideoInfo;
import com.nostra13.universalimageloader.core.f;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;

/**
 * Grid of images, each loaded from its file path by the shared image loader. When selectable, each
 * cell shows a check mark for the picked images; the selection is matched by file path, because
 * items coming back from another activity are copies.
 */
public class ImageGridAdapter extends BaseAdapter {

	private Activity activity;

	private f imageLoader;

	private ArrayList<VideoInfo> images;

	private boolean selectable;

	/**
	 * Never reassigned, so the list from getSelected stays the live selection, also after
	 * setSelected.
	 */
	private ArrayList<VideoInfo> selected = new ArrayList<VideoInfo>();

	private LayoutInflater inflater;

	public ImageGridAdapter(Activity activity, f imageLoader, ArrayList<VideoInfo> images, boolean selectable) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.images = images;
		this.selectable = selectable;
		inflater = LayoutInflater.from(activity);
	}

	public ArrayList<VideoInfo> getSelected() {
		// Hands out the field itself, so a caller holding it sees later picks.
		return selected;
	}

	/**
	 * Replaces the selection, e.g. with the list left after deleting in the preview.
	 */
	public void setSelected(ArrayList<VideoInfo> list) {
		selected.clear();
		// Going through select drops repeated paths, e.g. two items with the same filePath become
		// one pick.
		for (VideoInfo info : list) {
			select(info);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the image to the selection unless it is already picked.
	 */
	public void select(VideoInfo info) {
		if (indexOfSelected(info) == -1) {
			selected.add(info);
		}
		notifyDataSetChanged();
	}

	/**
	 * Picks or unpicks the image at the position.
	 */
	public void toggle(int position) {
		VideoInfo info = images.get(position);
		int index = indexOfSelected(info);
		if (index != -1) {
			// Removed by index because the tapped item and the stored one can be distinct objects
			// with the same path.
			selected.remove(index);
		} else {
			selected.add(info);
		}
		notifyDataSetChanged();
	}

	private int indexOfSelected(VideoInfo info) {
		for (int i = 0; i < selected.size(); i++) {
			String path = selected.get(i).filePath;
			// Only filePath is compared; id, title and the other fields play no part.
			if (path != null && path.equals(info.filePath)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return images != null ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder = null;
		if (convertView == null) {
			holder = new ImageHolder();
			convertView = inflater.inflate(R.layout.item_image_grid, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.checkView = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		VideoInfo info = images.get(position);
		// Runs on every bind, so a recycled cell gets the new path's picture.
		imageLoader.a(info.filePath, holder.imageView);
		if (selectable && indexOfSelected(info) != -1) {
			holder.checkView.setImageResource(R.drawable.common_checkicon);
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly because a recycled cell may still show the mark of its previous
			// image.
			holder.checkView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Per-cell view cache stored as the cell's tag.
	 */
	static class ImageHolder {

		ImageView imageView;

		ImageView checkView;

	}

}
