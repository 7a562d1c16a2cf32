package com.telterio.destagon.widget;

/**
 * ListPickerDialog 的选择回调
 */
public interface OnItemSelectListener {

    /** @param index 选中项，从 1 开始 */
    void onItemSelected(int index);
}
