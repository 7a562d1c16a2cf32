/*
 * Binds MessageChat rows to two layouts chosen by isMine, which keeps left and right views in
 * separate recycle pools. getView fills the time and sender name, then either the text view or the
 * image view by contentType: 0 text, 2 audio, 1 picture, 3 video. It then hands the status to
 * StatusView, along with a retry listener for failures. Audio plays through one shared
 * MediaPlayer, which playAudio replaces on each play. release must be called when the list goes
 * away. An audio file missing on the device is marked status 3, saved and handed to the download
 * service instead of being played.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.VideoInfo;
import com.ag.ui.widget.StatusView;
import com.nostra13.universalimageloader.b.f;
import com.telterio.destagon.camera.ActivityImageShowCircle;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.tomatotown.app.teacher.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages of one chat, oldest first: the user's own messages on the right, the others on
 * the left with the sender's name. Text and audio show in the text view, pictures and videos in
 * the image view. The status view (loading_fail) shows sending or downloading, and a failed
 * message's retry that MessageRetryListener handles.
 */
public class ChatMessageAdapter extends BaseAdapter {

    Context context;
    private List<MessageChat> messages;
    /**
     * Read once at construction, so a change of logged-in user needs a new adapter for messages to
     * land on the right side.
     */
    private long myId;
    /**
     * The one player for the whole list; null before the first playback and after release.
     */
    private MediaPlayer player;

    public ChatMessageAdapter(Context context, List<MessageChat> messages) {
        this.context = context;
        this.messages = messages;
        this.myId = UserCache.getUserId(context);
    }

    /**
     * Returns null instead of throwing for a position outside the list, such as -1 or
     * messages.size().
     */
    MessageChat getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    /**
     * True for a message the server has not stored yet (no msgId): it has to be sent (again).
     * A message from the server that failed to download is not: only its file is fetched again.
     */
    boolean isUnsent(MessageChat mc) {
        return mc.msgId <= 0;
    }

    /**
     * The status view shows the status (nothing for 0); a failed message (2 or 4) can be tapped
     * to retry.
     */
    void showStatus(int status, StatusView statusView, int position) {
        statusView.setStatus(status);
        // The listener is cleared for other statuses, because a recycled row could still hold the
        // retry listener of an earlier failed message.
        statusView.setOnClickListener(status == 2 || status == 4
                ? new MessageRetryListener(this, position, statusView) : null);
    }

    boolean isMine(MessageChat mc) {
        // Both the sender id and typeSender 1 must match. A message from another kind of sender
        // that shares the user's id stays on the left.
        return mc.senderId == myId && mc.typeSender == 1;
    }

    /**
     * A sent file is read from its own path; a received one from the audio or video folder.
     */
    File localFile(MessageChat mc) {
        // content is a full path for files this device sent. When nothing exists there, it is
        // taken as a file name under one of two folders: contentType 2 uses one, and every other
        // type uses the other.
        File file = new File(mc.content);
        if (!file.exists()) {
            file = new File(mc.contentType == 2 ? f.d(context) : f.e(context), mc.content);
        }
        return file;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so recycling never hands a left layout to a right message;
        // getItemViewType must return only 0 or 1 to match.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isMine(messages.get(position)) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageChat mc = messages.get(position);
        if (convertView == null) {
            // Inflated only for a new row; a reused row already has the layout of its view type,
            // which is why the two overrides above must agree.
            convertView = LayoutInflater.from(context).inflate(
                    isMine(mc) ? R.layout.item_chat_right : R.layout.item_chat_left, null);
        }
        ((TextView) convertView.findViewById(R.id.chat_time)).setText(
                new SimpleDateFormat(context.getString(R.string.z_format_time_4)).format(new Date(mc.createTime)));
        // A null lookup means a layout without chat_name, which the existing doc ties to the
        // user's own messages; the name is then skipped.
        TextView nameView = (TextView) convertView.findViewById(R.id.chat_name);
        if (nameView != null) {
            nameView.setText(mc.senderName);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.chat_text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.chat_image);
        // Cleared first because rows are recycled: a row that showed an audio message must not
        // keep its play handler once it shows text.
        textView.setOnClickListener(null);
        imageView.setOnClickListener(null);
        // Text (0) and audio (2) use the text view. Every other contentType uses the image view,
        // even one that none of the branches below fills.
        boolean isText = mc.contentType == 0 || mc.contentType == 2;
        textView.setVisibility(isText ? View.VISIBLE : View.GONE);
        imageView.setVisibility(isText ? View.GONE : View.VISIBLE);
        if (mc.contentType == 0) {
            textView.setText(mc.content);
        } else if (mc.contentType == 2) {
            // A 5-second clip shows the audio label, a space and 5''.
            textView.setText(context.getString(R.string.chat_label_audio) + " " + mc.length + "''");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(mc);
                }
            });
        } else if (mc.contentType == 1) {
            // a picture not on this device is loaded from the file store by its key
            final String source = new File(mc.content).exists() || TextUtils.isEmpty(mc.url) ? mc.content : mc.url;
            // source is the content path when that file exists or when url is empty, and mc.url
            // otherwise. An empty url therefore falls back to content even if no such file exists.
            com.nostra13.universalimageloader.core.f.a().a(source, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets a one-item list whose filePath is the same source, so it
                    // opens whatever the row showed, local file or url.
                    ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
                    VideoInfo info = new VideoInfo();
                    info.filePath = source;
                    list.add(info);
                    ActivityImageShowCircle.startViewer(context, 0, list);
                }
            });
        } else if (mc.contentType == 3) {
            imageView.setImageResource(android.R.drawable.ic_media_play);
            imageView.setOnClickListener(new VideoClickListener(this, position));
        }
        // Runs for every content type on every bind, so a recycled row always gets the status and
        // retry handler of the message it now shows.
        showStatus(mc.status, (StatusView) convertView.findViewById(R.id.loading_fail), position);
        return convertView;
    }

    /**
     * Plays an audio message; one that is not on this device is downloaded first (tap again to
     * play it).
     */
    final void playAudio(MessageChat mc) {
        // localFile tries the stored path first and then the folder, so a clip sent from this
        // device plays from where it was recorded.
        File file = localFile(mc);
        if (!file.exists()) {
            // Status 3 is set only once. A second tap while downloading neither starts another
            // download nor rewrites the row.
            if (mc.status != 3) {
                mc.status = 3;
                // Stored before the service is started, so the saved row already reads 3 when the
                // download begins.
                new MessageChatDao(context).update(mc);
                InterfaceTeacherService.startServiceForDownloadAudio(context, mc);
                // Redraws so the status view switches to downloading.
                notifyDataSetChanged();
            }
            return;
        }
        if (player != null) {
            // Released before a new player is made, so a second tap stops the first clip rather
            // than playing two at once.
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, R.string.chat_audio_play_fail);
        }
    }

    /**
     * Frees the last player and nulls the field. playAudio still works afterwards and simply makes
     * a new player.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
