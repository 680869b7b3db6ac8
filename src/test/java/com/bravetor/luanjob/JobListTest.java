package com.bravetor.luanjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.Position;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: the job lists (PositionFragment, PositionActivity). */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {
    @Before
    public void setUp() {
        Harness.server();
    }

    /** The first tab of a member's MainActivity, once its first page and categories are in. */
    static View firstTab(String user, int rows) {
        MainActivity main = Harness.login(user, "123456");
        Harness.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab0") != null
                && main.getSupportFragmentManager().findFragmentByTag("tab0").getView() != null);
        View root = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
        waitRows(root, rows);
        return root;
    }

    static void waitRows(View root, int n) {
        Harness.waitFor(() -> rows(root).size() == n);
        Harness.settle();
    }

    static java.util.List<Object> rows(View root) {
        java.util.List<Object> l = new java.util.ArrayList<>();
        ListView lv = root.findViewById(R.id.mlv_position);
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) != null) {
                l.add(lv.getItemAtPosition(i));
            }
        }
        return l;
    }

    static String names(View root) {
        StringBuilder sb = new StringBuilder();
        for (Object o : rows(root)) {
            sb.append(((Position) o).getJobs_name()).append(',');
        }
        return sb.toString();
    }

    /** Scrolls to the last row and lets the scroll come to rest, as a fling that ends there. */
    static void scrollToEnd(View root) {
        MyListViewUtils lv = root.findViewById(R.id.mlv_position);
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static PopupWindow tab(View root, int id) {
        Harness.click(root.findViewById(id));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the option with this label in a dropdown list or grid. */
    static void choose(AdapterView<?> v, String label) {
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            if (label.equals(((Category) v.getAdapter().getItem(i)).getName())) {
                v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    static AdapterView<?> grid(PopupWindow pw, int group) {
        return (AdapterView<?>) ((android.view.ViewGroup) pw.getContentView().findViewById(R.id.ll_grids)).getChildAt(group * 2 + 1);
    }

    static String param(View root) {
        return ((TextView) root.findViewById(R.id.page_param)).getText().toString();
    }

    @Test
    public void firstPagePagesUntilFullAndRowsOpenDetailAndChat() {
        View root = firstTab("demo", 10);
        MyListViewUtils lv = root.findViewById(R.id.mlv_position);
        assertTrue(names(root).startsWith("Java开发工程师,"));
        scrollToEnd(root);
        waitRows(root, 16);
        assertEquals(0, lv.getFooterViewsCount());
        scrollToEnd(root);
        assertEquals(1, lv.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("已经没有数据了", Harness.toast());
        assertEquals(0, lv.getFooterViewsCount());
        assertEquals(16, rows(root).size());

        lv.performItemClick(null, 1, 1);
        Intent detail = Harness.nextIntent();
        assertEquals("index.php?m=appapi&c=jobs&a=job_show&id=", detail.getStringExtra("second_url"));
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals("job", detail.getStringExtra("it_type"));
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.communicate).performClick();
        Intent chat = Harness.nextIntent();
        assertEquals("com.bravetor.luanjob.activity.ChatActivity", chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("uid"));
    }
}
