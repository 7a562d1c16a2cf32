/*
 * Feeds the viewer's pager: getItem builds an ImageFragment from the path at that index of the
 * activity's items, and the fragment loads it into a fitted ImageView when its view is created.
 * The page count is fixed at construction, so it must not exceed the size of items.
 */
package com.telterio.destagon.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of ActivityImageShowCircle: page i shows the image of activity.items.get(i).
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private ActivityImageShowCircle activity;

	private int count;

	public ImagePagerAdapter(ActivityImageShowCircle activity, FragmentManager fm, int count) {
		super(fm);
		this.activity = activity;
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		// items is read when a page is created, not when the adapter is built.
		return ImageFragment.newInstance(activity.items.get(position).filePath);
	}

	/**
	 * One page: the image of one file path, fitted into the page.
	 */
	public static class ImageFragment extends Fragment {

		public static ImageFragment newInstance(String path) {
			ImageFragment fragment = new ImageFragment();
			Bundle bundle = new Bundle();
			// The path rides in the arguments bundle, which the framework restores when it
			// recreates the fragment.
			bundle.putString("path", path);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			com.nostra13.universalimageloader.core.f.a().a(getArguments().getString("path"), imageView);
			return imageView;
		}

	}

}
