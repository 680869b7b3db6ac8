/*
 * Drives the resume-top purchase, the personal order list and the order detail in Robolectric
 * against the Harness backend. Each test checks the toast that every payment outcome produces and
 * what the list, the detail or the backend's raw order JSON then shows. The static helpers tap a
 * payment method, fetch the order list over http, open a detail by id, and build the intent that
 * WXPayEntryActivity receives. Tests depend on call order: a plan must be checked before paying,
 * and a result must be injected with PayTask.setTestResult before the Alipay tap it should decide.
 */
package com.bravetor.luanjob;

import static com.bravetor.luanjob.CompanyTest.entry;
import static com.bravetor.luanjob.CompanyTest.http;
import static com.bravetor.luanjob.CompanyTest.toastAfter;
import static com.bravetor.luanjob.Harness.click;
import static com.bravetor.luanjob.Harness.next;
import static com.bravetor.luanjob.Harness.texts;
import static com.bravetor.luanjob.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravetor.luanjob.activity.PerOdDetailActivity;
import com.bravetor.luanjob.activity.PersonOrderActivity;
import com.bravetor.luanjob.listener.WxPayEvent;
import com.bravetor.luanjob.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 9: resume top purchase, order list and detail, pay, cancel and the confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class OrderTest {
    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the backend state that Harness.server()
        // sets up; the order counts asserted below assume that.
        Harness.server();
    }

    @After
    public void tearDown() {
        // Clears the injected Alipay result so a value set in one test cannot decide another
        // test's outcome; the first Alipay tap in
        // resumeTopListsPlansAndUnpaidResultsLeaveTheOrderUnpaid relies on no result being set.
        PayTask.setTestResult(null);
    }

    /** Taps a payment method of ResumeTopActivity (0 WeChat, 1 Alipay); returns the toast. */
    static String pay(Activity top, int method) {
        // The method index is passed as both position and id of the item click; toastAfter returns
        // the toast the click handler shows.
        ListView lv = top.findViewById(R.id.lv_collect);
        return toastAfter(() -> lv.performItemClick(null, method, method));
    }

    static String orders() throws Exception {
        // Returns the raw response text, which the tests search with string matching rather than
        // parse.
        return http("index.php?m=Appapi&c=PersonalService&a=order_list", null);
    }

    static Activity detail(String id) {
        // Opens the detail exactly as the list does, with the order id as the string extra "id".
        return Harness.start(PerOdDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PerOdDetailActivity.class).putExtra("id", id));
    }

    /** The detail's texts once loaded, dates as T. */
    static String shown(Activity d) {
        // The 到期时间 label appearing is taken as the sign that the detail has loaded.
        waitFor(() -> texts(d.getWindow().getDecorView()).contains("到期时间"));
        // Every "yyyy-MM-dd HH:mm" timestamp becomes T, so "2024-01-01 10:30" reads "T" and
        // assertions do not depend on when an order was created or paid.
        return texts(d.getWindow().getDecorView()).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "T");
    }

    static int colour(Activity d) {
        return ((TextView) d.findViewById(R.id.tv_status)).getCurrentTextColor();
    }

    /** The intent WeChat sends back after a payment, with its checksum. */
    static Intent weChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // Writes errCode and the other response fields into the bundle that becomes the intent's
        // extras.
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The checksum extra is computed from the same content, version 1 and package values put
        // in the other extras, so changing one of those means changing the call's arguments too.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, pkg));
    }

    @Test
    public void resumeTopListsPlansAndUnpaidResultsLeaveTheOrderUnpaid() throws Exception {
        Activity top = entry("demo", "简历置顶");
        RadioGroup plans = top.findViewById(R.id.radioGroup);
        // The three plan buttons arrive asynchronously with the backend's plan list.
        waitFor(() -> plans.getChildCount() == 3);
        assertEquals("3天         10元\n7天         20元\n30天         60元\n", texts(plans));
        // With no plan checked, the Alipay tap is refused before any order is made.
        assertEquals("请选择置顶套餐", pay(top, 1));
        // Radio ids are 1-based positions: 3 is the 30-day, 60-yuan plan that the order search
        // below expects, while 2 and 1 in the next test give the 7-day and 3-day plans.
        plans.check(3);
        // No test result has been set yet, and Alipay reports cancellation.
        assertEquals("支付取消", pay(top, 1));
        PayTask.setTestResult("4000");
        assertEquals("支付失败", pay(top, 1));
        // WeChat cannot be launched under Robolectric, yet the order is still created.
        assertEquals("无法调起微信支付", pay(top, 0));
        String list = orders();
        // Splitting on a pattern found k times gives k+1 pieces because the JSON goes on after the
        // last match; 3 means the cancelled, failed and WeChat attempts each left a 30-day order
        // still at is_paid "1".
        assertEquals(list, 3, list.split("简历置顶30天\",\"payment\":\"(wx|ali)pay\",\"amount\":\"60\",\"pay_points\":\"0\",\"pay_amount\":\"60\",\"is_paid\":\"1\"").length - 1);
    }

    @Test
    public void paidResultsAreConfirmedAndTheOrderListShowsThemPaid() throws Exception {
        Activity top = entry("demo", "简历置顶");
        RadioGroup plans = top.findViewById(R.id.radioGroup);
        waitFor(() -> plans.getChildCount() == 3);
        plans.check(2);
        PayTask.setTestResult("9000");
        assertEquals("支付成功", pay(top, 1));
        // A successful payment opens the order list, which next() returns.
        Activity list = next();
        ListView ls = list.findViewById(R.id.ls_order);
        // Two orders already exist for demo plus the new one; row 0 is the newest.
        waitFor(() -> ls.getCount() == 3);
        assertEquals("简历置顶7天\n￥20  已付款\n", texts(ls.getAdapter().getView(0, null, ls)));

        plans.check(1);
        assertEquals("无法调起微信支付", pay(top, 0));
        // Posting WxPayEvent(true) on the default EventBus delivers a successful WeChat outcome to
        // the still-open top screen, which shows the same success toast.
        assertEquals("支付成功", toastAfter(() -> EventBus.getDefault().post(new WxPayEvent(true))));
        // The WeChat order moves to is_paid "2", where the unpaid attempts in the first test
        // stayed at "1".
        assertTrue(orders().contains("\"service_name\":\"简历置顶3天\",\"payment\":\"wxpay\",\"amount\":\"10\",\"pay_points\":\"0\",\"pay_amount\":\"10\",\"is_paid\":\"2\""));
    }

    @Test
    public void orderListOpensTheDetailWhichPaysAndConfirmsWeChatsResult() {
        Activity list = entry("demo", "我的订单");
        ListView ls = list.findViewById(R.id.ls_order);
        // demo starts with two orders, and row 0 is the unpaid 3-day order whose id is 2.
        waitFor(() -> ls.getCount() == 2);
        assertEquals("简历置顶3天\n￥10  待付款\n", texts(ls.getAdapter().getView(0, null, ls)));
        ls.performItemClick(null, 0, 0);
        Activity d = next();
        assertEquals("2", d.getIntent().getStringExtra("id"));
        // While unpaid, 支付时间 has no value and both 取消订单 and 立即支付 are shown.
        assertEquals("订单详情\n订单号：LJ202401010002\n待付款\n简历置顶3天\n商品明细\n商品总额\n10元\n积分抵扣\n0分\n实付金额\n10元\n支付明细\n创建时间\nT\n支付时间\n到期时间\n3\n取消订单\n立即支付\n", shown(d));
        // Unpaid status is drawn opaque red.
        assertEquals(0xffff0000, colour(d));
        // With no Alipay result injected, the pay button's tap ends in cancellation, as on the top
        // screen.
        assertEquals("支付取消", toastAfter(() -> click(d.findViewById(R.id.lijidenglu))));

        Harness.start(WXPayEntryActivity.class, weChat(-2));
        // A cancelled WeChat response (errCode -2) opens no screen, which the null peek below
        // proves after settling.
        Harness.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // errCode 0 toasts success and sends the member to the order list.
        assertEquals("支付成功", toastAfter(() -> Harness.start(WXPayEntryActivity.class, weChat(0))));
        assertEquals(PersonOrderActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        Activity paid = detail("2");
        assertTrue(shown(paid).contains("已付款\n简历置顶3天\n"));
        // Once paid, both times are filled in and 取消订单 is the last text, because the pay button is
        // hidden.
        assertTrue(shown(paid).matches("(?s).*支付时间\nT\n到期时间\nT\n取消订单\n"));
        assertEquals(0xff000000, colour(paid));
        assertEquals(View.GONE, paid.findViewById(R.id.lijidenglu).getVisibility());
    }

    @Test
    public void cancelLeavesForTheOrderListAndShowsCancelled() throws Exception {
        entry("demo", "我的订单");
        Activity paid = detail("1");
        shown(paid);
        // Order 1 is already paid, so cancelling it is refused with a toast and the screen stays.
        assertEquals("该订单不能取消", toastAfter(() -> click(paid.findViewById(R.id.cancel_order))));
        Activity d = detail("2");
        shown(d);
        click(d.findViewById(R.id.cancel_order));
        // Cancelling the unpaid order 2 opens the order list and finishes the detail.
        assertEquals(PersonOrderActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        assertTrue(d.isFinishing());
        Activity again = detail("2");
        assertTrue(shown(again).contains("已取消\n"));
        // A cancelled order's status is drawn opaque grey.
        assertEquals(0xff999999, colour(again));
    }
}
