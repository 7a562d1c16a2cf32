/*
 * Turns the caller's flags into one fixed set of hide bits at construction; hide writes those bits
 * on the anchor view, and show clears them. A local visible flag mirrors the last known state, and
 * setVisible notifies the listener only on a real change, so two hides in a row report once. setup
 * must be called for changes made by the system itself to reach the flag.
 */
package com.ag.ui.widget.systemui;

import android.app.Activity;
import android.view.View;

/**
 * 通过 anchor 的 systemUiVisibility 显示和隐藏系统界面。
 * flags：FLAG_FULLSCREEN 隐藏状态栏，FLAG_HIDE_NAVIGATION 隐藏导航栏。
 */
public class SystemUiHider {
    public static final int FLAG_FULLSCREEN = 0x2;
    public static final int FLAG_HIDE_NAVIGATION = 0x4;

    final View anchor;
    final int hideFlags;
    boolean visible = true;
    OnVisibilityChangeListener listener;

    private SystemUiHider(Activity activity, View anchor, int flags) {
        this.anchor = anchor;
        // Low profile is always part of the hide bits, so flags 0 still dims the bars. Flags
        // FLAG_FULLSCREEN | FLAG_HIDE_NAVIGATION (6) give LOW_PROFILE | FULLSCREEN |
        // HIDE_NAVIGATION.
        int hide = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((flags & FLAG_FULLSCREEN) != 0) {
            hide |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
            hide |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        hideFlags = hide;
    }

    public static SystemUiHider getInstance(Activity activity, View anchor, int flags) {
        return new SystemUiHider(activity, anchor, flags);
    }

    /** 跟随系统自己显示出来的系统界面（如用户从边缘滑出） */
    public void setup() {
        anchor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
                // Counts as visible only when none of the hide bits remain; a vis with just some
                // of them still set counts as hidden.
                setVisible((vis & hideFlags) == 0);
            }
        });
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        this.listener = listener;
    }

    public void hide() {
        anchor.setSystemUiVisibility(hideFlags);
        setVisible(false);
    }

    public void show() {
        anchor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setVisible(true);
    }

    /**
     * Decides from the local flag, which follows system-made changes only after setup has been
     * called.
     */
    public void toggle() {
        if (visible) {
            hide();
        } else {
            show();
        }
    }

    void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (listener != null) {
                listener.onVisibilityChange(visible);
            }
        }
    }
}
