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
    /**
     * Retries a failed message when its fail icon is tapped. The position is fixed when the
     * listener is created, so it is looked up again on every click.
     */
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
        int i = v.getId();
        if (i == R.id.loading_fail) {
            MessageChat mChatItem = adapter.getMessage(position);
            if (null != mChatItem && statusView != null) {
                // Messages that pass inValidate are sent again. Other messages are only retried
                // when they are audio, and then only the download is retried.
                if (adapter.inValidate(mChatItem)) {
                    mChatItem.status = 1;
                    new MessageChatDao(adapter.context).update(mChatItem);
                    InterfaceTeacherService.startServiceForSendMsg(adapter.context, mChatItem);
                    adapter.handlerByStatus(mChatItem.status, statusView, position);
                } else {
                    // contentType 2: audio message, download it again
                    if (mChatItem.contentType == 2) {
                        // Unlike the resend path, the status view is not refreshed here.
                        mChatItem.status = 3;
                        new MessageChatDao(adapter.context).update(mChatItem);
                        InterfaceTeacherService.startServiceForDownloadAudio(adapter.context, mChatItem);
                    }
                }
            }
        }
    }


}
