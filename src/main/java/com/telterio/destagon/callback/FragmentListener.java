package com.telterio.destagon.callback;

import android.support.v4.app.Fragment;

public interface FragmentListener {

    /**
     * Reports the current fragment and whether it has data.
     */
    void onFragmentChanged(Fragment fragment, boolean hasData);
}
