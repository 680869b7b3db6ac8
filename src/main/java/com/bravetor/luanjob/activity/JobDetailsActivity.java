/*
 * Shows one detail page (job, interview, company or resume, chosen by the "it_type" extra) in a
 * WebView, with native back, share and favourite buttons around it. bindViews reads the intent,
 * fires background requests and loads the page. Replies come back on separate Handlers: handler4
 * stores the share link, handler2 sets the favourite icon's first state, handler toggles it after
 * a tap, and handler3 finishes a role switch. Links tapped in the page all pass through
 * shouldOverrideUrlLoading, which runs native actions for marked links, reloads in-site links with
 * an extra header and sends other sites to an outside browser. After a successful role switch,
 * click_switch makes back restart the app at MainActivity.
 */
package com.bravetor.luanjob.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.MainActivity;
import com.bravetor.luanjob.MyApp;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.ShareUtils;
import com.bravetor.luanjob.utils.WebCookieUtil;
import com.bravetor.luanjob.webdao.MyJavascriptInterface;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.functions.Consumer;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 统一详情页面
 * 目前包括：兼职详情，招聘详情，简历详情，面试详情
 */

@ContentView(R.layout.activity_job_details)
public class JobDetailsActivity extends BaseActivity {

    /**
     * The page view; page scripts reach the app through the JavaScript bridge registered under the
     * name "android".
     */
    @ViewInject(R.id.wv_job_details)
    private WebView wv_job_details;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;//返回
    /**
     * Used as the share button in getEvent; hidden for interview pages.
     */
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;//更多分享
    /**
     * Used as the favourite/follow toggle; handler2 sets its first icon and handler swaps it after
     * each tap.
     */
    @ViewInject(R.id.tv_phone)
    private ImageView tv_phone;//收藏
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;//标题

    private MyApp app;
    /**
     * Stored cookie pairs; each TUser's name and role become one "Cookie" header on Appapi
     * requests. handler3 replaces this list after a role switch.
     */
    private List<TUser> appCookies;
    /**
     * Base address from resources; every request and page URL is built by plain string
     * concatenation onto it.
     */
    private String h5_url;
    private DBHelper dbHelper;
    /**
     * Logged-in user; its utype ("1" or "2") decides which role a switch asks for and which
     * favourite endpoint a tap may use.
     */
    private LUser luser;
    private Context mContext;
    private long exitTime = 0;
    /**
     * total_url is h5_url + second_url + tqid; tqid and it_type come from the launching intent.
     */
    private String total_url, tqid, it_type;
    /**
     * Becomes true only after handler3 has saved the new role's cookies; from then on back closes
     * every tracked activity and opens MainActivity instead of stepping back.
     */
    private Boolean click_switch = false;
    private String total_title;
    /**
     * Header pair added to every in-site page load; an empty value makes those loads go out
     * without extra headers.
     */
    private String webViewHeaderKey = "74cmsSource";//webView header参数 key
    private String webViewHeaderValue = "App";//webView header参数 value
    /**
     * Empty until handler4 gets a status 1 reply, so an early share uses an empty link.
     */
    private String ShareUrl ="";//分享地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before bindViews, since the @ViewInject fields are null until then.
        x.view().inject(this);
        // Registered so ActivityCollectorUtil.finishAllActivity can close it; onDestroy removes it
        // again.
        ActivityCollectorUtil.addActivity(this);//添加活动管理
        h5_url = getResources().getString(R.string.h5_url);
        mContext = this;
        app = (MyApp) getApplicationContext();
        dbHelper = DBHelper.getInstance();
        // Cookies and user are read once here and reused by every request built in bindViews.
        appCookies = dbHelper.getAppCookies();
        luser = dbHelper.getLuser();
        bindViews();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        Intent intent = getIntent();
        tqid = intent.getStringExtra("id");
        // A null it_type makes the string switches below throw NullPointerException, so callers
        // must always pass it.
        it_type = intent.getStringExtra("it_type");

        // Share-link request; the reply is handled by handler4.
        RequestParams shareParams = new RequestParams(h5_url + "/Appapi/AjaxCommon/url_change_mobile");
        shareParams.addParameter("id", tqid);
        shareParams.addParameter("type", it_type);
        //1获取分享地址
        HttpUtil.TqGetX(handler4, shareParams, "UTF-8", 1, -1);


        // Only adjusts buttons: interview hides both favourite and share, resume hides favourite,
        // job and company keep both, and any other type changes nothing.
        switch (it_type) {
            case "job":
                //职位详情
                break;
            case "interview":
                //面试详情
                tv_phone.setVisibility(View.GONE);//暂时隐藏电话收藏
                tv_more.setVisibility(View.INVISIBLE);//暂时隐藏转发
                break;
            case "company":
                //招聘详情
                break;
            case "resume":
                //简历详情
                tv_phone.setVisibility(View.GONE);//暂时隐藏
                break;
        }

