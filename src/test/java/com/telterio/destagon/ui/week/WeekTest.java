package com.telterio.destagon.ui.week;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.ui.ChildActivity;
import com.telterio.destagon.ui.MainActivity;
import com.telterio.destagon.util.DateUtils;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WeekTest extends AppHost {
    private static final long WEEK = 7 * DateUtils.DAY_MILLIS;

    private static String field(Activity a, int i) {
        return ((EditText) a.findViewById(ids[i])).getText().toString();
    }

    private static final int[] ids = { R.id.week_content_1, R.id.week_content_2, R.id.week_content_3, R.id.week_content_4,
            R.id.week_content_5, R.id.week_content_6, R.id.week_content_7 };

    private static MainActivity openTab(int item) {
        MainActivity main = login();
        main.findViewById(item).performClick();
        settle();
        return main;
    }

    private static void pickDate(long time) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(DateUtils.getYear(time), DateUtils.getMonth(time), DateUtils.getDay(time));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void weekPlanShowsAndStepsWeeks() {
        MainActivity main = openTab(R.id.week_plan);
        assertEquals("语言：小兔子乖乖", field(main, 0));
        assertEquals("游戏：丢手绢", field(main, 6));
        main.findViewById(R.id.right_time).performClick();
        settle();
        assertEquals(main.getString(R.string.wk_not_create_plan), latestToast());
        assertEquals("", field(main, 0));
        main.findViewById(R.id.left_time).performClick();
        settle();
        assertEquals("语言：小兔子乖乖", field(main, 0));
        main.findViewById(R.id.commo_title_text).performClick();
        pickDate(System.currentTimeMillis() - WEEK);
        assertEquals(DateUtils.formatWeek(System.currentTimeMillis() - WEEK, main),
                ((TextView) main.findViewById(R.id.commo_title_text)).getText().toString());
        assertEquals("", field(main, 0));
        // another class's week that the backend holds with Monday only: no day keeps 大一班's text
        main.findViewById(R.id.right_time).performClick();
        settle();
        JsonObject week = server.stored("weeks").get(0);
        week.addProperty("groupId", 102);
        week.addProperty("content", "[{\"week\": 1, \"courses\": [{\"courseName\": \"儿歌\"}]}]");
        server.insert("weeks", week);
        ((Spinner) main.findViewById(R.id.sp_class)).setSelection(1);
        settle();
        assertEquals("儿歌", field(main, 0));
        assertEquals("", field(main, 6));
    }

    @Test
    public void weekRecipeShowsTheRecipe() {
        MainActivity main = openTab(R.id.week_recipe);
        assertEquals("牛奶、鸡蛋、小馒头", field(main, 0));
        assertEquals(main.getString(R.string.wk_add_recipe),
                ((TextView) main.findViewById(R.id.common_title_right)).getText().toString());
    }

    @Test
    public void releasedWeekShowsOnTheTab() {
        MainActivity main = openTab(R.id.week_plan);
        ((Spinner) main.findViewById(R.id.sp_class)).setSelection(1);
        settle();
        assertEquals(main.getString(R.string.wk_not_create_plan), latestToast());
        main.findViewById(R.id.common_title_right).performClick();
        ChildActivity child = next(main);
        assertEquals(DateUtils.formatWeek(System.currentTimeMillis(), child),
                ((TextView) child.findViewById(R.id.date)).getText().toString());
        child.findViewById(R.id.week_content_3).performClick();
        SetDataActivity set = next(child);
        ((EditText) set.findViewById(R.id.edit_data)).setText("折纸");
        set.findViewById(R.id.common_title_right).performClick();
        returnResult(set, child);
        assertEquals("折纸", field(child, 2));
        child.findViewById(R.id.common_title_right).performClick();
        waitFor(() -> child.isFinishing());
        JsonObject stored = server.stored("weeks").get(3);
        assertEquals(102, stored.get("groupId").getAsLong());
        assertEquals(0, stored.get("kind").getAsInt());
        assertEquals(DateUtils.getMondayOf(System.currentTimeMillis()), stored.get("startTime").getAsLong());
        assertEquals(7, JsonParser.parseString(stored.get("content").getAsString()).getAsJsonArray().size());
        returnResult(child, main);
        assertEquals("折纸", field(main, 2));
        main.findViewById(R.id.right_time).performClick();
        settle();
        main.findViewById(R.id.left_time).performClick();
        settle();
        assertEquals("折纸", field(main, 2));
    }

    @Test
    public void releaseRefusesEmptyWeekAndPastWeeks() {
        MainActivity main = openTab(R.id.week_plan);
        main.findViewById(R.id.common_title_right).performClick();
        ChildActivity child = next(main);
        // this week exists, so the page starts on the next one
        assertEquals(DateUtils.formatWeek(System.currentTimeMillis() + WEEK, child),
                ((TextView) child.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, child.findViewById(R.id.left_time).getVisibility());
        child.findViewById(R.id.common_title_right).performClick();
        assertEquals(child.getString(R.string.wk_input_plan), latestToast());
        child.findViewById(R.id.date).performClick();
        pickDate(System.currentTimeMillis() - WEEK);
        assertEquals(child.getString(R.string.wk_time_select_error), latestToast());
        assertEquals(DateUtils.formatWeek(System.currentTimeMillis() + WEEK, child),
                ((TextView) child.findViewById(R.id.date)).getText().toString());
        assertFalse(child.isFinishing());
        assertEquals(3, server.stored("weeks").size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
