/*
 * Robolectric tests that log in as demo against a local test server and drive the account screens.
 * They check the visible rows, the toasts, the next started activity, and what the local database
 * and the server hold. Helpers read list rows as text, type into fields and find dialog buttons by
 * their label. Each test starts with Harness.server() and a login, and the UMeng test profile is
 * cleared after each test.
 */
package com.bravetor.luanjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bravetor.luanjob.activity.AccountMgActivity;
import com.bravetor.luanjob.activity.LoginActivity;
import com.bravetor.luanjob.activity.SelectTypeActivity;
import com.bravetor.luanjob.activity.UpdateNameActivity;
import com.bravetor.luanjob.activity.UpdatePhoneActivity;
import com.bravetor.luanjob.activity.UpdatePwdActivity;
import com.bravetor.luanjob.utils.DBHelper;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 6: the account screen, its third-party bindings, the edit screens and switching the member type. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Local store used to check the logged-in user and its cookies after each action.
     */
    private final DBHelper db = DBHelper.getInstance();

    @Before
    public void setUp() {
        Harness.server();
        Harness.login("demo", "123456");
    }

    @After
    public void tearDown() {
        // Clearing the profile keeps one test's third-party login out of the next test.
        UMShareAPI.setTestProfile(null);
    }

    /**
     * Joins the text of every adapter row and turns each newline into a space. A row reading 用户名
     * then demo gives "用户名 demo ", which is why the expected strings end in spaces.
     */
    private static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.append(Harness.texts(lv.getAdapter().getView(i, null, lv)).replace('\n', ' '));
        }
        return s.toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Searches the view tree depth-first for a Button whose label equals text exactly, and returns
     * null when none matches.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void accountShowsMemberOpensEditorsAndBindsAndUnbinds() throws Exception {
        AccountMgActivity a = Harness.start(AccountMgActivity.class);
        ListView com = a.findViewById(R.id.mls_com), bind = a.findViewById(R.id.mls_bind);
        assertEquals("用户名 demo 密码 手机号 13800000001 ", rows(com));
        // The binding rows arrive asynchronously, so the test polls until they match.
        Harness.waitFor(() -> rows(bind).equals("微信号 解绑 腾讯QQ 未绑定 新浪微博 未绑定 "));
        Class<?>[] editors = {UpdateNameActivity.class, UpdatePwdActivity.class, UpdatePhoneActivity.class};
        for (int i = 0; i < 3; i++) {
            // Rows 0 to 2 must open the name, password and phone editors, in that order.
            com.performItemClick(null, i, i);
            assertEquals(editors[i].getName(), Harness.nextIntent().getComponent().getClassName());
        }

        // Profile returned by the next platform login: an openid, a token under the key
        // accessToken, and a name.
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "qq_openid_1");
        qq.put("accessToken", "tok");
        qq.put("name", "QQ用户");
        UMShareAPI.setTestProfile(qq);
        // Row 1 is QQ, and binding it should switch its status to 解绑.
        bind.performItemClick(null, 1, 1);
        Harness.waitFor(() -> rows(bind).equals("微信号 解绑 腾讯QQ 解绑 新浪微博 未绑定 "));
        assertEquals("绑定成功", Harness.toast());

        bind.performItemClick(null, 0, 0);
        // Tapping the WeChat row asks for confirmation, and pressing 确定 unbinds it.
        button(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Harness.waitFor(() -> rows(bind).equals("微信号 未绑定 腾讯QQ 解绑 新浪微博 未绑定 "));
        assertEquals("解绑成功", Harness.toast());
        // The server's bind_info must agree: weixin is off and qq is on.
        String flags = DetailTest.page(DetailTest.H5 + "index.php?m=appapi&c=members&a=bind_info", null);
        assertTrue(flags, flags.contains("\"weixin\":0") && flags.contains("\"qq\":1"));
    }

    @Test
    public void newUsernameLogsOutAndLogsInATakenOneIsRefused() {
        UpdateNameActivity a = Harness.start(UpdateNameActivity.class);
        // On this screen the field with id new_password holds the new username.
        type(a, R.id.new_password, "democom");
        Harness.click(a.findViewById(R.id.sure));
        // democom already exists, so the change is refused and the stored username stays demo.
        Harness.waitFor(() -> "该用户名已存在".equals(Harness.toast()));
        assertEquals("demo", db.getLuser().getUsername());

        type(a, R.id.new_password, "demo2");
        Harness.click(a.findViewById(R.id.sure));
        // A successful rename logs out: the stored user and cookies are cleared and the login
        // screen opens.
        assertTrue(Harness.next() instanceof LoginActivity);
        assertNull(db.getLuser());
        assertTrue(db.getAppCookies().isEmpty());
        Harness.login("demo2", "123456");
        assertEquals("demo2", db.getLuser().getUsername());
    }

    @Test
    public void passwordMismatchIsRefusedAndANewOneKeepsTheSessionAndLogsIn() throws Exception {
        // Cookie value before the change, used later to show that the session cookie was replaced.
        String before = db.getAppCookies().get(0).getRole();
        UpdatePwdActivity a = Harness.start(UpdatePwdActivity.class);
        type(a, R.id.new_password, "654321");
        type(a, R.id.again_password, "654320");
        Harness.click(a.findViewById(R.id.sure));
        assertEquals("请重新输入密码", Harness.toast());
        // A mismatch clears only the confirmation field.
        assertEquals("", ((EditText) a.findViewById(R.id.again_password)).getText().toString());

        type(a, R.id.new_password, "654321");
        type(a, R.id.again_password, "654321");
        Harness.click(a.findViewById(R.id.sure));
        Harness.waitFor(a::isFinishing);
        assertEquals("修改成功", Harness.toast());
        // The recorded edit_password request must not carry a password= parameter.
        assertFalse(backend.Server.query("members/edit_password").contains("password="));
        assertFalse(before.equals(db.getAppCookies().get(0).getRole()));
        MainActivity main = Harness.start(MainActivity.class);
        // MainActivity still builds its six tabs with the replaced cookie, so the session survives
        // the password change.
        Harness.waitFor(() -> ((ViewGroup) main.findViewById(R.id.rg_tab)).getChildCount() == 6);
        Harness.login("demo", "654321");
    }

    @Test
    public void phoneChangesWithTheSmsCodeOnlyAndLogsOut() {
        UpdatePhoneActivity a = Harness.start(UpdatePhoneActivity.class);
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.new_password)).getText().toString());
        type(a, R.id.new_password, "13900000009");
        Harness.click(a.findViewById(R.id.get_code));
        Harness.waitFor(() -> "验证码已发送".equals(Harness.toast()));
        String code = backend.Server.smsCode("13900000009");
        // Picks a code that cannot be right: 111111 when the sent code is 000000, and 000000
        // otherwise.
        type(a, R.id.new_code, code.equals("000000") ? "111111" : "000000");
        Harness.click(a.findViewById(R.id.sure));
        Harness.waitFor(() -> "验证码错误".equals(Harness.toast()));
        assertEquals("13800000001", db.getLuser().getMobile());

        type(a, R.id.new_code, code);
        Harness.click(a.findViewById(R.id.sure));
        Harness.waitFor(() -> "手机号修改成功，请重新登录".equals(Harness.toast()));
        // The phone screen finishes first, and then the login screen is started.
        assertTrue(Harness.next().isFinishing());
        assertTrue(Harness.next() instanceof LoginActivity);
        Harness.login("13900000009", "123456");
        assertEquals("13900000009", db.getLuser().getMobile());
    }

    @Test
    public void switchingToCompanyReplacesUserAndRestartsWithCompanyTabs() {
        SelectTypeActivity a = Harness.start(SelectTypeActivity.class);
        Harness.click(a.findViewById(R.id.company_type));
        MainActivity main = (MainActivity) Harness.next();
        // Choosing the company type restarts MainActivity with identity "1" and stores utype "1",
        // which leaves only the 简历 and 我的 tabs.
        assertEquals("1", main.getIntent().getStringExtra("identity"));
        assertEquals("1", db.getLuser().getUtype());
        Harness.waitFor(() -> "简历\n我的\n".equals(Harness.texts(main.findViewById(R.id.rg_tab))));
        // A new login keeps the company identity.
        assertEquals("1", Harness.login("demo", "123456").getIntent().getStringExtra("identity"));
    }
}
