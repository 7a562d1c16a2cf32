package com.telterio.destagon.callback;

public interface RangeListener {

    /**
     * Reports a range by its start and last index.
     */
    void onRangeChanged(int startIndex, int lastIndex);
}
