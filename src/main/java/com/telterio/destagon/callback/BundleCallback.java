/*
 * Callback that receives a Bundle along with a page number and filtered and sync flags.
 */
package com.telterio.destagon.callback;

import android.os.Bundle;

public interface BundleCallback {

    void onPageArguments(Bundle bundle, int page, boolean isFiltered, boolean isSync);
}
