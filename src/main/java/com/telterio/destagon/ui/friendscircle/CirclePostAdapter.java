/*
 * Binds each CirclePost to a recycled row and builds one image view per picture key; setPosts
 * swaps the whole list and redraws. Every key is wrapped in a VideoInfo so that a tap can hand the
 * complete list and the tapped index to ActivityImageShowCircle.startViewer.
 */
package com.telterio.destagon.ui.friendscircle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ag.server.kg.model.VideoInfo;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.camera.ActivityImageShowCircle;
import com.tomatotown.app.teacher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the friends circle: author, text, time and the pictures; a picture opens the viewer
 * on the post's pictures.
 */
class CirclePostAdapter extends BaseAdapter {
	final Activity context;
	private List<CirclePost> posts = new ArrayList<CirclePost>();
	private SimpleDateFormat timeFormat;

	CirclePostAdapter(Activity activity) {
		context = activity;
		// One formatter built from the resource pattern serves all rows.
		timeFormat = new SimpleDateFormat(activity.getString(R.string.z_format_time_full));
	}

	void setPosts(List<CirclePost> list) {
		// Keeps the caller's list itself, not a copy; FriendsCircleFragment passes its posts
		// field.
		posts = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public CirclePost getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_circle_post, null);
		}
		CirclePost post = posts.get(position);
		new AvatarLoader(context).displayAvatar(post.authorAvatar,
				(ImageView) convertView.findViewById(R.id.avator), 0);
		((TextView) convertView.findViewById(R.id.name)).setText(post.authorName);
		((TextView) convertView.findViewById(R.id.content)).setText(post.content);
		((TextView) convertView.findViewById(R.id.time)).setText(timeFormat.format(new Date(post.createTime)));
		LinearLayout pictureLayout = (LinearLayout) convertView.findViewById(R.id.pictures);
		// A recycled row still holds the previous post's pictures, so they are removed before this
		// post's are added.
		pictureLayout.removeAllViews();
		if (post.pictures != null) {
			final ArrayList<VideoInfo> items = new ArrayList<VideoInfo>();
			for (String key : post.pictures) {
				VideoInfo info = new VideoInfo();
				info.filePath = key;
				items.add(info);
			}
			// 96 dp in pixels: at density 2.0 each picture is 192 px square, with a right margin
			// of 192 / 12 = 16 px.
			int size = (int) (96 * context.getResources().getDisplayMetrics().density);
			for (int i = 0; i < items.size(); i++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = size / 12;
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				com.nostra13.universalimageloader.core.f.a().a(items.get(i).filePath, imageView);
				// The loop index is copied into a final so each listener opens the viewer at its
				// own picture.
				final int index = i;
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityImageShowCircle.startViewer(context, index, items);
					}
				});
				pictureLayout.addView(imageView);
			}
		}
		return convertView;
	}
}
