/*
 * Tests the detail screen JobDetailsActivity for jobs, companies and resumes, plus the chat,
 * set-meal, resume-package and explain web screens, all against the local backend replacement.
 * setUp restores the seeded backend and clears any login before each test. A test then logs in
 * through Harness and opens a screen with an intent that carries a path, an id and a type. It
 * drives the screen by clicks, or by handing URLs straight to the WebView's client. page() fetches
 * the same backend HTML the WebView would get, and actions() pulls out its app action links so
 * tests can feed them to shouldOverrideUrlLoading.
 */
package com.bravetor.luanjob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravetor.luanjob.activity.ChatActivity;
import com.bravetor.luanjob.activity.ExplainActivity;
import com.bravetor.luanjob.activity.JobDetailsActivity;
import com.bravetor.luanjob.activity.PerOdDetailActivity;
import com.bravetor.luanjob.activity.ResumePkgActivity;
import com.bravetor.luanjob.activity.SetMealTwoActivity;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the detail pages, their favourite and share buttons, their action links and the web screens. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * H5 is the base that every expected URL is built from. The other three are relative paths
     * that end in "id=", so a record id is appended, as in H5 + JOB + "1".
     */
    static final String H5 = "http://localhost:8765/", JOB = "index.php?m=appapi&c=jobs&a=job_show&id=",
            COM = "index.php?m=appapi&c=jobs&a=com_show&id=", RESUME = "index.php?m=appapi&c=resume&a=show&id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Harness.server();
    }

    /**
     * The loaded URL is H5 followed by the second_url extra and then the id, as the first test
     * asserts. Harness.start runs the full create-to-resume lifecycle before returning.
     */
    private JobDetailsActivity open(String second, String id, String type) {
        Intent i = new Intent(app, JobDetailsActivity.class).putExtra("second_url", second).putExtra("id", id).putExtra("it_type", type);
        return Harness.start(JobDetailsActivity.class, i);
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.wv_job_details);
    }

    /**
     * Calls the client exactly as a tapped link would. The returned flag tells whether the screen
     * handled the link itself instead of letting the WebView load it.
     */
    private static boolean go(Activity a, String url) {
        WebViewClient c = shadowOf(web(a)).getWebViewClient();
        return c.shouldOverrideUrlLoading(web(a), url);
    }

    /**
     * The favourite button is the ImageView with id tv_phone. This reads the resource id its
     * current drawable was built from, so tests can compare it with R.mipmap ids.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.tv_phone)).getDrawable()).getCreatedFromResId();
    }

    /** A backend page as the WebView would get it, with the stored cookies; a body makes it a POST. */
    static String page(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Each stored cookie becomes its own Cookie header, using getName for the name and getRole
        // for the value. These are the same pairs the app keeps in its database after login.
        for (TUser t : DBHelper.getInstance().getAppCookies()) {
            c.addRequestProperty("Cookie", t.getName() + "=" + t.getRole());
        }
        // A non-null body turns the request into a POST through setDoOutput. A null body leaves it
        // a plain GET.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Reads single bytes until read returns -1, then decodes everything at once.
            // Multi-byte UTF-8 characters are therefore never split between decodes.
            for (int n; (n = in.read()) >= 0; ) {
                b.write(n);
            }
            return b.toString("UTF-8");
        }
    }

    /** The page's action links by action, as the WebView would hand them over. */
    private static Map<String, String> actions(String html) {
        Map<String, String> m = new HashMap<>();
        // Only hrefs that contain the marker text count. The HTML escapes & as &amp;, so that is
        // undone before the URL is used as a link.
        Matcher x = Pattern.compile("href=\"([^\"]*74cms_imzwf[^\"]*)\"").matcher(html);
        while (x.find()) {
            String url = x.group(1).replace("&amp;", "&");
            // The action name sits URL-encoded as %22action%22%3A%22name%22, which is the JSON
            // pair "action":"name". Every marked link must carry this pair, because group(1)
            // throws IllegalStateException when find() fails.
            Matcher a = Pattern.compile("%22action%22%3A%22(\\w+)%22").matcher(url);
            a.find();
            // putIfAbsent keeps the first link of each action when a page repeats it.
            m.putIfAbsent(a.group(1), url);
        }
        return m;
    }

    @Test
    public void jobPageLoadsWithHeaderCookiesAndSharesItsLink() throws Exception {
        Harness.login("democom", "123456");
        JobDetailsActivity a = open(JOB, "1", "job");
        String url = H5 + JOB + "1";
        assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
        // The page must be requested with the source header set to "App". The login cookie must be
        // in the WebView's CookieManager for that URL before the load.
        assertEquals("App", shadowOf(web(a)).getLastAdditionalHttpHeaders().get("74cmsSource"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("luanjob_auth="));

        // Clicks share inside waitFor while the looper delivers the page data. The shared text
        // sits in the chooser's wrapped EXTRA_INTENT and must end with a space followed by the
        // page URL.
        Harness.waitFor(() -> {
            Harness.click(a.findViewById(R.id.tv_more));
            Intent chooser = shadowOf(app).getNextStartedActivity();
            return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + url);
        });
    }

    @Test
    public void aMemberWithoutThePowerToShareGetsNoChooser() {
        // Reaches a job detail by tapping the first row of the list returned by
        // SearchListTest.firstTab, so the screen opens with whatever intent that list builds.
        // Harness.next() creates the screen it started.
        ListView jobs = SearchListTest.firstTab("demo", 10).findViewById(R.id.mlv_position);
        jobs.performItemClick(null, 0, 0);
        Harness.click(Harness.next().findViewById(R.id.tv_more));
        // The refusal toast is read right after the click, without waiting on the looper, and no
        // share chooser is started.
        assertEquals("没有权限", Harness.toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void favouriteIconShowsTheStoredStateAndToggles() {
        Harness.login("demo", "123456");
        JobDetailsActivity job = open(JOB, "2", "job");
        // For job 2 the icon starts selected, so the seed already holds demo's favourite. Each tap
        // then flips the state, and the toast names the new state.
        Harness.waitFor(() -> icon(job) == R.mipmap.shoucangselected);
        Harness.click(job.findViewById(R.id.tv_phone));
        Harness.waitFor(() -> "取消收藏成功！".equals(Harness.toast()) && icon(job) == R.mipmap.shoucang);
        Harness.click(job.findViewById(R.id.tv_phone));
        Harness.waitFor(() -> "收藏成功！".equals(Harness.toast()) && icon(job) == R.mipmap.shoucangselected);

        // Company 3 starts unfavourited. After the click, a fresh screen for the same id must show
        // it selected, which proves the state is read back from the backend.
        JobDetailsActivity com = open(COM, "3", "company");
        Harness.settle(); // its check_focus reply, "not yet", comes before the click
        Harness.click(com.findViewById(R.id.tv_phone));
        Harness.waitFor(() -> "收藏成功！".equals(Harness.toast()) && icon(com) == R.mipmap.shoucangselected);
        JobDetailsActivity again = open(COM, "3", "company");
        Harness.waitFor(() -> icon(again) == R.mipmap.shoucangselected);
    }

    @Test
    public void favouriteNeedsTheRightMemberType() {
        Harness.login("demo", "123456");
        // The member-type checks need no backend reply, since the toasts are asserted straight
        // after the click. demo is refused on a resume, democom is refused on a job, and democom
        // succeeds on a resume.
        Harness.click(open(RESUME, "2", "resume").findViewById(R.id.tv_phone));
        assertEquals("请切换企业会员", Harness.toast());

        Harness.login("democom", "123456");
        Harness.click(open(JOB, "5", "job").findViewById(R.id.tv_phone));
        assertEquals("请切换个人会员", Harness.toast());
        JobDetailsActivity resume = open(RESUME, "2", "resume");
        Harness.click(resume.findViewById(R.id.tv_phone));
        Harness.waitFor(() -> "收藏成功！".equals(Harness.toast()));
    }

    /** Answers the CALL_PHONE request as Android does. */
    private static void answer(Activity a, int result) {
        // Robolectric records requestPermissions as a started intent with
        // ACTION_REQUEST_PERMISSIONS. The reply must echo the requested names and give one result
        // per name, here the single CALL_PHONE result.
        Intent ask = Harness.nextIntent();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, names);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void actionLinksOfTheResumePage() throws Exception {
        Harness.login("democom", "123456");
        JobDetailsActivity a = open(RESUME, "1", "resume");
        shadowOf(web(a)).pushEntryToHistory(H5 + RESUME + "1"); // the WebView's history, as a real page load keeps it
        // The action links come from the resume page that democom's cookies fetch, so they match
        // what this screen would show.
        Map<String, String> act = actions(page(H5 + RESUME + "1", null));

        // The call link is claimed by the client. A denied permission starts nothing, while a
        // granted one starts ACTION_CALL with the page's number.
        assertTrue(go(a, act.get("call")));
        answer(a, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(app).getNextStartedActivity());
        go(a, act.get("call"));
        answer(a, PackageManager.PERMISSION_GRANTED);
        Intent call = Harness.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        // im opens the chat with the uid and nickname taken from the link. setmeal_add, history
        // and service_pay each open their own screen, and service_pay passes the order id along.
        go(a, act.get("im"));
        Intent im = Harness.nextIntent();
        assertEquals(ChatActivity.class.getName(), im.getComponent().getClassName());
        assertEquals("1", im.getStringExtra("uid"));
        assertEquals("张三", im.getStringExtra("nickname"));
        go(a, act.get("setmeal_add"));
        assertEquals(SetMealTwoActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        go(a, act.get("history"));
        assertEquals(MainActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        go(a, act.get("service_pay"));
        Intent pay = Harness.nextIntent();
        assertEquals(PerOdDetailActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("id"));

        // An ordinary backend URL is loaded in the same WebView with the source header again. A
        // URL outside the backend is handed to the system as ACTION_VIEW instead.
        go(a, H5 + COM + "1");
        assertEquals(H5 + COM + "1", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("App", shadowOf(web(a)).getLastAdditionalHttpHeaders().get("74cmsSource"));
        // Adds a second history entry so the WebView can go back once.
        shadowOf(web(a)).pushEntryToHistory(H5 + COM + "1");
        go(a, "https://example.org/x");
        Intent out = Harness.nextIntent();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/x", out.getDataString());

        // go_top_page steps back in WebView history while an earlier entry exists, which returns
        // to the resume page. With only one entry left, it finishes the activity.
        go(a, act.get("go_top_page"));
        assertEquals(H5 + RESUME + "1", web(a).getUrl());
        assertFalse(a.isFinishing());
        go(a, act.get("go_top_page"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void switchUtypeFlipsTheStoredUserAndBackRestartsMain() throws Exception {
        Harness.login("democom", "123456");
        JobDetailsActivity a = open(RESUME, "1", "resume");
        // democom starts with utype "1", and each switch_utype link toggles it, to "2" and then
        // back. The app stores the new auth cookie and copies it into the WebView cookies.
        String switchUtype = actions(page(H5 + RESUME + "1", null)).get("switch_utype");
        go(a, switchUtype);
        Harness.waitFor(() -> "切换成功".equals(Harness.toast()));
        assertEquals("2", DBHelper.getInstance().getLuser().getUtype());
        assertEquals("luanjob_auth", DBHelper.getInstance().getAppCookies().get(0).getName());
        assertTrue(CookieManager.getInstance().getCookie(H5 + RESUME + "1").contains("luanjob_auth="));
        // Clears the first success toast so the second wait cannot be satisfied by it.
        ShadowToast.reset();
        go(a, switchUtype);
        Harness.waitFor(() -> "切换成功".equals(Harness.toast()));
        assertEquals("1", DBHelper.getInstance().getLuser().getUtype());
        // After a switch, going back restarts MainActivity and finishes this screen. The final
        // page fetch uses the stored cookies and confirms that the backend session agrees on utype
        // "1".
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(page(H5 + "index.php?m=appapi&c=members&a=member_info", null).contains("\"utype\":\"1\""));
    }

    @Test
    public void webScreensLoadTheirPagesWithTheCookies() throws Exception {
        // login returns the MainActivity, whose MyApp holds the token and access_token that the
        // chat URL needs.
        MyApp my = (MyApp) Harness.login("democom", "123456").getApplication();
        Activity chat = Harness.start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("uid", "1")
                .putExtra("nickname", "张三").putExtra("token", my.getToken()).putExtra("access_token", my.getAccess_token()));
        String url = shadowOf(web(chat)).getLastLoadedUrl();
        // The chat URL is the im path followed by the uid, token and access_token extras in that
        // order. The nickname extra becomes the title.
        assertEquals(H5 + "index.php?m=appapi&c=im&a=chat&uid=1&token=" + my.getToken() + "&access_token=" + my.getAccess_token(), url);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("luanjob_auth="));
        assertEquals("张三", ((TextView) chat.findViewById(R.id.tv_domy)).getText().toString());

        Activity meal = Harness.start(SetMealTwoActivity.class);
        assertEquals("套餐升级", ((TextView) meal.findViewById(R.id.tv_domy)).getText().toString());
        // Posts the set-meal form with an item and a payment type, then hands the resulting
        // service_pay link to the set-meal screen's client, which opens the order detail.
        go(meal, actions(page(shadowOf(web(meal)).getLastLoadedUrl(), "item_id=3&payment=wxpay")).get("service_pay"));
        Intent order = Harness.nextIntent();
        assertEquals(PerOdDetailActivity.class.getName(), order.getComponent().getClassName());
        Activity pkg = Harness.start(ResumePkgActivity.class, new Intent(app, ResumePkgActivity.class)
                .putExtra("title", "职位置顶").putExtra("type", "jobs_stick").putExtra("click_id", "1"));
        url = shadowOf(web(pkg)).getLastLoadedUrl();
        // The type extra goes through unchanged, and click_id is sent as jobs_id. ExplainActivity
        // needs no extras for its fixed page.
        assertEquals(H5 + "index.php?m=appapi&c=CompanyService&a=increment_add&type=jobs_stick&jobs_id=1", url);
        assertEquals(H5 + "index.php?m=appapi&c=CompanyService&a=setmeal_explain", shadowOf(web(Harness.start(ExplainActivity.class))).getLastLoadedUrl());
    }
}
