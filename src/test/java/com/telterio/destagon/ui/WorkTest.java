/*
 * Tests the offline work queue. An attendance upload made while the stub backend is stopped is
 * kept as a failed work row on the work tab, with a count badge. A retry either sends it or fails
 * again. Sending empties the list, the WorkDao table and the badge, and stores the attendance on
 * the server. Failing again leaves the row, the count and the retry button in place. Both tests
 * build the same failed state through failedAttendanceUpload.
 */
package com.telterio.destagon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ag.cache.db.dao.WorkDao;
import com.telterio.destagon.AppHost;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WorkTest extends AppHost {

    /** Marks every kid in school while the backend is down: the upload fails and stays a work. */
    private MainActivity failedAttendanceUpload() {
        MainActivity main = login();
        // The grid must hold kids before select all has anything to mark.
        waitFor(() -> ((GridView) main.findViewById(R.id.gridview)).getCount() > 0);
        // Stopping the server before the confirm makes the upload fail, and the offline toast
        // awaited below signals that it was queued as work.
        server.stop();
        main.findViewById(R.id.in_school).performClick();
        main.findViewById(R.id.select_all).performClick();
        main.findViewById(R.id.in_school).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.offline_work_send_hint).equals(latestToast()));
        main.findViewById(R.id.work).performClick();
        settle();
        return main;
    }

    private static View row(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.work_list);
        return list.getAdapter().getView(0, null, list);
    }

    private static void retry(MainActivity main) {
        row(main).findViewById(R.id.work_retry).performClick();
        // The row's fourth text is its state; right after the click, and before settle, it must
        // already read as in progress.
        assertEquals(main.getString(R.string.md_work_state_ing), texts(row(main)).get(3));
        settle();
    }

    @Test
    public void failedWorkIsRetriedAndLeavesTheListOnceSent() {
        MainActivity main = failedAttendanceUpload();
        assertEquals(main.getString(R.string.md_work_state_fail), texts(row(main)).get(3));
        restartServer();
        retry(main);
        assertEquals(View.GONE, main.findViewById(R.id.work_list).getVisibility());
        assertEquals(0, new WorkDao(main).getCount());
        assertFalse(server.stored("attendance").isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.work).findViewById(R.id.item_count).getVisibility());
    }

    @Test
    public void retryThatFailsAgainStaysFailed() {
        MainActivity main = failedAttendanceUpload();
        retry(main);
        assertEquals(main.getString(R.string.md_work_state_fail), texts(row(main)).get(3));
        assertEquals(View.VISIBLE, row(main).findViewById(R.id.work_retry).getVisibility());
        assertEquals(1, new WorkDao(main).getCount());
        // The work tab's second text is its badge, one for the single queued work.
        assertEquals("1", texts(main.findViewById(R.id.work)).get(1));
    }
}
