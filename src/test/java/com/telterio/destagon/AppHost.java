/*
 * Base class for the app's Robolectric tests, run on a landscape 1280 by 800 dp screen. Before
 * each test it starts a stub backend on the port from the app's server URL, and after each test it
 * stops it. Because Robolectric does not run services or launch started activities by itself, the
 * static helpers do it: they pump the main looper, run started intent services, open the next
 * activity and hand results back. Intents are sent through a Parcel, as on a device. Login helpers
 * drive the real login form, and texts collects the visible text of a view tree for assertions.
 */
package com.telterio.destagon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telterio.destagon.ui.MainActivity;
import com.telterio.destagon.ui.login.LoginActivity;
import com.tomatotown.app.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The host's part for the tests: a fresh stub backend, a landscape tablet screen, and helpers that start what Android would start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppHost {
    /**
     * Account the stub backend accepts; login() and restartServer use it.
     */
    public static final String PHONE = "13800000001", PASSWORD = "123456";
    protected StubServer server;

    /**
     * The port comes from the app's own server URL, so app requests reach this stub without
     * changing the app's settings.
     */
    @Before
    public void startServer() {
        server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish and its callbacks run. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the intent services the app started, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        // Drains the queue, so services started by a service that just ran are also handled in the
        // same call.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // The started intent is expected to name its class explicitly; a class that cannot
                // be loaded fails the test.
                Class<? extends IntentService> c = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                // Builds and creates the service, then passes the intent to onStartCommand with no
                // flags and start id 1.
                Robolectric.buildIntentService(c, intent).create().get().onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(c, parceled(intent)).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a finished child to the activity that started it. */
    public static void returnResult(Activity child, Activity parent) {
        // The child's intent tells Robolectric which of the parent's requests is being answered,
        // and the result intent is parcelled so the parent gets copies of its extras.
        shadowOf(parent).receiveResult(child.getIntent(),
                shadowOf(child).getResultCode(), parceled(shadowOf(child).getResultIntent()));
        settle();
    }

    /** The intent as the other side gets it on a device: marshalled, so its extras are copies. */
    public static Intent parceled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position at the end and reading from there
        // would find nothing.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the Parcel to its pool; the copy no longer depends on it.
        parcel.recycle();
        return copy;
    }

    /**
     * Toasts are cleared first, so a toast from an earlier step cannot end the wait. The wait ends
     * when the form finishes or shows a toast. After a failed login next then fails with "no
     * activity started".
     */
    public static MainActivity login(String phone, String password) {
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.entry).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        MainActivity main = next(login);
        return main;
    }

    /** A fresh backend, which knows no session: the login form logs in again (MainActivity is not restarted). */
    protected void restartServer() {
        // The new stub takes the same port, so the running app reaches it without any change. It
        // knows no session, so a login is sent again through a new form, which must finish before
        // the method returns.
        server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.pwd)).setText(PASSWORD);
        login.findViewById(R.id.entry).performClick();
        waitFor(() -> login.isFinishing());
    }

    public static MainActivity login() {
        return login(PHONE, PASSWORD);
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views below v. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    /**
     * Depth-first, in child order. An invisible or gone view hides its whole subtree, and text
     * views with empty text are skipped.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
