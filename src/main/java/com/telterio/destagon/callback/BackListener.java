/*
 * Callback called on a back press, where the implementer returns a boolean result.
 */
package com.telterio.destagon.callback;

public interface BackListener {

    boolean onBack();
}
