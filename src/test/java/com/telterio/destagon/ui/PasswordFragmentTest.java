/*
 * Works through the teacher's own-info page: editing a profile row in a child page, changing the
 * password, the order of the password form's checks, the password-gated more-info page with its
 * birth-date picker, the mode switch and logout. Each test starts from ownPage, which logs in and
 * opens the page from the menu. Child pages open as ChildActivity instances fetched with next, and
 * results are checked both in the stub server's users store and in UserCache.
 */
package com.telterio.destagon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.common.net.ZBaseService;
import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.ui.login.LoginActivity;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class PasswordFragmentTest extends AppHost {

    private static MainActivity ownPage() {
        MainActivity main = login();
        main.findViewById(R.id.teacher_info).performClick();
        settle();
        return main;
    }

    private JsonObject me() {
        // The logged-in teacher is the second record in the server's users store.
        return server.stored("users").get(1);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void editsAProfileRow() {
        MainActivity main = ownPage();
        // Each row opens a ChildActivity filled with the current value. The title's right button
        // saves, and the page finishes when the save returns, so isFinishing signals that the
        // server and the cache can be checked.
        main.findViewById(R.id.duty).performClick();
        final ChildActivity page = next(main);
        assertEquals("班主任", ((EditText) page.findViewById(R.id.common_edittext)).getText().toString());
        type(page, R.id.common_edittext, "年级组长");
        page.findViewById(R.id.common_title_right).performClick();
        waitFor(page::isFinishing);
        assertEquals("年级组长", me().get("jobTitle").getAsString());
        assertEquals("年级组长", UserCache.getUser(main).jobTitle);
        main.findViewById(R.id.section).performClick();
        final ChildActivity section = next(main);
        type(section, R.id.common_edittext, "大班组");
        section.findViewById(R.id.common_title_right).performClick();
        waitFor(section::isFinishing);
        assertEquals("大班组", me().get("section").getAsString());
        assertEquals("大班组", UserCache.getUser(main).section);
    }

    @Test
    public void changedPasswordLogsIn() {
        MainActivity main = ownPage();
        main.findViewById(R.id.change_pwd).performClick();
        final ChildActivity page = next(main);
        type(page, R.id.old_pwd_edittext, PASSWORD);
        type(page, R.id.new_pwd_edittext, "654321");
        type(page, R.id.affirm_new_pwd_edittext, "654321");
        page.findViewById(R.id.common_title_right).performClick();
        waitFor(page::isFinishing);
        // Logging in again with the new password must succeed, which proves that the server's
        // stored password changed.
        assertTrue(login(PHONE, "654321") != null);
    }

    @Test
    public void passwordFormChecksInOrder() {
        MainActivity main = ownPage();
        main.findViewById(R.id.change_pwd).performClick();
        ChildActivity page = next(main);
        // Each step fills the three fields and names the expected toast. Each row passes every
        // check before it and fails the next one, which fixes the order: old password given, old
        // password correct, new password given, new length, new differs from old, confirmation
        // given, confirmation matches.
        String[][] steps = { { "", "", "", str(R.string.old_pwd_not_null) },
                { "12345", "", "", str(R.string.old_pwd_input_error) },
                { PASSWORD, "", "", str(R.string.new_pwd_not_null) },
                { PASSWORD, "12345", "", str(R.string.new_pwd_length_gt_6) },
                { PASSWORD, PASSWORD, "", str(R.string.new_old_pwd_not_fit) },
                { PASSWORD, "654321", "", str(R.string.affirm_pwd_not_null) },
                { PASSWORD, "654321", "654320", str(R.string.two_password_cannot_match) } };
        for (String[] s : steps) {
            type(page, R.id.old_pwd_edittext, s[0]);
            type(page, R.id.new_pwd_edittext, s[1]);
            type(page, R.id.affirm_new_pwd_edittext, s[2]);
            page.findViewById(R.id.common_title_right).performClick();
            assertEquals(s[3], latestToast());
        }
        settle();
        // No step saved, so the page stays open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void moreInfoAsksThePasswordThenSavesTheBirthDate() throws Exception {
        MainActivity main = ownPage();
        main.findViewById(R.id.more_info).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_pwd)).setText("000000");
        dialog.findViewById(R.id.dialog_ok).performClick();
        final TextView error = (TextView) dialog.findViewById(R.id.error_text);
        // A wrong password keeps the dialog open and, once the check answers, shows the error in
        // error_text.
        waitFor(() -> error.getText().length() > 0);
        assertEquals(str(R.string.account_pwd_input_error), error.getText().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_pwd)).setText(PASSWORD);
        dialog.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> !dialog.isShowing());
        // With the right password the dialog closes and the more-info ChildActivity opens.
        ChildActivity page = next(main);
        long before = me().get("birthDate").getAsLong();

        // a future date is refused and the picker opens again
        page.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate months are zero-based, so month 0 is the first month. This date lies in the
        // future and must be refused.
        picker.updateDate(2099, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(str(R.string.ti_select_time_error), latestToast());
        // The refusal opens a new picker instead of reusing the old one, and the stored birth date
        // is unchanged.
        assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, me().get("birthDate").getAsLong());

        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 here is the month written 03 in the yyyy-MM-dd string parsed below.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected value is local midnight of that day as SimpleDateFormat parses it, and it
        // is compared with the server's epoch milliseconds.
        final long date = new SimpleDateFormat("yyyy-MM-dd").parse("1990-03-07").getTime();
        waitFor(() -> me().get("birthDate").getAsLong() == date);
        settle();
        assertEquals(date, UserCache.getUser(page).birthDate);
        assertTrue(texts(page.findViewById(R.id.date)).contains("1990-03-07"));

        // a save that ends after the page is closed is still kept
        page.findViewById(R.id.date).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1991, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page is paused, stopped and destroyed right after confirming, before the save can
        // answer. The server must still receive the new date.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(page);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(page);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(page);
        final long later = new SimpleDateFormat("yyyy-MM-dd").parse("1991-01-01").getTime();
        waitFor(() -> me().get("birthDate").getAsLong() == later);
        settle();
    }

    @Test
    public void modeSwitchTurnsThePasswordOff() {
        final MainActivity main = ownPage();
        CheckBox modeSwitch = (CheckBox) main.findViewById(R.id.mode_switch);
        assertTrue(modeSwitch.isChecked());
        modeSwitch.performClick();
        // The switch starts checked. Clicking it saves mode 0 to the server and the cache, and the
        // wait is on the cache.
        waitFor(() -> UserCache.getMode(main) == 0);
        assertFalse(modeSwitch.isChecked());
        assertEquals(0, me().get("mode").getAsInt());
        main.findViewById(R.id.more_info).performClick();
        // no password dialog: page 104 opens at once
        assertEquals(104, shadowOf(main).getNextStartedActivity().getIntExtra("fragmentId", 0));
    }

    @Test
    public void logsOut() {
        final MainActivity main = ownPage();
        main.findViewById(R.id.logout).performClick();
        // Logout finishes the main activity at once, clears the cached user and starts
        // LoginActivity.
        assertTrue(main.isFinishing());
        assertNull(UserCache.getUser(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the backend dropped the session
        waitFor(() -> ZBaseService.postSync(main, "group/list", new HashMap<String, Object>(), null).resultCode == 1001);
    }
}
