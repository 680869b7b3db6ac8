/*
 * Tests the job and resume lists, in the first tab of MainActivity and in PositionActivity and
 * ResumeActivity, all of which keep their list under R.id.mlv_position. names() joins the
 * adapter's Position or Resume items into a comma list, and waiting, counting and asserting all go
 * through it. The filter helpers open popups, either dropdown menus with R.id.lv_select or grid
 * popups with R.id.ll_grids, and choose options by Category name. page_param shows the active
 * filters as JSON. Logging in as demo gives job lists and democom gives resume lists, which
 * decides what the shared helpers find.
 */
package com.bravetor.luanjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.activity.ChatActivity;
import com.bravetor.luanjob.activity.PositionActivity;
import com.bravetor.luanjob.activity.ResumeActivity;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.Position;
import com.bravetor.luanjob.beans.Resume;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: the job lists (PositionFragment, PositionActivity) and the resume lists (ResumeFragment, ResumeActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest {
    @Before
    public void setUp() {
        Harness.server();
    }

    static View firstTab(String user, int rows) {
        MainActivity main = Harness.login(user, "123456");
        // The list appears only after login, once the first tab's fragment has been added.
        Harness.waitFor(() -> main.findViewById(R.id.mlv_position) != null);
        return waitRows(main.getWindow().getDecorView(), rows);
    }

    /** Opened with a key, it waits for the key's first result. */
    static View screen(Class<? extends android.app.Activity> cls, String key, String first) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (key == null) {
            // Without a key the screen loads its first page of 10 rows.
            return waitRows(Harness.start(cls, in).getWindow().getDecorView(), 10);
        }
        // With a key the screen searches at once; the asserted et_key text shows the key was taken
        // over into the search box.
        in.putExtra("fromStartFragment", true).putExtra("fromStartFragment2", true).putExtra("key", key);
        View root = Harness.start(cls, in).getWindow().getDecorView();
        Harness.waitFor(() -> names(root).startsWith(first));
        Harness.settle();
        assertEquals(key, text(root, R.id.et_key));
        return root;
    }

    static View waitRows(View root, int n) {
        // split(",", -1) keeps the trailing empty piece, so "a,b," gives 3 pieces for 2 rows and
        // an empty list gives 1 piece for 0 rows.
        Harness.waitFor(() -> names(root).split(",", -1).length == n + 1);
        Harness.settle();
        return root;
    }

    static String names(View root) {
        StringBuilder sb = new StringBuilder();
        ListView lv = root.findViewById(R.id.mlv_position);
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            // Header and footer positions return no item and are skipped; any item that is not a
            // Position is cast to Resume.
            if (o != null) {
                sb.append(o instanceof Position ? ((Position) o).getJobs_name() : ((Resume) o).getFullname_()).append(',');
            }
        }
        return sb.toString();
    }

    /** Scrolls to the last row and comes to rest there. */
    static void scrollToEnd(View root) {
        MyListViewUtils lv = root.findViewById(R.id.mlv_position);
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static PopupWindow tab(View root, int id) {
        Harness.click(root.findViewById(id));
        // The popup the click showed is the application's latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ListView menu(View root, int id) {
        return tab(root, id).getContentView().findViewById(R.id.lv_select);
    }

    static void press(PopupWindow pw, int id) {
        pw.getContentView().findViewById(id).performClick();
    }

    static AdapterView<?> grid(PopupWindow pw, int group) {
        // Grids sit at odd child indexes of ll_grids: group 0 at 1, group 1 at 3 and group 2 at 5.
        return (AdapterView<?>) ((ViewGroup) pw.getContentView().findViewById(R.id.ll_grids)).getChildAt(group * 2 + 1);
    }

    static boolean selected(PopupWindow pw, int group, int i) {
        // A freshly built row view carries the adapter's current selected state.
        return grid(pw, group).getAdapter().getView(i, null, grid(pw, group)).isSelected();
    }

    static void choose(AdapterView<?> v, String label) {
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            if (label.equals(((Category) v.getAdapter().getItem(i)).getName())) {
                // A real row view is passed, so the click listener gets a view and not null.
                v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
                return;
            }
        }
        // Fails the test when no option carries that name.
        throw new AssertionError("no option " + label);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void search(View root, String key) {
        EditText et = root.findViewById(R.id.et_key);
        et.setText(key);
        // Triggers the search as the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static Intent clickRowAndChat(View root, int row) {
        ListView lv = root.findViewById(R.id.mlv_position);
        lv.performItemClick(null, row, row);
        // The detail intent is taken before the communicate button is pressed, so the caller can
        // then read the chat intent or the refusal toast.
        Intent detail = Harness.nextIntent();
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.communicate).performClick();
        return detail;
    }

    @Test
    public void pagesUntilFullAndRowsOpenDetailAndChat() {
        View root = firstTab("demo", 10);
        MyListViewUtils lv = root.findViewById(R.id.mlv_position);
        scrollToEnd(root);
        // Scrolling to the end of 10 rows loads a second page of 6.
        waitRows(root, 16);
        scrollToEnd(root);
        // At the end, the footer shows while the next page is requested.
        assertEquals(1, lv.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", Harness.toast());
        // After two seconds of looper time the no-more-data toast appears and the footer is
        // removed.
        assertEquals(0, lv.getFooterViewsCount());

        Intent detail = clickRowAndChat(root, 0);
        assertEquals("index.php?m=appapi&c=jobs&a=job_show&id=", detail.getStringExtra("second_url"));
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("job", detail.getStringExtra("it_type"));
        Intent chat = Harness.nextIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Row 0 is job 1, and its communicate button opens a chat with uid 2.
        assertEquals("2", chat.getStringExtra("uid"));

        search(root, "六安"); // a keyword's next page, after the list above was paged
        waitRows(root, 10);
        scrollToEnd(root);
        waitRows(root, 11);
    }

    @Test
    public void keywordSearchReplacesTheList() {
        View tab = firstTab("demo", 10);
        search(tab, "工程师");
        // The tab's keyword search replaces the 10-row list with 5 matches.
        waitRows(tab, 5);
        View root = screen(PositionActivity.class, "店长", "店长,");
        assertEquals("店长,", names(root));
        search(root, "厨师");
        waitRows(root, 1);
        assertEquals("厨师,", names(root));
        search(root, "六安");
        waitRows(root, 10);
        scrollToEnd(root);
        waitRows(root, 11);
    }

    @Test
    public void dropdownFiltersAndPagingKeepsThem() {
        Harness.login("democom", "123456");
        View root = screen(PositionActivity.class, null, null);
        scrollToEnd(root);
        waitRows(root, 16);
        // The first dropdown filters by trade id 1, and the list starts again at 10 rows.
        choose(menu(root, R.id.country), "计算机/互联网");
        waitRows(root, 10);
        assertEquals("[{\"id\":\"1\",\"name\":\"trade\"}]", text(root, R.id.page_param));
        scrollToEnd(root);
        waitRows(root, 11);
        // Paging keeps the filter, and the 11th row is the filtered list's last job.
        assertTrue(names(root).endsWith(",软件实习生,"));
        clickRowAndChat(root, 0);
        // A company member tapping communicate on a job row is refused.
        assertEquals("请登录个人会员", Harness.toast());
    }

    @Test
    public void secondChoiceUnderTheSameNameReplacesTheFirst() {
        View root = firstTab("demo", 10);
        scrollToEnd(root);
        waitRows(root, 16);
        choose(menu(root, R.id.country), "计算机/互联网");
        waitRows(root, 10);
        scrollToEnd(root);
        waitRows(root, 11);
        choose(menu(root, R.id.nation), "8000以上");
        waitRows(root, 3);
        choose(menu(root, R.id.nation), "4000-6000");
        // A second wage choice replaces the first: 8000以上 gave 3 rows and 4000-6000 gives 2, while
        // page_param keeps only one wage entry, id 3.
        waitRows(root, 2);
        assertEquals("测试工程师,销售代表,", names(root));
        assertEquals("[{\"id\":\"1\",\"name\":\"trade\"},{\"id\":\"3\",\"name\":\"wage\"}]", text(root, R.id.page_param));
        // Clicking child 0 of the menu's parent removes the wage filter, restoring 10 rows and the
        // 薪资 label.
        Harness.click(((ViewGroup) menu(root, R.id.nation).getParent()).getChildAt(0));
        waitRows(root, 10);
        assertEquals("薪资", text(root, R.id.nation_text));
    }

    @Test
    public void districtFilters() {
        View root = screen(PositionActivity.class, null, null);
        // The menu under R.id.sex filters jobs by district and writes the choice into its label.
        choose(menu(root, R.id.sex), "裕安区");
        waitRows(root, 3);
        assertEquals("厨师,前端开发工程师,UI设计师,", names(root));
        assertEquals("裕安区", text(root, R.id.sex_text));
        choose(menu(root, R.id.sex), "不限");
        waitRows(root, 10);
        // Choosing 不限 restores 10 rows and the 地区 label.
        assertEquals("地区", text(root, R.id.sex_text));
    }

    @Test
    public void gridFiltersWithResetAndConfirmAndLeavingClearsIt() {
        View root = screen(PositionActivity.class, null, null);
        PopupWindow pw = tab(root, R.id.culture);
        choose(grid(pw, 0), "全职");
        choose(grid(pw, 1), "本科");
        press(pw, R.id.btn_sure);
        // The grid choices apply only when confirmed; full-time plus bachelor gives 3 jobs.
        waitRows(root, 3);
        assertEquals("Java开发工程师,Android开发工程师,产品经理,", names(root));
        pw = tab(root, R.id.culture);
        // Reopening the popup shows the confirmed choice still selected.
        assertTrue(selected(pw, 0, 0));
        press(pw, R.id.btn_reset);
        assertFalse(selected(pw, 0, 0));
        choose(grid(pw, 0), "兼职");
        press(pw, R.id.btn_sure);
        waitRows(root, 1);
        // After reset only the nature choice, id 2, remains in page_param.
        assertEquals("[{\"id\":\"2\",\"name\":\"nature\"}]", text(root, R.id.page_param));
        Harness.click(root.findViewById(R.id.tv_buleback));
        pw = tab(screen(PositionActivity.class, null, null), R.id.culture);
        // Leaving with the back button and opening a new screen starts the grid with nothing
        // selected.
        assertFalse(selected(pw, 0, 1));
    }

    private static View resumes(String user, String key, String first) {
        Harness.login(user, "123456");
        return screen(ResumeActivity.class, key, first);
    }

    @Test
    public void resumesPageUntilFullAndRowsOpenResumeAndChat() {
        View root = firstTab("democom", 10);
        scrollToEnd(root);
        waitRows(root, 12);
        scrollToEnd(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", Harness.toast());
        // Choosing 不限 reloads the first page, so paging works again after the no-more-data toast.
        choose(menu(root, R.id.sex), "不限");
        waitRows(root, 10);
        scrollToEnd(root);
        waitRows(root, 12);
        Intent detail = clickRowAndChat(root, 0);
        assertEquals("index.php?m=appapi&c=resume&a=show&id=", detail.getStringExtra("second_url"));
        // Row 0 is resume 4, and its chat uid is 104.
        assertEquals("4", detail.getStringExtra("id"));
        assertEquals("resume", detail.getStringExtra("it_type"));
        assertEquals("104", Harness.nextIntent().getStringExtra("uid"));
    }

    @Test
    public void resumeKeywordSearchAndPersonalMembersMayNotChat() {
        View tab = firstTab("democom", 10);
        search(tab, "工程师");
        waitRows(tab, 3);
        assertEquals("张三,周婷,王强,", names(tab));
        // Keyword searches appear in page_param under the name "key".
        assertEquals("[{\"id\":\"工程师\",\"name\":\"key\"}]", text(tab, R.id.page_param));
        View root = resumes("demo", "会计", "陈静,");
        assertEquals("陈静,", names(root));
        search(root, "驾照");
        waitRows(root, 1);
        assertEquals("孙杰,", names(root));
        assertEquals("[{\"id\":\"驾照\",\"name\":\"key\"}]", text(root, R.id.page_param));
        clickRowAndChat(root, 0);
        // A personal member tapping communicate on a resume row is refused.
        assertEquals("请登录企业会员", Harness.toast());
    }

    @Test
    public void resumeDropdownFilters() {
        View root = firstTab("democom", 10);
        // For resumes the dropdowns filter by experience and then education, and both entries stay
        // in page_param.
        choose(menu(root, R.id.nation), "1-3年");
        waitRows(root, 4);
        choose(menu(root, R.id.country), "本科");
        waitRows(root, 2);
        assertEquals("刘洋,张三,", names(root));
        assertEquals("[{\"id\":\"2\",\"name\":\"experience\"},{\"id\":\"4\",\"name\":\"education\"}]", text(root, R.id.page_param));
    }

    @Test
    public void resumeGridFiltersWithResetAndConfirm() {
        View root = resumes("democom", null, null);
        scrollToEnd(root);
        waitRows(root, 12);
        choose(menu(root, R.id.sex), "不限");
        waitRows(root, 10);
        scrollToEnd(root);
        waitRows(root, 12);
        PopupWindow pw = tab(root, R.id.culture);
        choose(grid(pw, 0), "女");
        choose(grid(pw, 1), "26-35岁");
        press(pw, R.id.btn_sure);
        waitRows(root, 2);
        assertEquals("赵敏,陈静,", names(root));
        pw = tab(root, R.id.culture);
        // Option 2 of group 0, 女 as chosen above, is still selected on reopening.
        assertTrue(selected(pw, 0, 2));
        press(pw, R.id.btn_reset);
        choose(grid(pw, 2), "计算机");
        press(pw, R.id.btn_sure);
        waitRows(root, 4);
        assertEquals("刘洋,张三,周婷,吴昊,", names(root));
        // After reset only the major filter from group 2 remains.
        assertEquals("[{\"id\":\"1\",\"name\":\"major\"}]", text(root, R.id.page_param));
    }
}
