/*
 * Drives the chat pages of the teacher app against the stub server and checks what the server
 * stores in its messages collection. The static helpers are shared with ContactsTest. post and
 * token talk to the server directly as another user, openChat reaches a chat from the message tab,
 * and send types and sends a text. receivers lists the "to" id of every stored message with a
 * given content. The tests cover sending, receiving with an unread count, resending after a
 * failure, and member edits in chat info. They also cover group and leader receivers, deleting a
 * chat when its last other member leaves, and a video fetch that fails while the player is
 * stopped.
 */
package com.telterio.destagon.ui.chatroom;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.server.kg.model.MessageChat;
import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.mediarecord.VideoPlayerActivity;
import com.telterio.destagon.ui.ChildActivity;
import com.telterio.destagon.ui.MainActivity;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChatTest extends AppHost {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** POSTs json to the stub server as the holder of token (null: none); returns the connection. */
    static HttpURLConnection post(String token, String path, String json) throws Exception {
        // The path is appended to the app's own server_url string, so the test and the app reach
        // the same stub server.
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.server_url) + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Token", token);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // Reading the response code makes the request complete before the caller reads headers or
        // the server's stores.
        c.getResponseCode();
        return c;
    }

    static String token(String phone) throws Exception {
        // The session token comes back in the X-Token response header; the same password 123456 is
        // sent for any phone, so only users with that password can be used here.
        return post(null, "user/login", "{phone:'" + phone + "',password:'123456'}").getHeaderField("X-Token");
    }

    /** Opens the message tab's chat row in the chat page (rows newest first: 0 the class, 1 the parent). */
    static ChildActivity openChat(MainActivity main, int row) {
        main.findViewById(R.id.message).performClick();
        settle();
        ((ListView) main.findViewById(R.id.chat_list)).performItemClick(null, row, 0);
        return next(main);
    }

    static void send(ChildActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        settle();
    }

    List<Long> receivers(String text) {
        List<Long> to = new ArrayList<Long>();
        for (JsonObject d : server.stored("messages")) {
            // Matching is by content, so each test sends a text no other message has; a group
            // message is stored once per receiver and so yields several ids.
            if (d.getAsJsonObject("msg").get("content").getAsString().equals(text)) {
                to.add(d.get("to").getAsLong());
            }
        }
        return to;
    }

    static GridView openInfo(ChildActivity chat) {
        chat.findViewById(R.id.common_title_right).performClick();
        settle();
        return (GridView) chat.findViewById(R.id.gridview);
    }

    @Test
    public void sentTextReachesTheParent() {
        ChildActivity chat = openChat(login(), 1);
        send(chat, "收到");
        // A single receiver, 11, shows that row 1 is the private chat with that parent.
        assertEquals(asList(11L), receivers("收到"));
        List<String> shown = texts(chat.findViewById(R.id.chat_list));
        // The text shows and no row still reads as sending, so the send completed within settle.
        assertTrue(shown.contains("收到") && !shown.contains(app().getString(R.string.util_status_sending)));
    }

    @Test
    public void parentMessageArrivesAndMarksUnread() throws Exception {
        MainActivity main = login();
        // The parent logs in on its own and sends a private message naming teacher 2 and itself;
        // the app learns of it only from the server, not from its own send.
        post(token("13900000011"), "message/send", "{type:0,contentType:0,content:'明天请假',receiverIds:'2_1,11_0'}");
        openChat(main, 0).finish(); // the open chat page polls the server
        // The chat list must show the new text and an unread count of 2.
        assertTrue(texts(main.findViewById(R.id.chat_list)).containsAll(asList("明天请假", "2")));
    }

    @Test
    public void failedMessageIsResentFromItsMark() throws Exception {
        ChildActivity chat = openChat(login(), 1);
        server.stop();
        send(chat, "重发");
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // The last child of the list is the row just sent; its loading_fail view shows the fail
        // mark and is also what resends.
        TextView mark = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.loading_fail);
        assertEquals(app().getString(R.string.util_status_send_fail), mark.getText().toString());
        restartServer();
        mark.performClick();
        settle();
        // Only one copy reaches 11, since the first attempt never reached the stopped server.
        assertEquals(asList(11L), receivers("重发"));
    }

    @Test
    public void chatInfoShowsMembersClearsAndAdds() {
        MainActivity main = login();
        // Opening contacts loads the friends that the member picker below offers.
        ChildActivity contacts = ContactsTest.open(main, R.id.entry_contacts); // loads the friends
        ((TableLayout) contacts.findViewById(R.id.head)).getChildAt(2).performClick(); // the class 大一班
        settle();
        assertTrue(texts(contacts.findViewById(R.id.gridview)).containsAll(asList("王小明", "李小红", "陈乐乐")));

        ChildActivity chat = openChat(main, 1);
        GridView grid = openInfo(chat);
        assertEquals(asList("李静", "王小明爸爸"), texts(grid));
        chat.findViewById(R.id.btn_clear).performClick();
        // Clearing deletes the private chat's stored messages at once, before any settle.
        assertTrue(new MessageChatDao(chat).getMessages(-1, "seed-11-2").isEmpty());
        // Position 2 follows the two members, so it is the add tile; once a third member joins,
        // add moves to 3 and delete to 4.
        grid.performItemClick(null, 2, 0); // the add tile
        settle();
        ((ListView) chat.findViewById(R.id.lv_member)).getChildAt(0).findViewById(R.id.btnCheck).performClick(); // 张伟
        chat.findViewById(R.id.common_title_right).performClick();
        settle();
        grid = (GridView) chat.findViewById(R.id.gridview);
        assertEquals(asList("李静", "王小明爸爸", "张伟"), texts(grid));
        grid.performItemClick(null, 4, 0); // the delete tile
        grid.performItemClick(null, 1, 0); // 王小明爸爸 leaves
        // Back in the chat, the receivers exclude the removed parent, so only 3 gets the next
        // message.
        chat.onBackPressed();
        settle();
        send(chat, "只给张老师");
        assertEquals(asList(3L), receivers("只给张老师"));
    }

    @Test
    public void groupAndLeaderChatsReachTheirReceivers() {
        MainActivity main = login();
        send(openChat(main, 0), "各位家长好");
        // A class message is stored for each member other than the sender: 3 and the parents 11 to
        // 14.
        assertEquals(asList(3L, 11L, 12L, 13L, 14L), receivers("各位家长好"));
        ChildActivity contacts = ContactsTest.open(main, R.id.entry_contacts);
        ((TableLayout) contacts.findViewById(R.id.head)).getChildAt(1).performClick(); // the leader
        settle();
        send(contacts, "园长好");
        assertEquals(asList(1L), receivers("园长好"));
    }

    @Test
    public void removingTheLastOtherMemberAsksToDeleteTheChat() {
        ChildActivity chat = openChat(login(), 1);
        GridView grid = openInfo(chat);
        // With one other member, position 2 is the add tile and 3 the delete tile.
        grid.performItemClick(null, 3, 0); // the delete tile
        grid.performItemClick(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.me_del_chat_record), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(new LatelyChatDao(chat).find(-1, "seed-11-2"));
        // Confirming removes the recent chat record and closes the chat page.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void videoFetchedWhileThePlayerIsAwayEndsItsWait() {
        MessageChat video = new MessageChat();
        // contentType 3 makes the player treat the message as a video it must fetch.
        video.contentType = 3;
        video.content = "gone.mp4";
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app(), VideoPlayerActivity.class).putExtra("MessageChat", video)).setup();
        // Accepts the dialog the player shows on start, so that the fetch runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The player is paused and stopped before the failing fetch ends, so the result arrives
        // while it is away.
        player.pause().stop();
        settle(); // the backend has no such file
        player.restart().resume();
        // On return the player must show the cannot-play message instead of staying in its wait.
        assertEquals("无法播放此视频", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
