/*
 * Tests the app's start: with no stored login the launcher opens the login screen, a correct login
 * stores the user and cookies and shows the member's tabs, a wrong password stays on the login
 * screen, and a stored login opens the main screen directly.
 */
package com.bravetor.luanjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravetor.luanjob.activity.LoginActivity;
import com.bravetor.luanjob.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2: the start, logging in and a stored login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Harness.server();
    }

    private static Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return intent;
    }

    @Test
    public void loginStoresUserAndCookiesAndShowsTheMembersTabs() {
        MainActivity start = Harness.start(MainActivity.class, launcher());
        // With no stored login, MainActivity finishes at once and hands over to LoginActivity.
        assertTrue(start.isFinishing());
        assertTrue(Harness.next() instanceof LoginActivity);

        MainActivity main = Harness.login("democom", "123456");
        // democom is stored with user type "1", and cookies are saved; its main screen shows only
        // two tabs.
        assertEquals("1", DBHelper.getInstance().getLuser().getUtype());
        assertFalse(DBHelper.getInstance().getAppCookies().isEmpty());
        assertEquals("简历\n我的\n", Harness.texts(main.findViewById(R.id.rg_tab)));
        assertNotNull(((MyApp) main.getApplication()).getToken());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() {
        LoginActivity login = Harness.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("demo");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        Harness.click(login.findViewById(R.id.btn_login));
        Harness.waitFor(() -> "用户名或密码错误".equals(Harness.toast()));
        assertFalse(login.isFinishing());
        // A failed login stores no user.
        assertEquals(null, DBHelper.getInstance().getLuser());
    }

    @Test
    public void storedUserOpensMainDirectly() {
        Harness.login("demo", "123456");
        // Built and set up directly after the login has stored a user, which keeps MainActivity
        // open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        assertFalse(main.isFinishing());
        ViewGroup tabs = main.findViewById(R.id.rg_tab);
        // The personal member's six tabs appear asynchronously.
        Harness.waitFor(() -> tabs.getChildCount() == 6);
        assertEquals("职位\n收藏\n关注\n浏览\n谁看过我\n我的\n", Harness.texts(tabs));
    }
}
