/*
 * Shows what is about to be shared and lets the user pick one of two share targets. The arguments
 * carry ShareType and data_url. Type 1 is a list of images shown in a grid, where tapping an item
 * opens a preview. Type 2 is one video shown as a thumbnail, and tapping it plays the file if the
 * file still exists. Both share buttons build the same arguments with model 2 and hand them to the
 * hosting activity, differing only in page number, 609 or 614.
 */
package com.telterio.destagon.ui;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.camera.ActivityImageShowCircle;
import com.telterio.destagon.camera.ImageGridAdapter;
import com.telterio.destagon.mediarecord.VideoPlayerActivity;
import com.tomatotown.app.teacher.R;

import java.io.File;
import java.util.ArrayList;

public class ShareFriendFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set only when ShareType is 1, and read by the grid adapter, createShareArgs and onItemClick.
     */
    private ArrayList<VideoInfo> images;
    /**
     * Set only when ShareType is 2; the video click path reads its filePath.
     */
    private VideoInfo video;
    private int shareType;

    /**
     * Builds the page arguments for either share target; when ShareType is neither 1 nor 2, no
     * data_url entry is added.
     */
    private Bundle createShareArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt("model", 2);
        bundle.putInt("ShareType", this.shareType);
        if (this.shareType == 1) {
            bundle.putSerializable("data_url", this.images);
        } else if (this.shareType == 2) {
            bundle.putSerializable("data_url", this.video);
        }
        return bundle;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.share_person) {
            ((BundleCallback) this.activity).onPageArguments(createShareArgs(), 609, false, false);
        } else if (view.getId() == R.id.share_class) {
            ((BundleCallback) this.activity).onPageArguments(createShareArgs(), 614, false, false);
        } else if (view.getId() == R.id.icon || view.getId() == R.id.image) {
            // Reachable only for ShareType 2, because the icon and image listeners are set only
            // there. A missing file and an exception while launching the player both end in the
            // same file-missing toast.
            if (new File(this.video.filePath).exists()) {
                try {
                    MessageChat chat = new MessageChat();
                    // The player receives the local file path wrapped in a MessageChat with status
                    // 1.
                    chat.status = 1;
                    chat.content = this.video.filePath;
                    Intent intent = new Intent(this.activity, VideoPlayerActivity.class);
                    intent.putExtra("MessageChat", chat);
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.z_toast_file_no_exists);
                    return;
                }
            }
            ToastUtil.show(getActivity(), R.string.z_toast_file_no_exists);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_friend_fragment, null);
        // ShareType picks which half of the layout is used, and the other half is hidden.
        this.shareType = getArguments().getInt("ShareType");
        if (this.shareType == 1) {
            GridView gridView = (GridView) rootView.findViewById(R.id.gridGallery);
            rootView.findViewById(R.id.video).setVisibility(View.GONE);
            this.images = (ArrayList) getArguments().getSerializable("data_url");
            gridView.setAdapter(new ImageGridAdapter(this.activity, com.nostra13.universalimageloader.core.f.a(), this.images, false));
            gridView.setOnItemClickListener(this);
        } else if (this.shareType == 2) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            rootView.findViewById(R.id.gridGallery).setVisibility(View.GONE);
            this.video = (VideoInfo) getArguments().getSerializable("data_url");
            rootView.findViewById(R.id.icon).setOnClickListener(this);
            imageView.setOnClickListener(this);
            try {
                // A failed thumbnail leaves the image blank.
                imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(this.video.filePath, MediaStore.Images.Thumbnails.MINI_KIND));
            } catch (Exception e) {
            }
        }
        // Both share buttons are wired for every ShareType, including values other than 1 and 2.
        rootView.findViewById(R.id.share_class).setOnClickListener(this);
        rootView.findViewById(R.id.share_person).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid and its listener exist only for type 1, and this check keeps the preview from
        // running without an image list.
        if (this.shareType == 1) {
            ActivityImageShowCircle.startPreview(getActivity(), position, this.images);
        }
    }
}
