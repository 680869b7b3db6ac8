/*
 * Tests the company job-fair list, the booking list and the privacy page against the seeded
 * backend. fairs() logs in as the company member, opens the 招聘会 entry and returns the fair screen.
 * row() renders one list row and flattens its visible texts through Harness.texts, so rows can be
 * matched as strings. scrollToEnd imitates a fling that stops on the last row, which is how the
 * list asks for its next page or reports that none is left.
 */
package com.bravetor.luanjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.activity.SecondJobFairActivity;
import com.bravetor.luanjob.activity.SimWebActivity;
import com.bravetor.luanjob.activity.TestWebActivity;
import com.bravetor.luanjob.beans.Category;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: job fairs, booth bookings and the privacy policy page. */
@RunWith(RobolectricTestRunner.class)
public class JobFairTest {
    @Before
    public void setUp() {
        Harness.server();
    }

    /** Opens 招聘会 from the company's 我的 tab. */
    private static SecondJobFairActivity fairs() {
        MainActivity main = Harness.login("democom", "123456");
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(2);
        Harness.waitFor(() -> main.findViewById(R.id.lv_my) != null);
        ListView my = main.findViewById(R.id.lv_my);
        // Compares each row's Category id with the label, and clicks every row that matches.
        for (int i = 0; i < my.getCount(); i++) {
            if ("招聘会".equals(((Category) my.getItemAtPosition(i)).getId())) {
                my.performItemClick(null, i, i);
            }
        }
        return (SecondJobFairActivity) Harness.next();
    }

    private static String row(ListView list, int i) {
        // Passing null as the convertView makes the adapter build a fresh row, independent of what
        // is on screen.
        return Harness.texts(list.getAdapter().getView(i, null, list));
    }

    /** Scrolls to the last row and lets the list ask for more, as a person's fling would. */
    private static void scrollToEnd(MyListViewUtils list) {
        // settle lets the selection lay out and scroll before the idle state is reported to the
        // list's scroll listener.
        list.setSelection(list.getCount() - 1);
        Harness.settle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void fairsListPagesUntilFullAndARowOpensItsPage() {
        SecondJobFairActivity a = fairs();
        MyListViewUtils list = a.findViewById(R.id.ls_collect);
        // The first page holds ten fairs, and the first tab is the selected one.
        Harness.waitFor(() -> list.getCount() == 10);
        assertTrue(a.findViewById(R.id.tv_collect).isSelected());
        String first = row(list, 0);
        // Times are matched by pattern as two "yyyy-MM-dd HH:mm" stamps, so the check does not
        // depend on the seeded dates.
        assertTrue(first, first.matches("六安市春季综合人才招聘会\n地址：六安人力资源市场一楼\n"
                + "时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n可预订\n"));
        assertTrue(row(list, 7).endsWith("已结束\n"));

        scrollToEnd(list);
        // The second page adds two rows, for twelve in all. A short page leaves no footer.
        Harness.waitFor(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);
        assertTrue(row(list, 11).startsWith("秋季综合人才招聘会\n"));
        scrollToEnd(list);
        // Advancing the clock two seconds runs delayed posts, including the no-more-data toast,
        // and the count must stay at twelve.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", Harness.toast());
        assertEquals(12, list.getCount());

        // The position passed is the row index, and row 1 opens the page for fair id 2.
        list.performItemClick(null, 1, 1);
        Intent page = Harness.nextIntent();
        assertEquals(SimWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8765/index.php?m=appapi&c=Jobfair&a=show&id=2", page.getStringExtra("weburl"));
    }

    @Test
    public void bookingsShowEachAuditStateAndOpenTheFairPage() {
        SecondJobFairActivity a = fairs();
        Harness.click(a.findViewById(R.id.tv_concern));
        // Switches to the bookings tab, which replaces the list, so the wait looks the view up
        // again until three bookings are shown.
        Harness.waitFor(() -> a.findViewById(R.id.ls_collect) != null && ((ListView) a.findViewById(R.id.ls_collect)).getCount() == 3);
        MyListViewUtils list = a.findViewById(R.id.ls_collect);
        assertTrue(a.findViewById(R.id.tv_concern).isSelected());
        assertTrue(row(list, 0).matches("金安区IT专场招聘会\n等待审核\n展位号：B06\n预定时间：\\d{4}-\\d\\d-\\d\\d\n"));
        assertTrue(row(list, 1).startsWith("裕安区服务业专场\n审核未通过\n展位号：C12\n"));
        assertTrue(row(list, 2).startsWith("六安市春季综合人才招聘会\n成功预定\n展位号：A01\n"));

        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", Harness.toast());

        // Row 2 is the booking for fair 1, and its page URL carries the fair's id rather than the
        // booking's.
        list.performItemClick(null, 2, 2);
        Intent page = Harness.nextIntent();
        assertEquals("http://localhost:8765/index.php?m=appapi&c=Jobfair&a=show&id=1", page.getStringExtra("weburl"));
        // SimWebActivity loads its weburl extra unchanged.
        SimWebActivity web = Harness.start(SimWebActivity.class, page);
        assertEquals(page.getStringExtra("weburl"), shadowOf((WebView) web.findViewById(R.id.wv_job_details)).getLastLoadedUrl());
    }

    @Test
    public void privacyPageShowsTheAssetAndItsTitle() throws Exception {
        TestWebActivity a = Harness.start(TestWebActivity.class);
        WebView web = a.findViewById(R.id.wv_job_details);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = a.getAssets().open("privacy_policy.html")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // asset as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher title = Pattern.compile("<title>(.+)</title>").matcher(html);
        assertTrue(title.find());
        // The chrome client is called by hand with the asset's own title, and the screen must copy
        // it into its header text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        assertEquals("隐私政策", ((TextView) a.findViewById(R.id.tv_domy)).getText().toString());
    }
}
