/*
 * Binds VideoGridActivity's grid: setData swaps the list in and redraws, getCount adds one cell
 * for the record tile, and getView shifts each later position down by one to reach its video.
 * Thumbnails come from VideoGridActivity.createThumbnail, made anew on each bind.
 */
package com.telterio.destagon.mediarecord;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.VideoInfo;
import com.tomatotown.app.teacher.R;

import java.util.List;

/**
 * Cell 0 is the "record a new video" tile; the videos follow from cell 1. getItem(position) is
 * the video shown at that cell, so cell 0 has no item.
 */
class VideoGridAdapter extends BaseAdapter {

	private VideoGridActivity activity;

	private List<VideoInfo> videos;

	private LayoutInflater inflater;

	VideoGridAdapter(VideoGridActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Keeps the list by reference; null is allowed and leaves only the record tile.
	 */
	void setData(List<VideoInfo> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// e.g. 3 videos give 4 cells, and a null or empty list gives 1.
		return (videos != null ? videos.size() : 0) + 1;
	}

	@Override
	public Object getItem(int position) {
		return position > 0 && videos != null ? videos.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoHolder holder = null;
		if (convertView == null) {
			holder = new VideoHolder();
			convertView = inflater.inflate(R.layout.item_video_grid, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (VideoHolder) convertView.getTag();
		}
		if (position == 0) {
			// Both views are set again because a recycled cell may still hold a video's thumbnail
			// and title.
			holder.imageView.setImageResource(android.R.drawable.ic_menu_camera);
			holder.textView.setText(R.string.md_record_video);
		} else {
			VideoInfo info = videos.get(position - 1);
			Bitmap thumbnail = null;
			try {
				// Made on the UI thread each time the cell is bound, also when it scrolls back
				// into view.
				thumbnail = VideoGridActivity.createThumbnail(info.filePath, 0, 0, MediaStore.Images.Thumbnails.MINI_KIND);
			} catch (Exception e) {
			}
			// A failed thumbnail leaves the cell blank.
			holder.imageView.setImageBitmap(thumbnail);
			holder.textView.setText(info.title);
		}
		return convertView;
	}

	/**
	 * Per-cell view cache stored as the cell's tag.
	 */
	static class VideoHolder {

		ImageView imageView;

		TextView textView;

	}

}
