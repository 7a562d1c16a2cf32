package com.telterio.destagon.callback;

public interface RangeListener {

    /**
     * Reports a tap on a row's button: position is the row, viewId the id of the tapped button.
     */
    void onRowButtonClick(int position, int viewId);
}
