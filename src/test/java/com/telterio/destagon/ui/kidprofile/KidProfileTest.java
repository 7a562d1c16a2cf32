/*
 * Tests pages started from the attendance tab. These are the per-type service lists that step
 * through days, and a kid's profile page with parents, capacity flag, description, detail info,
 * parent chat and contact selection. open waits until the tab's grid holds its three kids, clicks
 * either a count view or a kid row, and returns the started ChildActivity. page gets the view of
 * the fragment currently inside it, and text reads one TextView.
 */
package com.telterio.destagon.ui.kidprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.CapacityCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.server.kg.model.Kid;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.ui.ChildActivity;
import com.telterio.destagon.ui.MainActivity;
import com.telterio.destagon.util.DateUtils;
import com.tomatotown.app.teacher.R;

import org.junit.Test;

public class KidProfileTest extends AppHost {

    /** Opens the page that the attendance tab's view id (or kid row, when id is 0) starts. */
    static ChildActivity open(MainActivity main, int id, int row) {
        // The tab's content is the fragment in common_fragment, so views are looked up in it.
        final View v = main.getSupportFragmentManager().findFragmentById(R.id.common_fragment).getView();
        final AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.gridview);
        waitFor(() -> grid.getCount() == 3);
        (id != 0 ? v.findViewById(id) : grid.getAdapter().getView(row, null, grid)).performClick();
        return next(main);
    }

    static View page(ChildActivity child) {
        // This returns the current fragment's view, so after navigation inside the child page it
        // must be fetched again.
        return child.getSupportFragmentManager().findFragmentById(R.id.child_container).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void servicesOfOneTypeStepThroughTheDays() throws Exception {
        final View v = page(open(login(), R.id.tv_leave_count, 0));
        final AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.lv_services);
        // Dates are compared as day starts, so the expected text is today's start plus whole days.
        long today = DateUtils.getDayStart(System.currentTimeMillis());
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("李小红"));
        v.findViewById(R.id.right_time).performClick();
        settle();
        assertEquals(DateUtils.formatDate(today + DateUtils.DAY_MILLIS), text(v, R.id.date));
        // The next day holds one leave; the day after holds none and hides the list.
        assertEquals(1, grid.getAdapter().getCount());
        v.findViewById(R.id.right_time).performClick();
        waitFor(() -> grid.getVisibility() == View.GONE);
        assertEquals("当天没有请假", text(v, R.id.empty));
        // The title's right button goes back to today, where the list shows again.
        v.findViewById(R.id.common_title_right).performClick();
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(DateUtils.formatDate(today), text(v, R.id.date));
        // the list covers the empty text left from the other day
        View empty = v.findViewById(R.id.empty);
        // The empty text shares the list's parent and ends within the list's bottom, and the list
        // has a real height, so it is the list that shows.
        assertTrue(empty.getParent() == grid.getParent() && grid.getBottom() >= empty.getBottom() && grid.getBottom() > 0);
    }

    @Test
    public void emptyServicesTextFollowsTheType() {
        MainActivity main = login();
        int[][] cases = { { R.id.tv_attention_count, R.string.mc_empty_attention },
                { R.id.tv_delayed_count, R.string.mc_empty_delayed }, { R.id.tv_school_bus_count, R.string.mc_empty_school_bus } };
        for (int[] c : cases) {
            ChildActivity child = open(main, c[0], 0);
            final View v = page(child);
            // The previous day has no service of each type, so the empty text must be the one for
            // that type.
            v.findViewById(R.id.left_time).performClick();
            waitFor(() -> v.findViewById(R.id.lv_services).getVisibility() == View.GONE);
            assertEquals(child.getString(c[1]), text(v, R.id.empty));
        }
    }

    @Test
    public void kidPageWithParentsCapacityDescriptionChatAndContact() {
        MainActivity main = login();
        ChildActivity child = open(main, 0, 0);
        final View v = page(child);
        waitFor(() -> v.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        // The parent's name is shown with its label and is joined here to the kid's name with a
        // space.
        assertEquals("王小明 姓名:王小明爸爸", text(v, R.id.kid_name) + " " + text(v, R.id.name));
        assertEquals(View.VISIBLE, v.findViewById(R.id.attention).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.leave).getVisibility());
        v.findViewById(R.id.is_capacity).performClick();
        // After the click only parent 11 is marked as capacity; parent 12 stays unmarked.
        assertTrue(CapacityCache.isCapacity(11, child));
        assertFalse(CapacityCache.isCapacity(12, child));
        ((EditText) v.findViewById(R.id.info_des)).setText("午睡要盖被子");
        // Opening base info leaves the profile page, which is when the typed description is saved.
        v.findViewById(R.id.kid_base_info).performClick();
        settle();
        assertTrue(texts(page(child)).contains("血型:A"));
        // The info page lists the kid's two parents.
        assertEquals(2, ((AdapterView<?>) page(child).findViewById(R.id.lv_parent)).getCount());
        // the description was saved on leaving the page
        child = open(main, 0, 0);
        assertEquals("午睡要盖被子", text(page(child), R.id.info_des));
        page(child).findViewById(R.id.to_parents).performClick();
        settle();
        Bundle chat = child.getSupportFragmentManager().findFragmentById(R.id.child_container).getArguments();
        // The parent chat opens as a fragment in the same child page, with the parent's id as
        // friendId.
        assertEquals(11, chat.getLong("friendId"));
        // the parent and the teacher
        assertEquals("2_1,11_0", new LatelyChatDao(child).find(-1, chat.getString("prigroupId")).receiverIds);
        child.onBackPressed();
        settle();
        // The contact button hands the kid back to main, whose selection strip then shows it
        // first.
        page(child).findViewById(R.id.to_cantact).performClick();
        returnResult(child, main);
        AdapterView<?> strip = (AdapterView<?>) main.findViewById(R.id.show_select);
        assertEquals("王小明", ((Kid) strip.getAdapter().getItem(0)).name);
    }
}
