/*
 * Exercises the home-contact note form: choosing kids through the picker activity, filling the
 * form, sending it to the stub server, and what happens on validation errors, a server failure and
 * voice notes. open reaches the form by way of the attendance page, pick and record drive the
 * picker and the recorder, and send presses send and confirms the dialog. Tests then poll the
 * server's stored homeContacts or the offline Work table. The helpers are static so that they can
 * be shared.
 */
package com.telterio.destagon.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ag.cache.db.dao.WorkDao;
import com.ag.common.util.AudioManager;
import com.ag.server.kg.model.Work;
import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeContactFragmentTest extends AppHost {

    /**
     * Opens attendance first and then the home-contact item, and returns MainActivity's
     * currentFragment cast to the form.
     */
    static HomeContactFragment open(MainActivity main) {
        AttendanceFragmentTest.open(main);
        main.findViewById(R.id.home_contact).performClick();
        settle();
        return (HomeContactFragment) main.currentFragment;
    }

    /** Picks kids on the kid picker (301; row -1 is select-all) and returns them to the form. */
    static void pick(MainActivity main, HomeContactFragment page, int... rows) {
        page.getView().findViewById(R.id.kid_list).performClick();
        // The picker is a separate ChildActivity started by the form, and its grid lives in the
        // fragment held in child_container.
        ChildActivity child = next(main);
        View v = child.getSupportFragmentManager().findFragmentById(R.id.child_container).getView();
        GridView grid = (GridView) v.findViewById(R.id.gridview);
        for (int i : rows) {
            (i < 0 ? v.findViewById(R.id.select_all) : grid.getAdapter().getView(i, null, grid)).performClick();
        }
        v.findViewById(R.id.ensure).performClick();
        // returnResult hands the picker's result back to main, so the form receives the chosen
        // kids.
        returnResult(child, main);
    }

    static void send(HomeContactFragment page) {
        page.getView().findViewById(R.id.send).performClick();
        // Sending opens a confirmation dialog, which AttendanceFragmentTest.confirm accepts.
        AttendanceFragmentTest.confirm();
    }

    static String say(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void noteIsSentAndTheKidsSentTodayAreMarked() {
        MainActivity main = login();
        HomeContactFragment page = open(main);
        pick(main, page, -1, 2);
        View v = page.getView();
        ((Spinner) v.findViewById(R.id.sp_breakfast)).setSelection(1);
        ((Spinner) v.findViewById(R.id.sp_lunch_add)).setSelection(1);
        ((EditText) v.findViewById(R.id.animal_heat)).setText("37.2");
        ((EditText) v.findViewById(R.id.mood)).setText("开心");
        ((EditText) v.findViewById(R.id.teacher_message)).setText("今天很棒");
        send(page);
        waitFor(() -> server.stored("homeContacts").size() == 1);
        JsonObject note = server.stored("homeContacts").get(0);
        // Fields left untouched keep their defaults. Spinner position 1 changes breakfast and the
        // afternoon snack, and the typed temperature (with its unit), mood and message are
        // appended, all joined with "; ".
        assertEquals("早餐：吃了大部分; 午餐：全部吃完; 午点：全部吃完; 喝水：正常; 午睡：睡得很好; 大便：正常; 小便：正常; "
                + "体温：37.2℃; 心情：开心; 老师寄语：今天很棒", note.get("content").getAsString());
        // Each kid id is followed by a comma, and select-all minus row 2 leaves the first two
        // kids.
        assertEquals("1001,1002,", note.get("kid_id").getAsString());
        assertEquals("2", note.get("createrId").getAsString());
        assertEquals("", note.get("resource").getAsString());
        waitFor(() -> say(R.string.hc_create_home_contact).equals(latestToast()));
        // A successful send leaves no offline Work behind.
        assertEquals(0, new WorkDao(main).getCount());
        // the form resets
        assertEquals("36.5", ((TextView) v.findViewById(R.id.animal_heat)).getText().toString());
        assertEquals("", ((TextView) v.findViewById(R.id.teacher_message)).getText().toString());
        assertEquals(0, page.kids.size());
        // picked again, the kid sent today carries the mark in the kid strip
        pick(main, page, 0, 2);
        AdapterView<?> strip = (AdapterView<?>) v.findViewById(R.id.show_select);
        int[] marks = new int[2];
        for (int i = 0; i < 2; i++) {
            marks[i] = strip.getAdapter().getView(i, null, strip).findViewById(R.id.select_status).getVisibility();
        }
        assertArrayEquals(new int[] { View.VISIBLE, View.INVISIBLE }, marks);
    }

    @Test
    public void noKidOrATemperatureOutside34To42IsRefused() {
        MainActivity main = login();
        HomeContactFragment page = open(main);
        // With no kid picked, send is refused before any dialog opens, which is why this click is
        // not followed by confirm.
        page.getView().findViewById(R.id.send).performClick();
        assertEquals(say(R.string.hc_pleace_select_send_kid), latestToast());
        pick(main, page, 0);
        // 33.9 and 42.1 lie just outside 34 to 42, and "." does not parse as a number. Each shows
        // the same error toast, and nothing is sent.
        for (String temperature : new String[] { "33.9", "42.1", "." }) {
            ((EditText) page.getView().findViewById(R.id.animal_heat)).setText(temperature);
            page.getView().findViewById(R.id.send).performClick();
            assertEquals(say(R.string.hc_animal_heat_error), latestToast());
        }
        // settle drains pending tasks, so the empty store is not checked before a stray request
        // could land.
        settle();
        assertEquals(0, server.stored("homeContacts").size());
    }

    @Test
    public void failedSendKeepsAFailedWork() {
        MainActivity main = login();
        HomeContactFragment page = open(main);
        pick(main, page, 2);
        // With the server stopped the send fails, and the note is kept as a Work with failed
        // status whose request parameters still carry kid 1003.
        server.stop();
        send(page);
        waitFor(() -> say(R.string.offline_work_send_hint).equals(latestToast()));
        List<Work> works = new WorkDao(main).queryAll();
        assertEquals(1, works.size());
        assertEquals(Work.STATUS_FAIL, works.get(0).status);
        assertEquals(Work.TYPE_HOMECONTACTS, works.get(0).type);
        assertTrue(works.get(0).requestParam.contains("1003,"));
    }

    /** Records a voice note on the form; returns its file. */
    static File record(HomeContactFragment page) throws Exception {
        // Switches to voice mode and holds the talk button down so that the record window shows.
        // The file is written between the press and the release, so it is present when recording
        // ends.
        View v = page.getView();
        v.findViewById(R.id.btn_mode_voice).performClick();
        View hold = v.findViewById(R.id.btn_hold_to_talk);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(page.recordWindow.isShowing());
        // Robolectric's recorder writes no file: put one where it would have written
        File audio = new File(com.nostra13.universalimageloader.b.f.d(page.activity), page.audioName);
        FileOutputStream out = new FileOutputStream(audio);
        out.write("voice".getBytes());
        out.close();
        // Releasing the button ends the recording: the window closes and the audio row becomes
        // visible.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(page.recordWindow.isShowing());
        assertEquals(View.VISIBLE, page.audioLayout.getVisibility());
        return audio;
    }

    @Test
    public void voiceNoteCarriesTheUploadedKey() throws Exception {
        MainActivity main = login();
        HomeContactFragment page = open(main);
        pick(main, page, 0);
        File audio = record(page);
        // The length label reads 1, and the note sends the same value as length.
        assertEquals("1", page.audioLengthText.getText().toString());
        String key = page.audioName;
        send(page);
        waitFor(() -> server.stored("homeContacts").size() == 1);
        JsonObject note = server.stored("homeContacts").get(0);
        // The note's resource is the audio file's name, used as the upload key. The server holds
        // the bytes written in record under that key, and the local file is removed after the
        // send.
        assertEquals(key, note.get("resource").getAsString());
        assertEquals("1", note.get("length").getAsString());
        assertEquals("voice", new String(server.file(key)));
        waitFor(() -> !audio.exists());
    }

    @Test
    public void deletedOrEarlierKidsRecordingIsNotSent() throws Exception {
        MainActivity main = login();
        HomeContactFragment page = open(main);
        pick(main, page, 0);
        File audio = record(page);
        // Deleting the recording removes its file at once, so the note goes out with an empty
        // resource.
        page.getView().findViewById(R.id.del_audio).performClick();
        assertFalse(audio.exists());
        send(page);
        waitFor(() -> server.stored("homeContacts").size() == 1);
        assertEquals("", server.stored("homeContacts").get(0).get("resource").getAsString());
        // a recording whose upload failed stays with its failed work, not with the next note
        pick(main, page, 1);
        record(page);
        server.stop();
        send(page);
        waitFor(() -> say(R.string.offline_work_send_hint).equals(latestToast()));
        // The work menu item's second text shows one failed Work, which keeps this recording.
        assertEquals("1", texts(main.findViewById(R.id.work)).get(1));
        // After the restart, a note for a different kid must not pick up the recording left with
        // the failed Work.
        restartServer();
        pick(main, page, 2);
        send(page);
        waitFor(() -> server.stored("homeContacts").size() == 1);
        assertEquals("", server.stored("homeContacts").get(0).get("resource").getAsString());
    }

    @Test
    public void recordingAfterAPauseStopsAtTheTimeLimit() {
        MainActivity main = login();
        HomeContactFragment page = open(main);
        // Pausing and resuming the activity before recording checks that the time limit still
        // applies after a resume.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        page.getView().findViewById(R.id.btn_mode_voice).performClick();
        page.getView().findViewById(R.id.btn_hold_to_talk).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper by AudioManager.MAX_SECONDS without releasing the button runs
        // the timer out, which closes the window and shows the time-out alert.
        ShadowLooper.idleMainLooper(AudioManager.MAX_SECONDS, TimeUnit.SECONDS);
        assertFalse(page.recordWindow.isShowing());
        assertEquals(say(R.string.hc_record_time_out), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
