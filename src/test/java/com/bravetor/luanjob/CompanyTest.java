/*
 * Robolectric tests for the company side. Each test logs in against the local server, opens an
 * entry from the 我的 tab, and drives job management, the job editor WebView, certification, the set
 * meal or interview invitations. Loads finish asynchronously, so helpers wait for list counts, new
 * toasts and popups instead of sleeping. http repeats a WebView page's request using the cookies
 * stored in DBHelper. Harness.server() is called again before a second account logs in within the
 * same test.
 */
package com.bravetor.luanjob;

import static com.bravetor.luanjob.Harness.click;
import static com.bravetor.luanjob.Harness.next;
import static com.bravetor.luanjob.Harness.texts;
import static com.bravetor.luanjob.Harness.toast;
import static com.bravetor.luanjob.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bravetor.luanjob.activity.ExplainActivity;
import com.bravetor.luanjob.activity.ManagerActivity;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.MgList;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

/** Issue 7: the company's job management, job form, certification, set meal and interviews. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    /**
     * Base URL of the local test server, and the path the job form posts to.
     */
    static final String H5 = "http://localhost:8765/", SAVE = "index.php?m=appapi&c=company&a=jobs_save";

    @Before
    public void setUp() {
        Harness.server();
    }

    /** Logs in, taps 我的 and then the named entry; returns the screen it opens. */
    static Activity entry(String user, String name) {
        // Logs in with the shared test password.
        return entry(Harness.login(user, "123456"), name);
    }

    static Activity entry(MainActivity main, String name) {
        RadioGroup tabs = main.findViewById(R.id.rg_tab);
        // The last tab is 我的; its list exists only after the tab is shown, hence the wait.
        click(tabs.getChildAt(tabs.getChildCount() - 1));
        waitFor(() -> main.findViewById(R.id.lv_my) != null);
        ListView lv = main.findViewById(R.id.lv_my);
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows are matched on the Category id, which is compared with the entry's label.
            if (name.equals(((Category) lv.getItemAtPosition(i)).getId())) {
                lv.performItemClick(null, i, i);
            }
        }
        // 面试邀请 shows a dialog rather than starting an activity, so there is nothing to return.
        return name.equals("面试邀请") ? null : next();
    }

    static ListView rows(Activity m, int n) {
        ListView ls = m.findViewById(R.id.ls_manager);
        // Blocks until the list holds exactly n rows, so callers can wait for a reload or a new
        // page to land.
        waitFor(() -> ls.getCount() == n);
        return ls;
    }

    static String job(ListView ls, int row) {
        return ((MgList) ls.getItemAtPosition(row)).getJobs_name();
    }

    static View row(ListView ls, int row, int button) {
        // Builds that row's view through the adapter and returns one of its buttons, so the row
        // need not be on screen.
        return ls.getAdapter().getView(row, null, ls).findViewById(button);
    }

    static String toastAfter(Runnable action) {
        // Counting toasts first makes the wait end only on a new toast, not on an older one with
        // the same text.
        int n = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        return toast();
    }

    static <T extends View> T popup(int id) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits until the latest popup window exists and is showing, then searches its content
        // view.
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        return app.getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** 0 关闭, 1 删除, 2 恢复 */
    static String menu(ListView ls, int row, int choice) {
        click(row(ls, row, R.id.more));
        ListView lv = popup(R.id.pup_list);
        // The popup must list 关闭, 删除, 恢复 in that order before choice is used as a position.
        assertEquals("关闭删除恢复", "" + lv.getItemAtPosition(0) + lv.getItemAtPosition(1) + lv.getItemAtPosition(2));
        return toastAfter(() -> lv.performItemClick(null, choice, choice));
    }

    static String extras(Activity a) {
        Intent i = a.getIntent();
        // For a 智能刷新 purchase on job 4, 测试工程师, this yields 智能刷新auto_refresh_jobs4测试工程师.
        return i.getStringExtra("title") + i.getStringExtra("type") + i.getStringExtra("click_id") + i.getStringExtra("click_name");
    }

    static String url(Activity a, int webView) {
        // Last URL that the shadowed WebView loaded.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /** As the WebView page asks, with the stored cookies; body null = GET. */
    static String http(String path, String body) throws Exception {
        // Each stored TUser becomes a Cookie header name=role, the same pairs WebCookieUtil gives
        // the WebView.
        HttpURLConnection c = (HttpURLConnection) new URL(H5 + path).openConnection();
        for (TUser t : DBHelper.getInstance().getAppCookies()) {
            c.addRequestProperty("Cookie", t.getName() + "=" + t.getRole());
        }
        if (body != null) {
            // Setting output turns the request into a POST, so even an empty body "" is posted.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void jobListTabsAndPaging() {
        ManagerActivity m = (ManagerActivity) entry("democom", "职位管理");
        ListView ls = rows(m, 10);
        DbCookieStore.INSTANCE.removeAll(); // as after the app starts again: only the stored cookies go out
        assertTrue(texts(ls.getAdapter().getView(0, null, ls)).startsWith("Java开发工程师\n8000以上\n金安区 | 1-3年 | 本科\n投递 \n12\n浏览 \n230\n"));
        // Pages load ten at a time: the second load brings the list to 12 rows, and a third finds
        // nothing and shows a toast.
        m.onLoad();
        rows(m, 12);
        m.onLoad();
        // The empty-page toast is read only after the main looper has run for two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("已经没有数据了", toast());
        // Tabs filter the list: weixianshide has one job, and fabuzhongde has ten on its first
        // page and an eleventh on the next.
        click(m.findViewById(R.id.weixianshide));
        assertEquals("数据分析师", job(rows(m, 1), 0));
        click(m.findViewById(R.id.fabuzhongde));
        rows(m, 10);
        m.onLoad();
        assertEquals("软件实习生", job(rows(m, 11), 10));
        assertEquals("刷新成功", toastAfter(() -> click(row(ls, 2, R.id.flush))));
        // A refresh reloads the list with the refreshed job first.
        waitFor(() -> ls.getCount() == 10 && "前端开发工程师".equals(job(ls, 0)));
    }

    @Test
    public void refreshMovesTheJobUpUntilTheDaysQuotaIsUsedThenOffersRefreshes() {
        Activity m = entry("democom", "职位管理");
        ListView ls = rows(m, 10);
        // Refreshing row 2 moves its job to the top.
        assertEquals("刷新成功", toastAfter(() -> click(row(ls, 2, R.id.flush))));
        waitFor(() -> ls.getCount() == 10 && "前端开发工程师".equals(job(ls, 0)));
        assertEquals("刷新成功", toastAfter(() -> click(row(ls, 1, R.id.flush))));
        rows(m, 10);
        // The third refresh of the day goes over the quota. The toast asks whether to buy more,
        // and a package page opens for that job.
        assertEquals("你今天刷新次数已用完，是否购买刷新次数？", toastAfter(() -> click(row(ls, 3, R.id.flush))));
        Activity pkg = next();
        assertEquals("智能刷新auto_refresh_jobs4测试工程师", extras(pkg));
        // The package page URL carries the purchase type and the job id.
        assertTrue(url(pkg, R.id.wv_job_details).endsWith("a=increment_add&type=auto_refresh_jobs&jobs_id=4"));
    }

    @Test
    public void editPageSavesThroughJAddAndItsLinkReturnsToManagement() throws Exception {
        click(row(rows(entry("democom", "职位管理"), 10), 0, R.id.update));
        Activity issue = next();
        WebView wv = issue.findViewById(R.id.wv_issue);
        // Editing row 0 opens the job form for id=1, and the login cookie must already be in the
        // WebView cookie store.
        assertEquals(H5 + "Appapi/company/jobs_edit?id=1", url(issue, R.id.wv_issue));
        assertTrue(CookieManager.getInstance().getCookie(H5).contains("luanjob_auth="));
        click(issue.findViewById(R.id.tv_save));
        // Saving runs the page's J_add function through a javascript: URL.
        waitFor(() -> "javascript:J_add()".equals(url(issue, R.id.wv_issue)));
        // What J_add posts; the saved page leads to the 74cms_imzwf jobs_manage link.
        String saved = http(SAVE, "id=1&jobs_name=" + URLEncoder.encode("高级Java工程师", "UTF-8"));
        // Extracts the href of the element with id go from the saved page and unescapes &amp;.
        String link = saved.replaceAll("(?s).*id=\"go\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        // The WebViewClient must take over that link, and the management list it opens shows the
        // renamed job first.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
        assertEquals("高级Java工程师", job(rows(next(), 10), 0));
        shadowOf(wv).pushEntryToHistory(H5 + "Appapi/company/jobs_edit?id=1");
        shadowOf(wv).pushEntryToHistory(H5 + SAVE);
        // With two history entries, the first back press goes back once in the WebView. The next
        // press shows the exit toast, and the one after that finishes the screen.
        issue.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        issue.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        issue.onBackPressed();
        assertTrue(issue.isFinishing());
    }

    @Test
    public void publishOnlyBelowTheLimitElseTheToastForAFreeOrAPayingMember() throws Exception {
        Activity m = entry("democom", "职位管理");
        rows(m, 10);
        click(m.findViewById(R.id.tv_publish));
        assertEquals(H5 + "Appapi/company/jobs_add", url(next(), R.id.wv_issue));
        // A job is added directly through the save endpoint, and the quanbuzhiwei tab shows it
        // first after reloading.
        assertTrue(http(SAVE, "jobs_name=new").contains("jobs_manage"));
        click(m.findViewById(R.id.quanbuzhiwei));
        assertEquals("new", job(rows(m, 10), 0));

        // Started as from the 我的 tab with is_free "0" and upper_limit "false", so publishing is
        // refused with the paying-member message.
        Activity paying = Harness.start(ManagerActivity.class, new Intent(m, ManagerActivity.class)
                .putExtra("fromMyFragment", true).putExtra("is_free", "0").putExtra("upper_limit", "false"));
        click(paying.findViewById(R.id.tv_publish));
        assertEquals("当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！", toast());

        Harness.server();
        Activity free = entry("freecom", "职位管理");
        click(free.findViewById(R.id.tv_publish));
        assertEquals("您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!", toast());
        // The free member's refusal starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void myTabHandsOnTheLimitAsItIsNowAfterAJobIsClosed() {
        MainActivity main = Harness.login("freecom", "123456");
        Activity m = entry(main, "职位管理");
        // freecom has two jobs, and closing one frees a slot.
        assertEquals("关闭成功", menu(rows(m, 2), 0, 0));
        Harness.back(m, main);
        Harness.settle();
        // Reopening from 我的 passes on the current limit, so publishing now opens the add form.
        click(entry(main, "职位管理").findViewById(R.id.tv_publish));
        assertEquals(H5 + "Appapi/company/jobs_add", url(next(), R.id.wv_issue));
    }

    @Test
    public void promoteShowsTheChoicesAndOpensThePurchasePageForTheJob() throws Exception {
        click(row(rows(entry("democom", "职位管理"), 10), 0, R.id.popularize));
        ListView lv = popup(R.id.pup_list);
        // Row 1 of the promotion popup is 紧急招聘 at ￥5, and choosing it opens the package page for
        // job 1.
        assertEquals("紧急招聘    ￥5", lv.getItemAtPosition(1));
        lv.performItemClick(null, 1, 1);
        Activity pkg = next();
        assertEquals("紧急招聘jobs_emergency1Java开发工程师", extras(pkg));
    }

    @Test
    public void moreMenuClosesRestoresAndDeletesThenReloads() {
        ManagerActivity m = (ManagerActivity) entry("democom", "职位管理");
        ListView ls = rows(m, 10);
        DbCookieStore.INSTANCE.removeAll(); // as after the app starts again
        assertEquals("关闭成功", menu(ls, 0, 0));
        rows(m, 10);
        click(m.findViewById(R.id.weixianshide));
        assertEquals("Java开发工程师", job(rows(m, 2), 0));
        assertEquals("恢复成功", menu(ls, 0, 2));
        assertEquals("数据分析师", job(rows(m, 1), 0));
        click(m.findViewById(R.id.quanbuzhiwei));
        assertEquals("Java开发工程师", job(rows(m, 10), 0));
        assertEquals("删除成功", menu(ls, 0, 1));
        assertEquals("Android开发工程师", job(rows(m, 10), 0));
        m.onLoad();
        rows(m, 11);
    }

    static String auth(Activity a) {
        // Text of the whole screen without its 企业认证 title.
        return texts(a.findViewById(R.id.business_name).getRootView()).replaceFirst("^企业认证\n", "");
    }

    @Test
    public void certificationShowsTheImageOrTheReasonAndAnUploadIsApproved() throws Exception {
        Activity ok = entry("democom", "企业认证");
        assertEquals("六安智联科技有限公司\n认证成功\n重新认证\n", auth(ok));
        waitFor(() -> ((ImageView) ok.findViewById(R.id.jipin)).getDrawable() != null);

        Harness.server();
        Activity a = entry("freecom", "企业认证");
        // freecom starts out rejected, with the rejection reason shown.
        waitFor(() -> auth(a).equals("叶集制造厂\n认证未通过\n原因：营业执照不清晰\n重新上传\n"));
        click(a.findViewById(R.id.reset_sure));
        // Pressing reset_sure returns to the upload prompt.
        assertEquals("叶集制造厂\n您的企业尚未认证，请上传营业执照\n点击从相册选择图片\n", auth(a));
        click(a.findViewById(R.id.upload));
        File png = new File(a.getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes an image file to the cache directory, whose file Uri is then returned as the
            // gallery pick result.
            out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        }
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> ((ImageView) a.findViewById(R.id.jipin)).getDrawable() != null);
        assertEquals("叶集制造厂\n认证成功\n重新认证\n", auth(a));
        String state = http("index.php?m=appapi&c=company&a=com_auth", "");
        // The server must now record audit "2" and a certificate image under data/upload/cert_4_.
        assertTrue(state, state.contains("\"audit\":\"2\"") && state.contains("\"certificate_img\":\"" + H5 + "data/upload/cert_4_"));
    }

    @Test
    public void setMealShowsWhatIsLeftAndItsPopupExplainsOrReloads() throws Exception {
        Activity meal = entry("democom", "套餐明细");
        View page = meal.findViewById(R.id.vpager_one);
        waitFor(() -> texts(page).contains("￥"));
        // The day count may read 299 or 300, so the match accepts both.
        assertTrue(texts(page), texts(page).matches("VIP会员\n剩(299|300)天\n剩余可发布职位\n9\n剩余可下载简历\n100\n剩余积分\n500\n"
                + "剩余短信条数\n50\n模板折扣\n8折\n套餐金额\n￥1980\n"));
        assertTrue(texts(meal.getWindow().getDecorView()).contains("六安智联科技有限公司\n我的套餐：VIP会员\n"));
        click(meal.findViewById(R.id.tv_more));
        click(popup(R.id.btn_xixi));
        // btn_xixi opens ExplainActivity.
        assertEquals(ExplainActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        // Closing job 1 on the server frees a publishing slot, so after btn_hehe reloads the page
        // the count rises from 9 to 10.
        http("index.php?m=appapi&c=company&a=jobs_close&id=1", null);
        click(meal.findViewById(R.id.tv_more));
        click(popup(R.id.btn_hehe));
        waitFor(() -> texts(page).contains("剩余可发布职位\n10\n"));
    }

    static Activity interview(AlertDialog old, String first) {
        // Waits for a dialog other than old, so a list left over from an earlier login is not read
        // again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(list.getItems()[0].toString().startsWith(first));
        list.clickOnItem(0);
        Activity a = next();
        // The detail screen is ready once 联系电话 is shown.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("联系电话"));
        return a;
    }

    @Test
    public void interviewListOpensAPersonalOrACompanyInterview() {
        entry("demo", "面试邀请");
        Activity per = interview(null, "店长  皖西餐饮管理有限公司  ");
        // A personal interview opens with fromPer true.
        assertTrue(per.getIntent().getBooleanExtra("fromPer", false));
        // Date-times are replaced with T so the expected text does not depend on the day.
        assertEquals("面试详情\n面试人：\n张三\n面试职位\n店长\n面试日期\nT\n面试地点\n裕安区解放路12号\n联系人\n李主管\n联系电话\n05643325678\n备注\n请准时到达\n",
                texts(per.getWindow().getDecorView()).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "T"));

        // Kept so the company's list can be told apart from the personal one.
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        Harness.server();
        entry("democom", "面试邀请");
        // A company interview opens with fromPer false.
        assertFalse(interview(old, "销售代表  李娜  ").getIntent().getBooleanExtra("fromPer", true));
    }
}
