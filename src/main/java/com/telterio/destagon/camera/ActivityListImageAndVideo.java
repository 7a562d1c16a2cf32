/*
 * Queries the device's images from the media store in onCreate and lists them in a grid whose
 * adapter owns the picked set. Taps toggle a pick, while long taps and the preview button open
 * ActivityImageShowCircle for a result that onActivityResult folds back into that set. The video
 * button opens VideoGridActivity, and a video it returns ends this screen at once. Confirm hands
 * the adapter's selection list back as the result and refuses while that list is empty.
 */
package com.telterio.destagon.camera;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon.mediarecord.VideoGridActivity;
import com.tomatotown.app.teacher.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Picks what to share: several of the device's images, or one video. Tapping an image picks or
 * unpicks it, a long tap opens it large to pick it there, and the preview shows the picked images
 * with the option to drop one. The result carries "ShareType" 1 with the picked
 * ArrayList<VideoInfo>, or "ShareType" 2 with one VideoInfo, under "data_url".
 */
public class ActivityListImageAndVideo extends FragmentActivity implements View.OnClickListener {

	/**
	 * Read by index in loadImages, so the order must stay fixed.
	 */
	public static final String[] projection = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE };

	private GridView gridView;

	ImageGridAdapter adapter;

	/**
	 * The queried images in provider order; the adapter and the long-tap viewer get this same
	 * list, so a grid position indexes straight into it.
	 */
	ArrayList<VideoInfo> images;

	/**
	 * A row whose column lookup throws is skipped, as in VideoGridActivity.loadVideos.
	 */
	public ArrayList<VideoInfo> loadImages() {
		// No selection or sort order is given, so every image row comes back in the provider's
		// default order.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			VideoInfo image = new VideoInfo();
			try {
				image.filePath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
				image.id = cursor.getInt(cursor.getColumnIndexOrThrow(projection[1]));
				image.title = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));
				image.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[3]));
				image.size = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
				// Added only after all five fields were read.
				list.add(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so a skipped row still advances the cursor and the loop always
			// ends.
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_image_and_video);
		((TextView) findViewById(R.id.commo_title_text)).setText(R.string.md_select_image);
		Button cancel = (Button) findViewById(R.id.common_title_left);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(this);
		Button ensure = (Button) findViewById(R.id.common_title_right);
		ensure.setText(R.string.ensure);
		ensure.setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		findViewById(R.id.video).setOnClickListener(this);

		images = loadImages();
		gridView = (GridView) findViewById(R.id.gridview_image);
		// true turns on the check marks for picked images.
		adapter = new ImageGridAdapter(this, com.nostra13.universalimageloader.core.f.a(), images, true);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.toggle(position);
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long tap, so the item click and its toggle don't
				// fire as well.
				ActivityImageShowCircle.startSelectForResult(ActivityListImageAndVideo.this, position, images);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left:
			finish();
			break;
		case R.id.common_title_right:
			if (adapter.getSelected().size() == 0) {
				ToastUtil.show(this, R.string.md_select_image_first);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("ShareType", 1);
			// The adapter's own selection list is the payload.
			intent.putExtra("data_url", adapter.getSelected());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.preview:
			if (adapter.getSelected().size() == 0) {
				ToastUtil.show(this, R.string.md_select_image_first);
				return;
			}
			// Index 0 here is the first picked image, not the first image of the grid.
			ActivityImageShowCircle.startDeleteForResult(this, 0, adapter.getSelected());
			break;
		case R.id.video:
			// 4369 serves as the request code here and as the result code VideoShootActivity sets;
			// onActivityResult checks both.
			startActivityForResult(new Intent(this, VideoGridActivity.class), 4369);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled viewer returns neither code, so the selection stays as it was.
		if (requestCode == 1001 && resultCode == -1001 && data != null) {
			// The select mode returns the one image to pick, the delete mode the picked list
			// without the dropped one.
			Serializable result = data.getSerializableExtra("data_url");
			if (result instanceof VideoInfo) {
				adapter.select((VideoInfo) result);
			} else if (result instanceof ArrayList) {
				adapter.setSelected((ArrayList<VideoInfo>) result);
			}
		} else if (requestCode == 4369 && resultCode == 4369 && data != null) {
			// A returned video discards any picked images and is passed on under the same data_url
			// key with ShareType 2.
			Intent intent = new Intent();
			intent.putExtra("ShareType", 2);
			intent.putExtra("data_url", data.getSerializableExtra("data_url"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
