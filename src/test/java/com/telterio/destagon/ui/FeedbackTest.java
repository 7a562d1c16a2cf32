/*
 * Drives the feedback form through a logged-in MainActivity and checks both the accepted path and
 * the refused path against the stub server's stored records and the toasts shown. openFeedback
 * fills and sends the form, text reads any TextView, and each test then waits or settles before it
 * checks anything.
 */
package com.telterio.destagon.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telterio.destagon.AppHost;
import com.tomatotown.app.teacher.R;

import org.junit.Test;

public class FeedbackTest extends AppHost {

    /**
     * Logs in, opens the form from the menu, fills the content and a fixed contact, and presses
     * send. settle lets the form appear before its fields are looked up, while the caller is left
     * to wait for the send's own work.
     */
    private MainActivity openFeedback(String content) {
        MainActivity main = login();
        main.findViewById(R.id.feedback).performClick();
        settle();
        ((EditText) main.findViewById(R.id.fb_content_et)).setText(content);
        ((EditText) main.findViewById(R.id.fb_contact_et)).setText("13900000000");
        main.findViewById(R.id.send).performClick();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsSentStoredAndTheFormClears() {
        MainActivity main = openFeedback("希望增加请假提醒功能");
        // The counter shows the typed length out of 500 right after the click. The content here is
        // 10 characters, so it reads 10/500, and this is checked before the form clears.
        assertEquals("10/500", text(main, R.id.fb_text_size));
        // An emptied content field shows that the send finished, so the server record is read only
        // after it.
        waitFor(() -> text(main, R.id.fb_content_et).isEmpty());
        JsonObject stored = server.stored("feedback").get(0);
        assertEquals("希望增加请假提醒功能", stored.get("content").getAsString());
        assertEquals("13900000000", stored.get("contact").getAsString());
        // The record carries the logged-in user's id, which this account has as 2.
        assertEquals(2, stored.get("userId").getAsLong());
        assertEquals("", text(main, R.id.fb_contact_et));
        assertEquals(main.getString(R.string.fb_content_text_size), text(main, R.id.fb_text_size));
        assertEquals("感谢您的反馈！", latestToast());
    }

    @Test
    public void shortFeedbackIsRefused() {
        // Content this short is refused before any request goes out. settle drains pending work so
        // that the empty-store check is not premature.
        MainActivity main = openFeedback("太慢了");
        settle();
        assertEquals(main.getString(R.string.fb_commit_failed_too_short), latestToast());
        assertEquals("太慢了", text(main, R.id.fb_content_et));
        assertEquals(0, server.stored("feedback").size());
    }
}
