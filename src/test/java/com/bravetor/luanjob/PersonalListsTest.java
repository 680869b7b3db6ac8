/*
 * Exercises the personal member's four list tabs on MainActivity against the Harness backend:
 * favourite jobs, followed companies, browsed jobs and who viewed me. setUp logs in as demo and
 * drops the in-memory cookies, then tab() clicks a tab button and finds that tab fragment's list.
 * The row, delete and scroll helpers drive the MyListViewUtils list, and ids() reads the backend's
 * own list afterwards to prove that a delete reached the server. The paging tests first create
 * extra records through the backend's pages, then scroll to the end to load the next page.
 */
package com.bravetor.luanjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.UI.MyListViewUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

/** Issue 5: a personal member's favourite jobs, followed companies, browsed jobs and who viewed me. */
@RunWith(RobolectricTestRunner.class)
public class PersonalListsTest {
    /**
     * Base URL of the member's list actions; ids() appends the action, for example LIST +
     * "focus_company".
     */
    static final String LIST = DetailTest.H5 + "index.php?m=appapi&c=personal&a=";
    private MainActivity main;

    @Before
    public void setUp() {
        Harness.server();
        main = Harness.login("demo", "123456");
        DbCookieStore.INSTANCE.removeAll(); // as after the app starts again: only the stored cookies go out
    }

    /** Opens a tab (2 收藏, 3 关注, 4 浏览, 5 谁看过我) and waits for its first page. */
    private MyListViewUtils tab(int id, int rows) {
        Harness.click(main.findViewById(id));
        // The tab buttons' view ids are 2 to 5 and their fragments are tagged one lower, so tab 2
        // finds "tab1"; both must keep that offset.
        MyListViewUtils lv = main.getSupportFragmentManager().findFragmentByTag("tab" + (id - 1)).getView().findViewById(R.id.ls_collect);
        waitRows(lv, rows);
        return lv;
    }