        // Only job and company pages ask the server whether the item is already saved; handler2
        // turns the reply into the icon state.
        switch (it_type) {
            case "job": //兼职/招聘
                LogUtils.LOGI("JobDetailsActivity", "job");
                RequestParams params = new RequestParams(h5_url + "index.php?m=Appapi&c=Personal&a=check_favor");
                for (TUser tUser : appCookies) {
                    params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                }
                params.addParameter("jobs_id", tqid);
                //1检测该job是否收藏
                HttpUtil.TqGetX(handler2, params, "UTF-8", 1, -1);
                break;

            case "company": //招聘
                LogUtils.LOGI("JobDetailsActivity", "company");
                RequestParams focusParams = new RequestParams(h5_url + "index.php?m=Appapi&c=Personal&a=check_focus");
                for (TUser tUser : appCookies) {
                    focusParams.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                }
                focusParams.addParameter("id", tqid);
                //1检测该company是否收藏
                HttpUtil.TqGetX(handler2, focusParams, "UTF-8", 1, -1);
                break;
        }
        String second_url = intent.getStringExtra("second_url");
        // Example: with second_url "p?id=" and id "42", total_url is h5_url followed by "p?id=42".
        total_url = h5_url + second_url + tqid;

        // Needed for page scripts and for the "android" bridge to be callable.
        wv_job_details.getSettings().setJavaScriptEnabled(true);//设置webView支持javaScript脚本

        //同步cookie
        WebCookieUtil.syncCookie(mContext, total_url);

        //添加js监听
        wv_job_details.addJavascriptInterface(new MyJavascriptInterface(this, wv_job_details), "android");

        // The initial load carries the same extra header as later in-site loads.
        if (webViewHeaderValue != "") {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put(webViewHeaderKey, webViewHeaderValue);
            wv_job_details.loadUrl(total_url, extraHeaders);
        } else {
            wv_job_details.loadUrl(total_url);
        }

