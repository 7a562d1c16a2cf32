/*
 * Tests the teacher account's login against the stub server. The cases are a normal login with its
 * chat service status, a wrong password, an unreachable server, a password reset, a switch of
 * accounts, and an expired session. s reads a string resource with format arguments, and dialog
 * finds an open dialog by its title. submit fills and sends the login form, then waits for either
 * a finish or a toast.
 */
package com.telterio.destagon.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.db.dao.LatelyChatDao;
import com.telterio.destagon.AppHost;
import com.telterio.destagon.service.EasemobLibTeacherService;
import com.telterio.destagon.ui.MainActivity;
import com.tomatotown.app.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LoginTest extends AppHost {

    public static String s(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The showing dialog with that title, or null. */
    public static AlertDialog dialog(int title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing skips dialogs in the list that are no longer open.
            if (d.isShowing() && s(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void loginOpensTheFirstClassWithTheTeachersName() {
        MainActivity main = login();
        assertEquals("李静", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertTrue(texts(main.findViewById(R.id.sp_class)).contains("大一班"));
        // the chat server's login with the teacher's chat account
        waitFor(() -> main.getSharedPreferences("easemob", 0).getInt("Status", 0) == EasemobLibTeacherService.STATUS_LOGGED_IN);
    }

    /** Submits the login form; returns the login screen once it finished or a toast told why not. */
    public static LoginActivity submit(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.entry).performClick();
        // Either outcome ends the wait, so callers check which one happened.
        waitFor(() -> login.isFinishing() || latestToast() != null);
        return login;
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreen() {
        assertFalse(submit("654321").isFinishing());
        // A wrong password keeps the form open and toasts the incorrect-login message.
        assertEquals(s(R.string.error_user_login_incorrect), latestToast());
    }

    @Test
    public void unreachableServerIsCode4() {
        server.stop();
        assertFalse(submit(PASSWORD).isFinishing());
        // LoginCallback tells code 4 with its showFailure toast
        assertEquals(s(R.string.request_fail), latestToast());
    }

    @Test
    public void forgottenPasswordIsResetAndWorks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetpwd).performClick();
        settle();
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        login.findViewById(R.id.reset).performClick();
        waitFor(() -> latestToast() != null);
        // Index 1 of the users store is teacher 2, whose password the reset has replaced.
        String password = server.stored("users").get(1) // teacher 2
                .get("password").getAsString();
        // The result text shows the new password formatted into fp_new_password.
        assertEquals(s(R.string.fp_new_password, password), ((TextView) login.findViewById(R.id.result)).getText().toString());
        login.findViewById(R.id.back_login).performClick();
        settle();
        // Clearing toasts keeps the reset's toast from being read as the next login's outcome.
        ShadowToast.reset();
        assertEquals("李静", ((TextView) login(PHONE, password).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void anotherAccountClearsThePreviousData() {
        MainActivity main = login();
        // the background poll stored the private chat that a parent started with teacher 2
        assertNotNull(new LatelyChatDao(main).find(-1, "seed-11-2"));
        // Logging in as another teacher must drop the first account's stored chats.
        login("13800000002", "123456");
        assertNull(new LatelyChatDao(main).find(-1, "seed-11-2"));
    }

    @Test
    public void expiredSessionLeadsBackToTheLogin() {
        MainActivity main = login();
        // a restarted backend knows no session
        server.stop();
        // Restarting on the port from server_url gives a backend that answers but holds no
        // session.
        server = StubServer.start(Uri.parse(s(R.string.server_url)).getPort());
        main.findViewById(R.id.notify_activity).performClick();
        // The tab's request now gets the expired-token reply, shown as a titled dialog.
        waitFor(() -> dialog(R.string.token_past_due) != null);
        dialog(R.string.token_past_due).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting that dialog opens the login screen.
        assertTrue(next(main) instanceof LoginActivity);
    }
}
