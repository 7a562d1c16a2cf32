/*
 * Robolectric checks of the app's entry: launching MainActivity with no session hands over to the
 * login screen and finishes itself, and the login form refuses a click on its entry button while
 * the phone field is empty.
 */
package com.telterio.destagon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telterio.destagon.AppHost;
import com.telterio.destagon.ui.login.LoginActivity;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHost {

    @Test
    public void startWithoutLoginShowsTheLoginForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity main started must be the login screen, and main must be finishing rather
        // than staying underneath it.
        LoginActivity login = next(main);
        assertTrue(main.isFinishing());
        assertNotNull(login.findViewById(R.id.account));
        assertNotNull(login.findViewById(R.id.pwd));
        assertNotNull(login.findViewById(R.id.entry));
    }

    @Test
    public void emptyPhoneNumberIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.entry).performClick();
        // Nothing was typed, so the phone hint toast is the refusal, and the screen stays open.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.z_hint_input_phone), latestToast());
        assertTrue(!login.isFinishing());
    }
}
