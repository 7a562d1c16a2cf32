package com.telterio.destagon.callback;

import android.support.v4.app.Fragment;

public interface FragmentListener {

    /**
     * Shows the given fragment, keeping the current page on the back stack when addToBackStack
     * is true.
     */
    void onFragmentChanged(Fragment fragment, boolean addToBackStack);
}
