/*
 * Tests the message tab's contact pages against the stub server: the friend list with delete and
 * details, the add-friend search, and friend requests. It also covers the paged notification list
 * with its release form, and opening an enroll notice. open, search and addFriend walk the UI.
 * serverFriends reads the server's friends store as directed userId to friendId pairs: one pair is
 * a request, both pairs an accepted friendship. click and pull are list helpers; pull loads an
 * older page by scrolling to the list's end.
 */
package com.telterio.destagon.ui.chatroom;

import static com.telterio.destagon.ui.chatroom.ChatTest.app;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.db.dao.FriendDao;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.ui.ChildActivity;
import com.telterio.destagon.ui.MainActivity;
import com.telterio.destagon.ui.NotifyActivityFragment;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class ContactsTest extends AppHost {

    /** Opens a page of the message tab: its entry view's id. */
    static ChildActivity open(MainActivity main, int entry) {
        main.findViewById(R.id.message).performClick();
        settle();
        // entry is a view id such as R.id.entry_contacts; next(main) returns the page that the
        // click started.
        main.findViewById(entry).performClick();
        return next(main);
    }

    static void search(ChildActivity add, String phone) {
        ViewGroup bar = (ViewGroup) add.findViewById(R.id.searchBar);
        ((EditText) bar.getChildAt(0)).setText(phone);
        bar.getChildAt(1).performClick();
        settle();
    }

    static ChildActivity addFriend(MainActivity main, String phone) {
        ChildActivity add = open(main, R.id.entry_add_friend);
        search(add, phone);
        ((ListView) add.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.add_friend).performClick();
        settle();
        return add;
    }

    boolean serverFriends(long a, long b) {
        for (JsonObject f : server.stored("friends")) {
            if (f.get("userId").getAsLong() == a && f.get("friendId").getAsLong() == b) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void friendsAreListedOneDeletedOneMessaged() {
        ChildActivity contacts = open(login(), R.id.entry_contacts);
        ListView list = (ListView) contacts.findViewById(R.id.item_listview);
        assertTrue(texts(list).containsAll(asList("张伟", "王小明爸爸")));
        // A long click at position 1 asks to delete that friend, and the dialog's positive button
        // confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The deleted friend must be gone from the list and from both directions on the server.
        assertFalse(texts(list).contains("张伟") || serverFriends(2, 3) || serverFriends(3, 2));
        list.performItemClick(null, 1, 0); // 王小明爸爸's details
        settle();
        assertTrue(texts(contacts.findViewById(R.id.item_phone)).contains("13900000011"));
        contacts.findViewById(R.id.send_msg).performClick();
        settle();
        assertTrue(texts(contacts.findViewById(R.id.chat_list)).contains("李老师好，明明今天有点咳嗽，麻烦多照看。"));
    }

    @Test
    public void searchRefusesOneselfAndMessagesAFoundUser() {
        ChildActivity add = open(login(), R.id.entry_add_friend);
        search(add, PHONE);
        // Searching one's own phone gives a refusal toast instead of a result.
        assertEquals(app().getString(R.string.me_seek_in_me), latestToast());
        search(add, "13800000020");
        ((ListView) add.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.send_msg).performClick();
        settle();
        assertEquals("赵敏", ((TextView) add.findViewById(R.id.commo_title_text)).getText().toString());
    }

    @Test
    public void addingASchoolmateAddsAnOtherIsRequested() {
        MainActivity main = login();
        // Schoolmate 13 is added at once, which finishes the page; user 20 only receives a
        // request.
        assertTrue(addFriend(main, "13900000013").isFinishing());
        assertEquals(app().getString(R.string.z_toast_add_vice_success), latestToast());
        addFriend(main, "13800000020");
        assertEquals(app().getString(R.string.z_toast_add_ing_success), latestToast());
        // The added schoolmate is listed under getFriends(0), the requested user under
        // getFriends(1).
        assertEquals(13L, new FriendDao(main).getFriends(0).get(0).id);
        assertEquals(20L, new FriendDao(main).getFriends(1).get(0).id);
        assertTrue(serverFriends(2, 13) && serverFriends(13, 2) && serverFriends(2, 20) && !serverFriends(20, 2));
    }

    /** Clicks the list's row that shows text. */
    static void click(ListView lv, String text) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) {
                // Every visible row showing the text is clicked, through the list's item click, so
                // that the page's listener gets the row's real position.
                lv.performItemClick(lv.getChildAt(i), lv.getPositionForView(lv.getChildAt(i)), 0);
            }
        }
        settle();
    }

    static void pull(PullToRefreshListView refresh) {
        ListView lv = refresh.getRefreshableView();
        // Selecting the last row puts the list at its end, which together with the idle scroll
        // state below starts loading the next page.
        lv.setSelection(lv.getCount() - 1);
        settle();
        refresh.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // Advancing the main looper by 200 ms lets the refresh's delayed UI work finish.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void notificationsPageUntilAnEmptyPageAndOneIsReleased() throws Exception {
        String token = ChatTest.token(PHONE);
        // The first 19 notifications get a title, but i = 19 gets none, so the newest is untitled.
        for (int i = 0; i < 20; i++) {
            ChatTest.post(token, "notification/release", "{" + (i < 19 ? "title:'通知" + i + "'," : "") + "content:'内容',receiverId:101}");
        }
        ChildActivity page = open(login(), R.id.entry_notification);
        PullToRefreshListView refresh = (PullToRefreshListView) page.findViewById(R.id.listview);
        ListView lv = refresh.getRefreshableView();
        // One row of the list is not a notification, hence the minus one: 20 notifications.
        assertEquals(20, lv.getCount() - 1);
        pull(refresh); // the stored older ones
        // The 20 posted ones plus 3 stored older ones make 23.
        assertEquals(23, lv.getCount() - 1);
        // the row view of the untitled newest one, handed back for another, shows that one's title
        View untitled = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.GONE, untitled.findViewById(R.id.title).getVisibility());
        // When the untitled row's view is reused for row 2, it must show that row's title again,
        // so the adapter resets visibility on recycled views.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, untitled, lv).findViewById(R.id.title).getVisibility());
        pull(refresh); // the server has none older
        assertEquals(app().getString(R.string.pull_to_refresh_load_over_all), latestToast());
        ShadowToast.reset();
        // Once the server has reported no older ones, another pull sends no request and shows no
        // toast.
        pull(refresh); // asks nothing more
        assertTrue(latestToast() == null && lv.getCount() - 1 == 23);

        page.findViewById(R.id.common_title_right).performClick();
        settle();
        page.findViewById(R.id.ensure_releace).performClick();
        // An empty form is refused first; then a 7-character description is refused as too short.
        assertEquals(app().getString(R.string.na_commit_failed_null), latestToast());
        ((EditText) page.findViewById(R.id.notify_name)).setText("家长会");
        ((EditText) page.findViewById(R.id.notify_des)).setText("1234567");
        page.findViewById(R.id.ensure_releace).performClick();
        assertEquals(app().getString(R.string.na_commit_failed_too_short), latestToast());
        ((EditText) page.findViewById(R.id.notify_des)).setText("周五下午三点开家长会");
        page.findViewById(R.id.ensure_releace).performClick();
        settle();
        // Index 23 is the 24th stored notification: the 23 before it, then this one.
        assertEquals("家长会", server.stored("notifications").get(23).get("title").getAsString());
        click(((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView(), "家长会");
        assertEquals("家长会", ((TextView) page.findViewById(R.id.commo_title_text)).getText().toString());
    }

    @Test
    public void enrollNoticeOpensTheActivitiesTab() {
        MainActivity main = login();
        ChildActivity page = open(main, R.id.entry_notification);
        click(((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView(), "亲子运动会报名");
        // Handing the page's result to main switches it to the activities tab.
        returnResult(page, main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.common_fragment) instanceof NotifyActivityFragment);
    }
}
