package com.ag.common.util;

/**
 * 录音回调
 */
public interface RecordCallback {

    /** 录音达到最长时间，已自动停止 */
    void onRecordTimeout();
}
