/*
 * Starts the backend, launches MainActivity from the launcher intent and prints the texts of the
 * screen it hands over to. When a user property is given and that screen is the login, it fills in
 * and submits the form, then prints either the failure toast and the login screen or the main
 * screen once its tabs have loaded.
 */
package com.bravetor.luanjob;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravetor.luanjob.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Runs the app in Robolectric against the backend
 * replacement from the launcher intent, logs in with -Dstart.user / -Dstart.password when given,
 * and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        Harness.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Harness.start(MainActivity.class, launcher);
        Activity screen = Harness.next();
        show(screen);
        String user = System.getProperty("start.user");
        // A stored login goes straight to the main screen, so filling in the form is skipped
        // unless LoginActivity is showing.
        if (user == null || !(screen instanceof LoginActivity)) {
            return;
        }
        ((EditText) screen.findViewById(R.id.et_username)).setText(user);
        ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("start.password", ""));
        Harness.click(screen.findViewById(R.id.btn_login));
        // Login ends either in a toast, which means failure, or in the login screen finishing,
        // which means success.
        Harness.waitFor(() -> Harness.toast() != null || screen.isFinishing());
        if (!screen.isFinishing()) {
            System.out.println("toast: " + Harness.toast());
            show(screen);
            return;
        }
        Activity main = Harness.next();
        // The tabs are filled in after the main screen has started, so printing waits for at least
        // one of them.
        Harness.waitFor(() -> ((ViewGroup) main.findViewById(R.id.rg_tab)).getChildCount() > 0);
        Harness.settle();
        show(main);
    }

    private static void show(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.print(Harness.texts(screen.getWindow().getDecorView()));
    }
}
