/*
 * Single-method callback that SystemUiHider calls only when its visible flag actually changes.
 */
package com.ag.ui.widget.systemui;

/**
 * 系统界面（状态栏、导航栏）显示或隐藏时的回调
 */
public interface OnVisibilityChangeListener {

    void onVisibilityChange(boolean visible);
}
