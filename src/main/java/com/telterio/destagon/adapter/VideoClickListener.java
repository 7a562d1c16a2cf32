/*
 * Click handler that opens the video player for the message at a fixed adapter position, but only
 * when that message has contentType 3 and non-empty content. In every other case the click does
 * nothing.
 */
package com.telterio.destagon.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ag.server.kg.model.MessageChat;
import com.telterio.destagon.mediarecord.VideoPlayerActivity;

/**
 * 视频信息
 *
 */
class VideoClickListener implements View.OnClickListener {
    private int position;
    final ChatMessageAdapter adapter;

    public VideoClickListener(ChatMessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MessageChat message = adapter.getMessage(position);
        if (message != null && message.contentType == 3 && !TextUtils.isEmpty(message.content)) {
            VideoPlayerActivity.start(adapter.context, message);
        }
    }
}
