/*
 * Checks the main screen as a whole: the side menu opening each page, the class spinner reloading
 * the page and hiding items for some classes, the badges for unsent works and unread messages, the
 * version check with its download and the about page, and the double back press. The static
 * helpers read the fragment in common_fragment, pick a spinner class and find a child view inside
 * a menu item. login and submit run a full login against the stub server.
 */
package com.telterio.destagon.ui;

import static com.telterio.destagon.ui.login.LoginTest.dialog;
import static com.telterio.destagon.ui.login.LoginTest.s;
import static com.telterio.destagon.ui.login.LoginTest.submit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telterio.destagon.AppHost;
import com.telterio.destagon.camera.ActivityListImageAndVideo;
import com.telterio.destagon.ui.friendscircle.FriendsCircleFragment;
import com.telterio.destagon.ui.login.LoginActivity;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

public class MainActivityTest extends AppHost {

    /**
     * The shown page is whatever fragment sits in common_fragment, so checks follow the fragment
     * manager and no field.
     */
    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.common_fragment);
    }

    static void pickClass(MainActivity main, int position) {
        ((Spinner) main.findViewById(R.id.sp_class)).setSelection(position);
        // settle lets the reload triggered by the selection finish before the page's texts are
        // read.
        settle();
    }

    static View item(MainActivity main, int id, int child) {
        return main.findViewById(id).findViewById(child);
    }

    @Test
    public void menuOpensEveryPageAndTheClassSwitchReloadsIt() {
        MainActivity main = login();
        // The avatar is expected to be the female drawable resource for the seeded account.
        assertEquals(R.drawable.ic_female, shadowOf(((ImageView) main.findViewById(R.id.iv_avator)).getDrawable()).getCreatedFromResId());
        int[] items = { R.id.teacher_info, R.id.home_contact, R.id.notify_activity, R.id.message, R.id.friend_circle,
                R.id.work, R.id.week_plan, R.id.week_recipe, R.id.feedback, R.id.about, R.id.myclass };
        // The arrays are parallel, so items[i] must open pages[i]. Week plan and week recipe share
        // WeekPlanFragment and differ only by the model argument, 1 or 2.
        Class<?>[] pages = { PasswordFragment.class, HomeContactFragment.class, NotifyActivityFragment.class,
                MessageFragment.class, FriendsCircleFragment.class, WorkFragment.class, WeekPlanFragment.class,
                WeekPlanFragment.class, FeedbackFragment.class, AboutFragment.class, AttendanceFragment.class };
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            settle();
            assertEquals(pages[i], page(main).getClass());
            if (items[i] == R.id.week_plan || items[i] == R.id.week_recipe) {
                assertEquals(items[i] == R.id.week_plan ? 1 : 2, page(main).getArguments().getInt("model"));
            }
        }
        main.findViewById(R.id.camera).performClick();
        // The camera item starts an activity instead of swapping the page, so it is checked
        // through the next started intent.
        assertEquals(ActivityListImageAndVideo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The last page opened is attendance, which lists the first class's kids. Picking class 1
        // must replace them with the second class's kids.
        assertTrue(texts(page(main).getView()).contains("王小明"));
        pickClass(main, 1);
        assertTrue(texts(page(main).getView()).contains("赵可可"));
        assertFalse(texts(page(main).getView()).contains("王小明"));
    }

    @Test
    public void classOfSchoolType1HidesHomeContactAndRecipe() {
        MainActivity main = login();
        main.findViewById(R.id.home_contact).performClick();
        settle();
        // The second class has school type 1. Choosing it hides home contact and recipe, renames
        // the message item, and replaces the open home-contact page with attendance.
        pickClass(main, 1);
        assertEquals(View.GONE, main.findViewById(R.id.home_contact).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.week_recipe).getVisibility());
        assertEquals(s(R.string.message_early), ((TextView) item(main, R.id.message, R.id.item_name)).getText().toString());
        assertEquals(AttendanceFragment.class, page(main).getClass());
        // at the next start GROUP_LIST_CHANGED refills the spinner, which keeps the chosen class
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(texts(again.findViewById(R.id.sp_class)).contains("小二班"));
        assertEquals(View.GONE, again.findViewById(R.id.home_contact).getVisibility());
    }

    @Test
    public void badgesCountUnsentWorksAndMarkUnreadMessages() {
        MainActivity main = login();
        // the start's poll stored the seeded messages: UNREAD_MESSAGE_CHANGED shows the mark
        assertEquals(View.VISIBLE, item(main, R.id.message, R.id.item_point).getVisibility());
        assertEquals(View.GONE, item(main, R.id.work, R.id.item_count).getVisibility());
        // attendance taken without a server stays as an unsent work
        server.stop();
        View attendance = page(main).getView();
        attendance.findViewById(R.id.in_school).performClick();
        attendance.findViewById(R.id.select_all).performClick();
        attendance.findViewById(R.id.in_school).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> s(R.string.offline_work_send_hint).equals(latestToast()));
        assertEquals("1", ((TextView) item(main, R.id.work, R.id.item_count)).getText().toString());
        // the restarted backend wants a new login; the same account keeps the work
        server = StubServer.start(Uri.parse(s(R.string.server_url)).getPort());
        LoginActivity login = submit(PASSWORD);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("1", ((TextView) item(again, R.id.work, R.id.item_count)).getText().toString());
        // the start resends it: WORK_COUNT_CHANGED hides the count
        settle();
        assertEquals(View.GONE, item(again, R.id.work, R.id.item_count).getVisibility());
        // Resending stores three attendance records on the new server.
        assertEquals(3, server.stored("attendance").size());
    }

    @Test
    public void newerVersionIsOfferedAtStartAndInAbout() throws Exception {
        MainActivity main = login();
        // The update dialog appears once the start's version check answers. Its positive button
        // downloads the package and starts an ACTION_VIEW intent for a file with the same bytes
        // the server holds for teacher-1.1.apk.
        waitFor(() -> dialog(R.string.vp_update) != null);
        dialog(R.string.vp_update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(server.file("teacher-1.1.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        main.findViewById(R.id.about).performClick();
        settle();
        View about = page(main).getView();
        // The installed version shows as V1.0, so the server's 1.1 counts as newer.
        assertEquals(s(R.string.ab_version) + "：V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        Spanned policy = (Spanned) ((TextView) about.findViewById(R.id.tv_privacy_policy)).getText();
        assertEquals(s(R.string.z_privacy_policy), policy.toString());
        // The privacy-policy text carries exactly one link span.
        assertEquals(1, policy.getSpans(0, policy.length(), URLSpan.class).length);
        about.findViewById(R.id.update_version).performClick();
        waitFor(() -> dialog(R.string.vp_update) != null);
        assertEquals("1.1版：\n1. 考勤更快\n2. 修复已知问题", shadowOf(dialog(R.string.vp_update)).getMessage().toString());
    }

    @Test
    public void newestVersionIsToldSo() {
        // Raising the installed versionCode to 2 before login makes the app count as current, so
        // the check shows a toast instead of offering the dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        MainActivity main = login();
        main.findViewById(R.id.about).performClick();
        settle();
        page(main).getView().findViewById(R.id.update_version).performClick();
        waitFor(() -> s(R.string.vp_now_new_version).equals(latestToast()));
        assertNull(dialog(R.string.vp_update));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = login();
        // The first back press only shows a toast. A second press soon after finishes the
        // activity.
        main.onBackPressed();
        assertEquals(s(R.string.kc_press_exit_app), latestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
