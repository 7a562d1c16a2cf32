package com.ag.ui.widget.avatar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 头像加载，交给 com.ag.ui.widget.image.AvatarLoader
 */
public class AvatarLoader {
    private final com.ag.ui.widget.image.AvatarLoader loader;

    public AvatarLoader(Context context) {
        loader = new com.ag.ui.widget.image.AvatarLoader(context);
    }

    /** 图片按 ImageView 的大小解码，不需要屏幕尺寸 */
    public void setDisplayMetrics(DisplayMetrics metrics) {
    }

    public void loadAvatar(String url, ImageView view, int gender) { loader.displayAvatar(url, view, gender); }

    public void load(String url, ImageView view, int gender) { loader.displayAvatar(url, view, gender); }
}
