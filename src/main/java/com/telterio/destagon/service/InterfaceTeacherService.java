/*
 * Each static starter packs an action, a type and one serializable payload into an intent;
 * onHandleIntent dispatches on the action on IntentService's single worker thread, so requests run
 * one after another. Sends, downloads and works write their outcome to the local tables and then
 * broadcast so screens reload. Works are offline requests kept in WorkDao: runWork tries one,
 * finishWork deletes it on success or saves it as failed, and checkShareWork settles a share work
 * after each of its messages is sent.
 */
package com.telterio.destagon.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ag.api.AttendanceService;
import com.ag.api.WorkApi;
import com.ag.cache.UnreadCounter;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.GroupDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.NotificationDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.constant.Actions;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.JsonUtil;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.NotificationMsg;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.Work;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.b.f;
import com.telterio.destagon.ui.chatroom.ChatIdBuilder;
import com.tomatotown.app.teacher.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's background requests one at a time: group list refresh (1), new messages and
 * notifications (3), resending the stored works (4), sending a chat message, downloading a chat
 * audio or video, and running one offline work.
 */
public class InterfaceTeacherService extends IntentService {

	/**
	 * Values of the "action" extra; ACTION_TYPE then branches on the separate "type" extra.
	 */
	private static final int ACTION_TYPE = 0;
	private static final int ACTION_SEND_MSG = 1;
	private static final int ACTION_DOWNLOAD_AUDIO = 2;
	private static final int ACTION_DOWNLOAD_VIDEO = 3;
	private static final int ACTION_SIMPLE_WORK = 4;

	public InterfaceTeacherService() {
		super("InterfaceTeacherService");
	}

	/**
	 * A null key means no payload, as for the type-only requests.
	 */
	private static void start(Context context, int action, int type, String key, java.io.Serializable value) {
		Intent i = new Intent(context, InterfaceTeacherService.class);
		i.putExtra("action", action);
		i.putExtra("type", type);
		if (key != null) {
			i.putExtra(key, value);
		}
		context.startService(i);
	}

	public static void startService(Context context, int type) {
		start(context, ACTION_TYPE, type, null, null);
	}

	public static void startServiceForSimpleWork(Context context, Work work) {
		start(context, ACTION_SIMPLE_WORK, 0, "work", work);
	}

	public static void startServiceForSendMsg(Context context, MessageChat messageChat) {
		start(context, ACTION_SEND_MSG, 0, "messageChat", messageChat);
	}

	public static void startServiceForDownloadAudio(Context context, MessageChat messageChat) {
		start(context, ACTION_DOWNLOAD_AUDIO, 0, "messageChat", messageChat);
	}

	public static void startServiceForDownloadVideo(Context context, MessageChat messageChat) {
		start(context, ACTION_DOWNLOAD_VIDEO, 0, "messageChat", messageChat);
	}

	/**
	 * The text a recent-chat row shows for a message: the text itself, or a label for media.
	 */
	public static String describe(Context context, MessageChat mc) {
		// 0 and any unknown contentType show the content itself.
		switch (mc.contentType) {
		case 1:
			return context.getString(R.string.chat_label_picture);
		case 2:
			return context.getString(R.string.chat_label_audio);
		case 3:
			return context.getString(R.string.chat_label_video);
		default:
			return mc.content;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// A missing action counts as ACTION_TYPE.
		switch (intent.getIntExtra("action", ACTION_TYPE)) {
		case ACTION_SEND_MSG: {
			MessageChat mc = (MessageChat) intent.getSerializableExtra("messageChat");
			sendMessage(mc);
			// A positive workId ties the message to a share work, which is rechecked after every
			// send.
			if (mc.workId > 0) {
				checkShareWork(mc.workId);
			}
			break;
		}
		case ACTION_DOWNLOAD_AUDIO:
			download((MessageChat) intent.getSerializableExtra("messageChat"), true);
			break;
		case ACTION_DOWNLOAD_VIDEO:
			download((MessageChat) intent.getSerializableExtra("messageChat"), false);
			break;
		case ACTION_SIMPLE_WORK: {
			Work work = (Work) intent.getSerializableExtra("work");
			finishWork(work, runWork(work));
			break;
		}
		default:
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				loadGroups();
			} else if (type == 3) {
				pollMessages();
			} else if (type == 4) {
				// Every work queryAll returns is run in turn; finishWork broadcasts per work, and
				// the count is broadcast once more at the end.
				for (Work work : new WorkDao(this).queryAll()) {
					finishWork(work, runWork(work));
				}
				sendBroadcast(new Intent(Actions.WORK_COUNT_CHANGED));
			}
			break;
		}
	}

	private void loadGroups() {
		// Empty body; results are stored only with success, a body and a cached user, so a
		// logged-out state leaves the groups untouched.
		ZResult<List<Group>> result = ZBaseService.postSync(this, "group/list", new HashMap<String, Object>(),
				new TypeToken<List<Group>>() {}.getType());
		User user = UserCache.getUser(this);
		if (result.resultCode == 0 && result.t != null && user != null) {
			user.groupList = result.t;
			UserCache.saveUser(this, user);
			new GroupDao(this).saveAll(result.t);
			sendBroadcast(new Intent(Actions.GROUP_LIST_CHANGED));
		}
	}

