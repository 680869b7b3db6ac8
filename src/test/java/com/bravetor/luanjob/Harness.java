/*
 * Shared plumbing for the Robolectric tests. It starts and resets the local backend replacement,
 * clears stored logins, cookies and EventBus registrations, and runs the main looper until a
 * condition holds, since xUtils delivers its replies there. Screens are built through start(),
 * which records each ActivityController so back() can replay the lifecycle of the screen below.
 * next() and nextIntent() turn intents the app handed to Robolectric into running activities, and
 * login() chains these to reach MainActivity. server() must run before each test, as the setUp
 * methods do.
 */
package com.bravetor.luanjob;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.bravetor.luanjob.activity.LoginActivity;
import com.bravetor.luanjob.utils.DBHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

/** Test helper: the backend replacement, the main looper and the screens that the app starts. */
public final class Harness {
    private Harness() {
    }

    /** Starts the backend replacement once in this JVM and puts its data back to the seed. */
    public static void server() {
        // ensureStarted starts the backend only once per JVM, while reset restores its seed data
        // on every call.
        backend.Server.ensureStarted();
        backend.Server.reset();
        // xUtils keeps its databases open across the tests of one JVM: start each from no login.
        DBHelper.getInstance().delUser();
        DBHelper.getInstance().delCookies();
        DbCookieStore.INSTANCE.removeAll();
        // EventBus outlives a test: the screens of the one before hear its events no more.
        controllers.keySet().stream().filter(EventBus.getDefault()::isRegistered).forEach(EventBus.getDefault()::unregister);
        controllers.clear();
    }

    public interface Check {
        boolean done();
    }

    /** Runs the main looper, where xUtils hands its replies, until the check holds. */
    public static void waitFor(Check check) {
        // Each round first idles the main looper so queued replies run, then checks the condition.
        // It sleeps 20 ms between rounds so background requests can post, and gives up after 15
        // seconds with the latest toast text in the message.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting; last toast: " + toast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits a little for replies that should change nothing. */
    public static void settle() {
        // The check ignores app state, so this always waits the full 600 ms while still running
        // whatever gets posted.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Clicks as a person would. xUtils drops a click that comes within 300 ms of the one before
     * (kept in a static field), and the test clock starts anew in every test: forget that click.
     */
    public static void click(View v) {
        try {
            // The field is static, so setLong takes null as its target. Resetting it to 0 before
            // every click keeps two quick test clicks from being dropped as one.
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** What start() made, for back(). */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() drives create, start, postCreate, resume and visible, so the returned activity
        // has laid-out views.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Closes top; below comes back to the front. */
    public static void back(Activity top, Activity below) {
        top.finish();
        // Only top is finished. below replays pause, stop, restart, start and resume, as if it had
        // been covered and then uncovered.
        controllers.get(below).pause().stop().restart().start().resume();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity that the app asked for, waiting for it; null leaves it unstarted. */
    public static Intent nextIntent() {
        // peek leaves the intent queued until one appears, and then getNextStartedActivity removes
        // it, so each intent is returned once.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates the next activity that the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = nextIntent();
        // Only explicit intents can be started here. Implicit ones such as ACTION_VIEW have no
        // component and fail this assertion.
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Reuses the app's own intent so the new activity sees exactly the extras it was sent.
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity; returns the MainActivity that it opens. */
    public static MainActivity login(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
        MainActivity main = (MainActivity) next();
        // The tabs are filled only after the login reply, so the wait is for rg_tab to exist and
        // have children.
        waitFor(() -> main.findViewById(R.id.rg_tab) != null && ((ViewGroup) main.findViewById(R.id.rg_tab)).getChildCount() > 0);
        return main;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible views below v, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // GONE and INVISIBLE views are skipped along with their whole subtree, and the walk runs
        // depth-first. An empty TextView or EditText with a hint shows as [hint].
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                sb.append(t.getText()).append('\n');
            } else if (t.getHint() != null) {
                sb.append('[').append(t.getHint()).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
