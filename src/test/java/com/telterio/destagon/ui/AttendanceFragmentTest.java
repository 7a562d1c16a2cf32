/*
 * Tests of the attendance page, reached from the main screen after login against a stub backend
 * that serves three kids. Kids are marked in or out through a mode: pressing a mode button starts
 * it, tapping kids or select-all changes their marks, and pressing the same button again and
 * confirming submits the change. Pressing the other button cancels instead. In the marks a kid in
 * has 1, a kid out has 0 and an unmarked kid has -1. The tests check the uploaded records, the
 * counters, failed uploads kept as work, and marks after a refetch.
 */
package com.telterio.destagon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.cache.db.dao.WorkDao;
import com.ag.common.constant.Actions;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.Work;
import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class AttendanceFragmentTest extends AppHost {

    /**
     * The page is the main screen's current fragment, and its kid list loads in the background, so
     * the helper waits until all three kids are there.
     */
    static AttendanceFragment open(MainActivity main) {
        final AttendanceFragment page = (AttendanceFragment) main.currentFragment;
        waitFor(() -> page.kidAdapter.getCount() == 3);
        return page;
    }

    /** Clicks the view id, or with rows taps those kids. */
    static void click(AttendanceFragment page, int id, int... rows) {
        GridView grid = (GridView) page.getView().findViewById(R.id.gridview);
        for (int i : rows) {
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        if (rows.length == 0) {
            page.getView().findViewById(id).performClick();
        }
    }

    /**
     * Presses the positive button of the newest dialog, then lets the upload and its callbacks
     * run.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String text(AttendanceFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * The marks of all kids in list order, joined by single spaces, for example "1 -1 -1".
     */
    static String marks(AttendanceFragment page) {
        StringBuilder sb = new StringBuilder();
        for (Kid k : page.kids) {
            sb.append(k.mark).append(' ');
        }
        return sb.toString().trim();
    }

    /** Enters the mode of button id, taps the rows and confirms. */
    static void mark(AttendanceFragment page, int id, int... rows) {
        click(page, id);
        click(page, 0, rows);
        click(page, id);
        confirm();
    }

    @Test
    public void inAndOutAreUploadedAndCounted() {
        AttendanceFragment page = open(login());
        assertTrue(texts(page.getView()).containsAll(Arrays.asList("总人数：3", "已入园：0", "已离园：3", "请假：1", "叮嘱：1", "延时：1", "校车：1")));
        mark(page, R.id.in_school, 0, 1);
        waitFor(() -> server.stored("attendance").size() == 2);
        mark(page, R.id.out_school, 0);
        waitFor(() -> server.stored("attendance").size() == 3);
        List<JsonObject> records = server.stored("attendance");
        assertEquals("1002 1", records.get(1).get("userId") + " " + records.get(1).get("mark"));
        assertEquals("1001 0", records.get(2).get("userId") + " " + records.get(2).get("mark"));
        assertEquals("已入园：1", text(page, R.id.tv_in_person_count));
        assertEquals("已离园：2", text(page, R.id.tv_out_person_count));
        assertEquals(0, new WorkDao(page.activity).getCount());
        assertEquals(page.getString(R.string.mc_attendance_create_success), latestToast());
        // the backend serves the marks back on a refetch
        click(page, R.id.refresh);
        // A refetch is taken as done once the first kid has its service list again.
        waitFor(() -> page.kids.get(0).serviceDesList != null);
        assertEquals("0 1 -1", marks(page));
    }

    @Test
    public void failedUploadKeepsAFailedWorkAndTodaysMarksSurviveARefetch() {
        AttendanceFragment page = open(login());
        server.stop();
        mark(page, R.id.in_school, 2);
        waitFor(() -> page.getString(R.string.offline_work_send_hint).equals(latestToast()));
        List<Work> works = new WorkDao(page.activity).queryAll();
        assertEquals(1, works.size());
        assertEquals(Work.STATUS_FAIL, works.get(0).status);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Actions.WORK_STATUS_CHANGED, last.getAction());
        assertEquals(Work.STATUS_FAIL, ((Work) last.getSerializableExtra("work")).status);
        restartServer();
        click(page, R.id.refresh);
        waitFor(() -> page.kids.get(0).serviceDesList != null);
        assertEquals("-1 -1 1", marks(page));
        assertEquals("已入园：1", text(page, R.id.tv_in_person_count));
    }

    @Test
    public void selectAllAndCancelRestoreTheMarks() {
        AttendanceFragment page = open(login());
        mark(page, R.id.in_school, 0);
        // a kid already in keeps its mark when tapped in in mode
        click(page, R.id.in_school);
        click(page, 0, 0);
        assertEquals("1 -1 -1", marks(page));
        click(page, R.id.out_school); // cancel
        click(page, R.id.out_school);
        click(page, R.id.select_all);
        // select-all in out mode skips the kids without a mark
        assertEquals("0 -1 -1", marks(page));
        assertEquals(page.getString(R.string.hc_all_cancel), text(page, R.id.select_all));
        click(page, R.id.select_all);
        assertEquals("1 -1 -1", marks(page));
        click(page, 0, 0, 1);
        assertEquals("0 0 -1", marks(page));
        click(page, R.id.in_school); // cancel
        assertEquals("1 -1 -1", marks(page));
        assertEquals(page.getString(R.string.mc_out), text(page, R.id.out_school));
        assertEquals(0, page.selectedKids.size());
    }
}
