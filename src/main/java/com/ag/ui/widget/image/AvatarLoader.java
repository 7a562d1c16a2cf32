/*
 * Keeps only a context. Each displayAvatar call first sets the gender placeholder, then hands the
 * url and the view on to the image loading library, in that order.
 */
package com.ag.ui.widget.image;

import android.content.Context;
import android.widget.ImageView;

import com.tomatotown.app.teacher.R;

/**
 * 头像加载：先显示按性别的默认头像（2 女，其他男），有地址时再加载地址的图片
 */
public class AvatarLoader {
    final Context context;

    public AvatarLoader(Context context) {
        this.context = context;
    }

    public void displayAvatar(String url, ImageView view, int gender) {
        view.setImageResource(gender == 2 ? R.drawable.ic_female : R.drawable.ic_male);
        com.nostra13.universalimageloader.core.f.a().a(url, view);
    }
}
