/*
 * Adds a no-argument completion call, onDone, to the page-arguments callback.
 */
package com.telterio.destagon.callback;

public interface BundleActionCallback extends BundleCallback {


    void onDone();
}
