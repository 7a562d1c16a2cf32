package com.telterio.destagon.callback;

public interface IndexListener {

    /**
     * Reports the index after it changed.
     */
    void onIndexChanged(int index);
}