    private static void waitRows(ListView lv, int n) {
        // getCount includes the loading footer, so footers are subtracted before comparing with
        // the expected rows.
        Harness.waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == n);
        Harness.settle();
    }

    private static String row(ListView lv, int i) {
        return Harness.texts(lv.getAdapter().getView(i, null, lv));
    }

    /** Long-presses a row and confirms the delete dialog; waits for the backend's answer. */
    private static void delete(ListView lv, int i) {
        // The long-click listener is called directly with a null view; position and id are both i.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要删除这项吗", shadowOf(d).getMessage().toString());
        // Clearing earlier toasts makes the wait below see this delete's answer rather than an
        // older toast.
        ShadowToast.reset();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> "删除成功".equals(Harness.toast()));
    }

    /** The entries the backend still lists for the member. */
    private static String ids(String action, String key) throws Exception {
        StringBuilder s = new StringBuilder();
        // Parses data.list from the backend's JSON and joins each entry's key with a trailing
        // comma, so two entries give "2,3," and an empty list gives "".
        for (Object o : JSON.parseObject(DetailTest.page(LIST + action, null)).getJSONObject("data").getJSONArray("list")) {
            s.append(((JSONObject) o).getString(key)).append(',');
        }
        return s.toString();
    }

    private static void scrollToEnd(MyListViewUtils lv) {
        // Selects the last row, lets the main looper lay out, then reports the scroll coming to
        // rest; the tests rely on this to load the next page.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void favouriteJobsOpenJobAndChatAndDelete() throws Exception {
        MyListViewUtils lv = tab(2, 3);
        String first = row(lv, 0);
        // Row 0 is checked by both ends because the text in between is not fixed.
        assertTrue(first, first.startsWith("Android开发工程师\n") && first.endsWith("六安智联科技有限公司\n沟通\n"));
        lv.performItemClick(null, 0, 0);
        Intent job = Harness.nextIntent();
        // A job row opens the detail with the job_show URL prefix and the job id as separate
        // extras.
        assertEquals("index.php?m=appapi&c=jobs&a=job_show&id=", job.getStringExtra("second_url"));
        assertEquals("2", job.getStringExtra("id"));
        // The communicate button inside a freshly built row view opens a chat with that job's
        // company.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.communicate).performClick();
        Intent chat = Harness.nextIntent();
        assertEquals("com.bravetor.luanjob.activity.ChatActivity", chat.getComponent().getClassName());
        assertEquals("3", chat.getStringExtra("uid"));
        assertEquals("皖西餐饮管理有限公司", chat.getStringExtra("nickname"));

        delete(lv, 0);
        assertEquals(2, lv.getCount());
        // After deleting row 0, two rows remain and the backend still lists did values 2 and 3.
        assertEquals("2,3,", ids("jobs_favorites", "did"));
    }

    @Test
    public void favouriteJobsPage() throws Exception {
        // Ten more favourites on top of the three seeded ones make 13, so the first page shows 10
        // and one more page loads the last 3.
        for (String id : "1,3,4,5,7,8,9,10,11,14".split(",")) {
            DetailTest.page(DetailTest.H5 + "index.php?m=appapi&c=AjaxPersonal&a=jobs_favorites&jid=" + id, null);
        }
        MyListViewUtils lv = tab(2, 10);
        scrollToEnd(lv);
        waitRows(lv, 13);
    }

    @Test
    public void followedCompaniesOpenCompanyAndDelete() throws Exception {
        MyListViewUtils lv = tab(3, 2);
        assertTrue(row(lv, 0).startsWith("六安智联科技有限公司\n金安区梅山南路88号\n50-99人  | 民营  | "));
        lv.performItemClick(null, 1, 1);
        Intent com = Harness.nextIntent();
        assertEquals("index.php?m=appapi&c=jobs&a=com_show&id=", com.getStringExtra("second_url"));
        assertEquals("2", com.getStringExtra("id"));
        assertEquals("company", com.getStringExtra("it_type"));

        delete(lv, 1);
        assertEquals(1, lv.getCount());
        // Deleting row 1 leaves only the company with id 1 on the backend.
        assertEquals("1,", ids("focus_company", "id"));
    }

    @Test
    public void browsedJobsPageUntilFullAndAGoneJobIsAPlaceholderThatDeletes() throws Exception {
        // With ten more browses plus the earlier ones there are 13 rows, so the second page holds
        // 3.
        for (int id = 4; id <= 13; id++) { // the backend records each job the member opens
            DetailTest.page(DetailTest.H5 + DetailTest.JOB + id, null);
        }
        MyListViewUtils lv = tab(4, 10);
        scrollToEnd(lv);
        waitRows(lv, 13);
        // A job that no longer exists shows only a placeholder text, here in the last row.
        assertEquals("该职位不存在或已删除\n", row(lv, 12));
        assertTrue(row(lv, 11).startsWith("前端开发工程师\n六安智联科技有限公司  "));
        scrollToEnd(lv);
        // Scrolling again after the last page waits two seconds of looper time for the
        // no-more-data toast, and the row count stays at 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", Harness.toast());
        assertEquals(13, lv.getCount() - lv.getFooterViewsCount());

        lv.performItemClick(null, 11, 11);
        assertEquals("3", Harness.nextIntent().getStringExtra("id"));
        lv.performItemClick(null, 12, 12);
        Harness.settle();
        // Tapping the placeholder row starts no screen.
        assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());

        delete(lv, 12);
        assertEquals(12, lv.getCount() - lv.getFooterViewsCount());
        // After the delete 12 entries remain, and with 10 per backend page, page 2 holds ids 1 and
        // 2.
        assertEquals("1,2,", ids("attention_jobs&page=2", "id"));
    }

    @Test
    public void whoViewedMeOpensCompanyAndBothRowKindsDelete() throws Exception {
        MyListViewUtils lv = tab(5, 3);
        assertTrue(row(lv, 0).startsWith("六安智联科技有限公司\n查看时间："));
        assertEquals("该职位不存在或已删除\n", row(lv, 2));
        lv.performItemClick(null, 0, 0);
        Intent com = Harness.nextIntent();
        assertEquals("1", com.getStringExtra("id"));
        assertEquals("company", com.getStringExtra("it_type"));

        delete(lv, 0);
        // After the first delete, the former placeholder row has moved to index 1, so both row
        // kinds get deleted.
        delete(lv, 1);
        assertEquals(1, lv.getCount());
        assertEquals("2,", ids("attention_me", "id"));
    }
}
