/*
 * Click handler for the failure icon of a chat row. The message is read again from the adapter at
 * the row's position on each click. A message that isUnsent accepts is set to status 1, saved and
 * handed to the send service, and its status view is redrawn. Any other message with contentType 2
 * is set to status 3, saved and handed to the audio download service.
 */
package com.telterio.destagon.adapter;

import android.view.View;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.server.kg.model.MessageChat;
import com.ag.ui.widget.StatusView;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.tomatotown.app.teacher.R;

/**
 * 对发送失败的信息重发消息
 *
 */
class MessageRetryListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    private int position;
    private StatusView statusView;

    public MessageRetryListener(ChatMessageAdapter adapter, int position, StatusView statusView) {
        this.adapter = adapter;
        this.position = position;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the failure icon are ignored.
        if (v.getId() == R.id.loading_fail) {
            MessageChat message = adapter.getMessage(position);
            if (null != message && statusView != null) {
                // Messages that pass isUnsent are sent again. Other messages are only retried
                // when they are audio, and then only the download is retried.
                if (adapter.isUnsent(message)) {
                    // The new status is set and saved before the service starts, and showStatus
                    // then draws the row from this same value.
                    message.status = 1;
                    new MessageChatDao(adapter.context).update(message);
                    InterfaceTeacherService.startServiceForSendMsg(adapter.context, message);
                    adapter.showStatus(message.status, statusView, position);
                } else {
                    // contentType 2: audio message, download it again
                    if (message.contentType == 2) {
                        // No showStatus call follows on this path, so this click does not redraw
                        // the status view.
                        message.status = 3;
                        new MessageChatDao(adapter.context).update(message);
                        InterfaceTeacherService.startServiceForDownloadAudio(adapter.context, message);
                    }
                }
            }
        }
    }


}
