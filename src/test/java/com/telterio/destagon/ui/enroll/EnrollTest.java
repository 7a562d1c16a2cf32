/*
 * Tests the main page's activities tab against the stub server's groups and enrolls stores. It
 * covers the list of activities and temporary classes, creating a temporary class, and finishing
 * or cancelling an activity. openTab waits until the tab's list exists and has rows, since it
 * loads after the tab click. openFirst opens the first row's detail page, and confirm accepts the
 * latest dialog. The seeded server holds one enroll and three groups, one of which belongs to that
 * enroll.
 */
package com.telterio.destagon.ui.enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ag.cache.UserCache;
import com.ag.server.kg.model.Group;
import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.ui.ChildActivity;
import com.telterio.destagon.ui.MainActivity;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EnrollTest extends AppHost {

    private ListView openTab(MainActivity main) {
        main.findViewById(R.id.notify_activity).performClick();
        // The list view may not exist right after the click, so the wait checks for null before
        // counting.
        waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() > 0);
        return (ListView) main.findViewById(R.id.list);
    }

    private ChildActivity openFirst(MainActivity main, ListView list) {
        list.getAdapter().getView(0, null, list).performClick();
        return next(main);
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsActivitiesAndTempClassesInTheirTabs() {
        MainActivity main = login();
        ListView list = openTab(main);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("亲子运动会"));
        main.findViewById(R.id.temp_class).performClick();
        // The tab buttons filter the same adapter in place: no temporary class is seeded, one
        // activity is.
        assertEquals(0, list.getAdapter().getCount());
        main.findViewById(R.id.activity).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }

    private ChildActivity createForm(MainActivity main, String title, String des) {
        openTab(main);
        main.findViewById(R.id.temp_class).performClick();
        main.findViewById(R.id.add_activity).performClick();
        ChildActivity child = next(main);
        ((EditText) child.findViewById(R.id.activity_title)).setText(title);
        ((EditText) child.findViewById(R.id.activity_des)).setText(des);
        child.findViewById(R.id.ensure).performClick();
        // The form is submitted but not awaited; callers wait for either the page to finish or a
        // toast.
        return child;
    }

    @Test
    public void createdTempClassIsStoredListedAndJoinsTheSpinner() {
        MainActivity main = login();
        ChildActivity child = createForm(main, "周末绘画班", "每周六上午九点开始");
        waitFor(() -> child.isFinishing());
        // Index 3 is the fourth group, after the three seeded ones, and it is stored with type 0.
        JsonObject group = server.stored("groups").get(3);
        assertEquals("周末绘画班", group.get("name").getAsString());
        assertEquals(0, group.get("type").getAsInt());
        // Creating the class also stores an enroll, making two.
        assertEquals(2, server.stored("enrolls").size());
        returnResult(child, main);
        Spinner spinner = (Spinner) main.findViewById(R.id.sp_class);
        // The returned result adds the new class to the class spinner as its third item.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("周末绘画班", spinner.getAdapter().getItem(2));
        main.findViewById(R.id.refresh).performClick();
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 1);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("每周六上午九点开始"));
    }

    @Test
    public void tooShortDescriptionIsRefused() {
        MainActivity main = login();
        ChildActivity child = createForm(main, "周末绘画班", "太短了");
        settle();
        assertEquals(main.getString(R.string.na_commit_failed_too_short), latestToast());
        assertFalse(child.isFinishing());
        // The refused form stores nothing, leaving only the seeded enroll.
        assertEquals(1, server.stored("enrolls").size());
    }

    @Test
    public void finishSetsStatusTwo() {
        MainActivity main = login();
        ChildActivity child = openFirst(main, openTab(main));
        child.findViewById(R.id.finish_apply).performClick();
        confirm();
        waitFor(() -> child.isFinishing());
        assertEquals(2, server.stored("enrolls").get(0).get("status").getAsInt());
    }

    @Test
    public void cancelDropsTheGroup() {
        MainActivity main = login();
        ChildActivity child = openFirst(main, openTab(main));
        child.findViewById(R.id.cancel_activity).performClick();
        confirm();
        waitFor(() -> child.isFinishing());
        // The page ends with result code 200 for main.
        assertEquals(200, shadowOf(child).getResultCode());
        assertEquals(0, server.stored("enrolls").size());
        // Cancelling removes the enroll and its group 103, leaving two groups; the cached user's
        // group list must drop 103 as well.
        assertEquals(2, server.stored("groups").size());
        for (Group g : UserCache.getUser(main).groupList) {
            assertTrue(g.id != 103);
        }
    }
}
