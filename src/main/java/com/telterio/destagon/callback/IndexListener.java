package com.telterio.destagon.callback;

public interface IndexListener {

    /**
     * Reports that the retry button of the row at {@code position} was tapped.
     */
    void onRetry(int position);
}