	/**
	 * Stores the messages and notifications that arrived since the newest stored ones. A private
	 * message goes to the local chat with its priGroupId, else to the one with its receiverIds
	 * (its priGroupId is then rewritten to the local one); a group or leader message goes to the
	 * chat of its group_id. Each stored message adds one unread mark to its chat.
	 */
	private void pollMessages() {
		MessageChatDao messageDao = new MessageChatDao(this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("since", messageDao.getLastTime());
		ZResult<List<MessageChat>> result = ZBaseService.postSync(this, "message/poll", params,
				new TypeToken<List<MessageChat>>() {}.getType());
		int count = 0;
		if (result.resultCode == 0 && result.t != null) {
			LatelyChatDao latelyDao = new LatelyChatDao(this);
			for (MessageChat mc : result.t) {
				// Skips a message already stored under its msgId, e.g. one returned again at the
				// boundary time.
				if (messageDao.getByMsgId(mc.msgId) != null) {
					continue;
				}
				LatelyChat chat;
				if (mc.type == 0) {
					// Group id -1 together with the private group id selects a private chat.
					chat = latelyDao.find(-1, mc.priGroupId);
					if (chat == null && !TextUtils.isEmpty(mc.receiverIds)) {
						// Falls back to the receivers, so a private chat stored under a different
						// id is still found.
						String prigroupId = latelyDao.findPrigroupId(mc.receiverIds);
						if (prigroupId != null) {
							chat = latelyDao.find(-1, prigroupId);
						}
					}
					// Private messages are stored with group_id -1 and group messages without
					// priGroupId, keeping the two kinds apart in lookups.
					mc.group_id = -1;
				} else {
					mc.priGroupId = null;
					chat = latelyDao.find(mc.group_id, null);
				}
				boolean isNew = chat == null;
				// A missing chat is built from this message, so the copy back of prigroup_id below
				// leaves the message's id unchanged.
				if (isNew) {
					chat = new LatelyChat();
					chat.type = mc.type;
					chat.group_id = mc.group_id;
					chat.prigroup_id = mc.priGroupId;
					chat.receiverIds = mc.receiverIds;
					chat.groupName = chatName(mc);
				}
				mc.priGroupId = chat.prigroup_id;
				// media arrive as file-store keys and are kept under that name once downloaded
				if (mc.contentType != 0 && !TextUtils.isEmpty(mc.url)) {
					mc.content = mc.url;
				}
				// Incoming messages start as status 0 and unread, and keep the row id the insert
				// returns.
				mc.status = 0;
				mc.unread = 1;
				mc._id = messageDao.insert(mc);
				chat.unread++;
				// The chat row ends with the preview and time of the last message processed for
				// it, so the server's order decides which one shows.
				chat.lastMessage = describe(this, mc);
				chat.lastTime = mc.createTime;
				if (isNew) {
					latelyDao.insert(chat);
				} else {
					latelyDao.insert(chat);
				}
				count++;
			}
		}
		// Counts only the messages stored in this poll, so skipped duplicates add nothing.
		if (count > 0) {
			UnreadCounter.add(this, "chat", count);
		}

		// Notifications are fetched even if the message poll failed; the two calls are
		// independent.
		NotificationDao notificationDao = new NotificationDao(this);
		params = new HashMap<String, Object>();
		params.put("since", notificationDao.getLastTime());
		ZResult<List<NotificationMsg>> notifications = ZBaseService.postSync(this, "notification/new", params,
				new TypeToken<List<NotificationMsg>>() {}.getType());
		if (notifications.resultCode == 0 && notifications.t != null && notifications.t.size() > 0) {
			for (NotificationMsg msg : notifications.t) {
				notificationDao.insert(msg);
			}
			UnreadCounter.add(this, "my_notification", notifications.t.size());
		}
		// Both go out after every poll, also when nothing arrived.
		sendBroadcast(new Intent(Actions.UNREAD_MESSAGE_CHANGED));
		sendBroadcast(new Intent(Actions.NEW_MESSAGE));
	}

	private String chatName(MessageChat mc) {
		// Group chats take their name from the cached group list and get an empty name when the
		// group isn't there; private chats use the sender's name.
		if (mc.type == 1) {
			User user = UserCache.getUser(this);
			if (user != null && user.groupList != null) {
				for (Group g : user.groupList) {
					if (g != null && g.id == mc.group_id) {
						return ChatIdBuilder.buildGroupName(this, g);
					}
				}
			}
			return "";
		}
		return mc.type == 0 ? mc.senderName : "";
	}

	/**
	 * Uploads a media message's file (key = the file's name) when it has no url yet, then posts
	 * the message. Status becomes 0 with the server's msgId, or 2 on any failure.
	 */
	private boolean sendMessage(MessageChat mc) {
		boolean ok = true;
		// Only media without a url is uploaded; the url is stored with the message, so a resend
		// after a failed post skips the upload.
		if (mc.contentType != 0 && TextUtils.isEmpty(mc.url)) {
			File file = new File(mc.content);
			// The file name is the storage key and becomes the url, e.g. /x/y/a.jpg goes up as
			// a.jpg.
			ZResult<String> upload = ZBaseService.uploadSync(this, file, file.getName());
			if (upload.resultCode == 0) {
				mc.url = file.getName();
			} else {
				ok = false;
			}
		}
		if (ok) {
			ZResult<MessageChat> result = ZBaseService.postSync(this, "message/send", mc, MessageChat.class);
			// A success code without a body counts as failure, since the msgId comes from that
			// body.
			ok = result.resultCode == 0 && result.t != null;
			if (ok) {
				mc.msgId = result.t.msgId;
			}
		}
		mc.status = ok ? 0 : 2;
		// Stored either way, so the chat screen reloaded by the broadcast shows sent or failed.
		new MessageChatDao(this).update(mc);
		sendBroadcast(new Intent(Actions.NEW_MESSAGE));
		return ok;
	}

	private Map<Long, String> shareMessages(Work work) {
		// Keys are local message row ids; the values aren't read in this class.
		return JsonUtil.fromJson(work.msgIds, new TypeToken<HashMap<Long, String>>() {});
	}

	/**
	 * After one message of a share work was sent: a failed message fails the work; when all its
	 * messages are sent the work is done. Otherwise the work keeps waiting for the others.
	 */
	private void checkShareWork(int workId) {
		Work work = new WorkDao(this).getWork(workId);
		if (work == null) {
			return;
		}
		MessageChatDao dao = new MessageChatDao(this);
		boolean done = true;
		for (Long id : shareMessages(work).keySet()) {
			// Messages no longer stored are skipped and don't hold up completion.
			MessageChat mc = dao.getById(id.intValue());
			if (mc == null) {
				continue;
			}
			if (mc.status == 2) {
				finishWork(work, false);
				return;
			}
			// Any status but 0 or 2, e.g. one still sending, keeps done false and the work
			// waiting.
			done &= mc.status == 0;
		}
		if (done) {
			finishWork(work, true);
		}
	}

	/**
	 * Runs one offline work by its type; true when the server took it.
	 */
	private boolean runWork(Work work) {
		if (work.type == Work.TYPE_ATTENDANCE) {
			List<Attendance> records = JsonUtil.fromJson(work.requestParam, new TypeToken<List<Attendance>>() {});
			return AttendanceService.uploadSync(this, records).resultCode == 0;
		} else if (work.type == Work.TYPE_HOMECONTACTS) {
			Map<String, String> params = JsonUtil.fromJson(work.requestParam, new TypeToken<Map<String, String>>() {});
			String resource = params.get("resource");
			if (!TextUtils.isEmpty(resource)) {
				// a note whose recording was never uploaded still names the local file
				File audio = new File(f.d(this), resource);
				if (audio.exists() && ZBaseService.uploadSync(this, audio, resource).resultCode != 0) {
					return false;
				}
			}
			return WorkApi.submitSync(this, params).resultCode == 0;
		} else if (work.type == Work.TYPE_SHARE_LOCAL) {
			MessageChatDao dao = new MessageChatDao(this);
			boolean ok = true;
			// Messages already at status 0 are not resent, and every other message is tried even
			// after one fails, as sendMessage runs before the &=.
			for (Long id : shareMessages(work).keySet()) {
				MessageChat mc = dao.getById(id.intValue());
				if (mc != null && mc.status != 0) {
					ok &= sendMessage(mc);
				}
			}
			return ok;
		}
		// Unknown work types always count as failed.
		return false;
	}

	private void finishWork(Work work, boolean success) {
		WorkDao dao = new WorkDao(this);
		if (success) {
			work.status = Work.STATUS_SUCCESS;
			// A successful work is deleted rather than stored with its new status; the broadcast
			// still carries that status.
			dao.delete(work.id);
		} else {
			work.status = Work.STATUS_FAIL;
			dao.save(work);
		}
		Intent intent = new Intent(Actions.WORK_STATUS_CHANGED);
		intent.putExtra("work", work);
		sendBroadcast(intent);
		sendBroadcast(new Intent(Actions.WORK_COUNT_CHANGED));
	}

	/**
	 * Downloads a message's file (its url, else its content as the key) into the audio or the
	 * video folder under the name mc.content; status 0 or 4.
	 */
	private void download(MessageChat mc, boolean audio) {
		// mc.content is joined onto the folder as the file's name, the same for audio and video.
		File dest = new File(audio ? f.d(this) : f.e(this), mc.content);
		dest.getParentFile().mkdirs();
		String key = TextUtils.isEmpty(mc.url) ? mc.content : mc.url;
		// Status 4 marks a failed download, apart from the failed-send status 2 set by
		// sendMessage.
		mc.status = ZBaseService.downloadSync(this, key, dest) ? 0 : 4;
		new MessageChatDao(this).update(mc);
		Intent intent = new Intent(Actions.ACTION_DOWNLOAD_RESULT);
		intent.putExtra("messageChat", mc);
		intent.putExtra("status", mc.status);
		sendBroadcast(intent);
	}
}
