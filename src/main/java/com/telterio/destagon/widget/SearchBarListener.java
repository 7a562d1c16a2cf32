/*
 * Callback for the search button of SearchBarView, given the clicked button.
 */
package com.telterio.destagon.widget;

import android.view.View;

/**
 * SearchBarView 搜索按钮的回调
 */
public interface SearchBarListener {

    void onSearchClick(View v);
}