        // The page title fills the header bar and is kept as the share title.
        wv_job_details.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                total_title = title;
                tv_domy.setText(title);//动态设置标题
            }
        });

        wv_job_details.setWebViewClient(new WebViewClient() {

            // Every path returns true, so the WebView never loads a URL on its own; each
            // navigation is either redone here with the header or handed elsewhere.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.LOGI("setWebViewClient", url);
                Uri uri = Uri.parse(url);
                //判断页面是否存在跳转74cms_imzwf标识的参数
                if (url.contains("74cms_imzwf")) {
                    // Marked links are only acted on while the current page is on the app's own
                    // host; otherwise they are swallowed.
                    if (!isAppPage(view.getUrl())) {
                        return true;
                    }
                    // The "data" query parameter holds JSON with an "action" and, for some
                    // actions, a nested "params" JSON string.
                    String data1 = uri.getQueryParameter("data");
                    LogUtils.LOGI("setWebViewClient", data1);
                    final JSONObject data = JSON.parseObject(data1);
                    // Unknown actions fall through and the link is still consumed.
                    switch (data.getString("action")) {
                        case "call": //电话拨打
                            // Dialing needs CALL_PHONE at run time; the call starts only if the
                            // user grants it, and a denial does nothing.
                            new RxPermissions(JobDetailsActivity.this)
                                    .request(android.Manifest.permission.CALL_PHONE)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (aBoolean) {
                                                JSONObject objectParams = JSON.parseObject(data.getString("params"));
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_CALL);
                                                intent.setData(Uri.parse("tel:" + objectParams.getString("phone_number")));
                                                startActivity(intent);
                                            }
                                        }
                                    });
                            break;
                        // Opens native chat with the app's tokens and the peer's uid and username
                        // from params.
                        case "im": //聊天
                            JSONObject objectParams4 = JSON.parseObject(data.getString("params"));
                            MyApp myApp = (MyApp) getApplicationContext();
                            Intent intent3 = new Intent(JobDetailsActivity.this, ChatActivity.class);
                            intent3.putExtra("token", myApp.getToken());
                            intent3.putExtra("access_token", myApp.getAccess_token());
                            intent3.putExtra("fromDetail", true);
                            intent3.putExtra("uid", objectParams4.getString("uid"));
                            intent3.putExtra("nickname", objectParams4.getString("username"));
                            startActivity(intent3);
                            break;
                        // Same as the back button but without the click_switch restart.
                        case "go_top_page": //返回
                            if (wv_job_details.canGoBack()) {
                                wv_job_details.goBack();
                            } else {
                                finish();
                            }
                            break;
                        case "switch_utype": //切换角色
                            RequestParams switchParams = new RequestParams(h5_url + "index.php?m=Appapi&c=Members&a=switch_utype");
                            for (TUser tUser : appCookies) {
                                switchParams.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                            }
                            // Asks for the other role: utype "1" sends "2", anything else sends
                            // "1"; a non-numeric utype throws NumberFormatException.
                            switchParams.addParameter("utype", Integer.parseInt(luser.getUtype()) == 1 ? "2" : "1");
                            //1开始切换角色
                            HttpUtil.TqGetX(handler3, switchParams, "UTF-8", 1, -1);
                            break;
                        case "setmeal_add": //套餐详情
                            Intent intent6 = new Intent(mContext, SetMealTwoActivity.class);
                            startActivity(intent6);
                            break;
                        case "history": //首页
                            Intent intent7 = new Intent(mContext, MainActivity.class);
                            startActivity(intent7);
                            break;
                        case "service_pay":    //订单详情
                            JSONObject objectParams5 = JSON.parseObject(data.getString("params"));
                            Intent intent8 = new Intent(mContext, PerOdDetailActivity.class);
                            intent8.putExtra("id", objectParams5.getString("order_id"));
                            startActivity(intent8);
                            break;
                    }
                } else if (isAppPage(url)) {
                    // Returning true cancels the WebView's own load, so in-site links must be
                    // loaded here, with the header when one is set.
                    if (webViewHeaderValue != "") {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put(webViewHeaderKey, webViewHeaderValue);
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    //站外链接交给系统浏览器打开
                    try {
                        // Other hosts open in an outside browser; if no app can handle the link it
                        // is only logged.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.LOGI("setWebViewClient", url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start shows the loading dialog and the matching finish removes it.
                showProgress("页面加载中");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgress();
            }
        });


    }

    /**
     * xUtils binds clicks on these three views to this private method.
     */
    @Event({R.id.iv_back, R.id.tv_phone, R.id.tv_more})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_back: //返回
                // Same rule as onBackPressed.
                if (click_switch) {
                    ActivityCollectorUtil.finishAllActivity();//结束所有activity
                    startActivity(new Intent(getApplication(), MainActivity.class));
                } else {
                    if (wv_job_details.canGoBack()) {
                        wv_job_details.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.tv_more: //更多
                // Sharing is allowed only when the app's power flag is set; otherwise a "no
                // permission" toast appears.
                if (app.getApp_power()) {
                    ShareUtils.shareWebWithDialog(this, ShareUrl, total_title, getResources().getString(R.string.app_name)
                            , "", R.mipmap.ic_launcher);
                }else{
                    ConfigUtil.showToast(mContext,"没有权限");
                }
                break;
            case R.id.tv_phone: //收藏
                // Re-reads the database rather than the fields, so a role changed by handler3 is
                // honoured here.
                DBHelper dbHelper = DBHelper.getInstance();
                List<TUser> appCookies = dbHelper.getAppCookies();
                // Personal users (utype 2) may save jobs and follow companies, company users
                // (utype 1) may save resumes; any other mix asks the user to switch, e.g. utype 1
                // on a job page gets the "switch to personal member" toast.
                int utype = Integer.parseInt(dbHelper.getLuser().getUtype());

                if ("job".equals(it_type) && utype == 2) {
                    RequestParams params = new RequestParams(h5_url + "Appapi/AjaxPersonal/jobs_favorites");
                    for (TUser tUser : appCookies) {
                        params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                    }
                    params.addParameter("jid", tqid);
                    // Each favourite reply goes to handler, which shows the server message and
                    // sets the icon.
                    HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                } else if ("company".equals(it_type) && utype == 2) {
                    RequestParams params = new RequestParams(h5_url + "Appapi/AjaxPersonal/company_focus");
                    for (TUser tUser : appCookies) {
                        params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                    }
                    params.addParameter("company_id", tqid);
                    HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                } else if ("resume".equals(it_type) && utype == 1) {
                    RequestParams params = new RequestParams(h5_url + "Appapi/AjaxCompany/resume_favor");
                    for (TUser tUser : appCookies) {
                        params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                    }
                    params.addParameter("rid", tqid);
                    HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                } else {
                    ConfigUtil.showToast(mContext, utype == 1 ? "请切换个人会员" : "请切换企业会员");
                }
                break;
        }
    }

    /**
     * On status 1 stores the "data" string as the share link; other replies are only logged.
     */
    private Handler handler4 = new Handler(new Handler.Callback() {//获取分享地址
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                    String data = JSON.parseObject(msg.obj.toString()).getString("data");
                    ShareUrl=data;
                } else {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                }
            }
            return false;
        }
    });

    /**
     * On status 1, data 1 shows the saved icon and any other value the plain one; failures only
     * log.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                    int data = JSON.parseObject(msg.obj.toString()).getIntValue("data");
                    tv_phone.setImageResource(data == 1 ? R.mipmap.shoucangselected : R.mipmap.shoucang);
                } else {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                }
            }
            return false;
        }
    });
    /**
     * Completes a role switch; each step below depends on the one before it.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                LogUtils.LOGI("JobDetails", msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                String msgs = JSON.parseObject(msg.obj.toString()).getString("msg");
                // On failure only the server's message is shown and nothing local changes.
                if (status == 1) {
                    //dbhelper数据库操作
                    ConfigUtil.showToast(x.app(), msgs);
                    // WebView cookies go first so pages stop using the old role's session.
                    clearWebViewCache();//清除缓存
                    // The new utype is worked out from luser before luser is refreshed on the next
                    // line, so the two lines must keep this order.
                    Boolean userUpdated = dbHelper.updateUser(Integer.parseInt(luser.getUtype()) == 1 ? "2" : "1");
                    luser = dbHelper.getLuser();
                    Boolean cookiesDeleted = dbHelper.delCookies();
                    // Cookies are rebuilt only when both the user update and the cookie delete
                    // succeeded.
                    if (userUpdated && cookiesDeleted) {
                        clearWebViewCache();//清除缓存

                        // Rebuilds the stored cookies from the xUtils cookie store, leaving out
                        // PHPSESSID; ids come from list position, so for [PHPSESSID, a, b] the
                        // saved entries are (2, a) and (3, b).
                        List<HttpCookie> list = DbCookieStore.INSTANCE.getCookies();
                        LogUtils.LOGI("PhoneLoginFragment-HttpCookie", list.toString());
                        appCookies = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (!TextUtils.equals(list.get(i).getName(),"PHPSESSID")){
                                appCookies.add(new TUser(i + 1, list.get(i).getName(), list.get(i).getValue()));
                                LogUtils.LOGI("PhoneLoginFragment-HttpCookie", list.get(i).toString());
                            }
                        }
                        //写入数据库
                        Boolean cookiesSaved = dbHelper.setLoginInfo(appCookies);

                        // Only after the new cookies are saved is the page reloaded, synced and
                        // click_switch set.
                        if (cookiesSaved) {
                            wv_job_details.reload();
                            //同步cookie
                            WebCookieUtil.syncCookie(mContext, total_url);

                            //切换角色成功
                            click_switch = true;
                        }
                    }

                } else {
                    ConfigUtil.showToast(x.app(), msgs);
                }
            }
            return false;
        }
    });
    /**
     * Any status 1 reply shows its msg; other replies are ignored with no toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGI("JobDetailsActivity", msg.obj.toString());
                    String data = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(),data);
                    // The icon follows the exact reply text: only "收藏成功！" (saved) shows the saved
                    // icon, and any other message, such as an unsave, shows the plain one.
                    if (TextUtils.equals(data,"收藏成功！")){
                        tv_phone.setImageResource(R.mipmap.shoucangselected);
                    }else{
                        tv_phone.setImageResource(R.mipmap.shoucang);
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are passed on to the share SDK so its callbacks can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGI("JobDetailsActivity", "onActivityResult: " + requestCode + "\n" + resultCode + "\n" + data);
    }

    @Override
    public void onBackPressed() {
        // After a role switch the whole stack is closed and the app restarts at MainActivity;
        // otherwise back walks the page history and then closes.
        if (click_switch) {
            ActivityCollectorUtil.finishAllActivity();//结束所有activity
            startActivity(new Intent(getApplication(), MainActivity.class));
        } else {
            if (wv_job_details.canGoBack()) {
                wv_job_details.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * 判断地址是否属于本站页面
     */
    private boolean isAppPage(String url) {
        // A null url, such as view.getUrl() before any page has loaded, counts as off-site.
        if (url == null || h5_url == null) {
            return false;
        }
        // Only hosts are compared, ignoring case, scheme, port and path; a URL with no host never
        // matches.
        String appHost = Uri.parse(h5_url).getHost();
        String host = Uri.parse(url).getHost();
        return appHost != null && appHost.equalsIgnoreCase(host);
    }

    /**
     * 清除WebView cookie
     */
    public void clearWebViewCache() {
        //清除cookie即退出登录
        CookieSyncManager.createInstance(mContext);
        // Removes session cookies, then every cookie, from the WebView's store; createInstance
        // just above is needed before CookieManager on older platforms.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();//清空cookies信息
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity collector and frees the share SDK's hold on this activity.
        ActivityCollectorUtil.removeActivity(this);//移除活动管理
        UMShareAPI.get(this).release();

    }

}
