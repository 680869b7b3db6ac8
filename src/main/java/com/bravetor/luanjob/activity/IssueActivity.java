/*
 * Hosts an H5 page in a WebView. The URL is h5_url plus "second_url", with "id" appended unless
 * "fromJob" is set. Cookies are synced before the first load and again for every request the
 * WebView intercepts, so each page and resource sees the current session. The title bar mirrors
 * the page title, and a progress indicator runs from page start to page finish. The save button
 * calls the page's J_add() script. Back steps through the web history first, then needs a second
 * press within two seconds to finish.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetor.luanjob.R;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.WebCookieUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
发布职位
 */
@ContentView(R.layout.activity_issue)
public class IssueActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.wv_issue)
    private WebView wv_issue;
    private String h5_url;
    private Context mContext;
    /**
     * Time in milliseconds of the last back press that showed the toast. Starting at 0 makes the
     * first press always show it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        h5_url = getResources().getString(R.string.h5_url);
        mContext = this;
        bindViews();
    }

    private void bindViews() {
        Intent intent = getIntent();
        String second_url;
        // Without fromJob, id is concatenated directly with no separator. A missing extra becomes
        // the text "null" in the URL.
        boolean fromJob = intent.getBooleanExtra("fromJob", false);
        if (fromJob) {
            second_url = intent.getStringExtra("second_url");
        } else {
            second_url = intent.getStringExtra("second_url") + intent.getStringExtra("id");
        }
        // Needed for the javascript: call made by the save button.
        wv_issue.getSettings().setJavaScriptEnabled(true);

        String url = h5_url + second_url;
        // Synced before loadUrl so the very first request carries the cookies.
        WebCookieUtil.syncCookie(mContext, url);
        wv_issue.loadUrl(url);
        wv_issue.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_domy.setText(title);
            }
        });
        wv_issue.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A URL containing both substrings opens ManagerActivity, and this WebView stays
                // on its current page. Any other URL is loaded into this same WebView. Returning
                // true in both cases stops the default handling.
                if (url.contains("74cms_imzwf") && url.contains("jobs_manage")) {
                    Intent intent = new Intent(IssueActivity.this, ManagerActivity.class);
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                WebCookieUtil.syncCookie(mContext, url);
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                WebCookieUtil.syncCookie(mContext, url);
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                showProgress("页面加载中");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                removeProgress();
            }
        });
    }

    @Event(value = {R.id.iv_back, R.id.tv_save})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // Posted to the WebView so the javascript: URL runs on its thread and executes
                // J_add() in the currently loaded page.
                wv_issue.post(new Runnable() {
                    public void run() {
                        wv_issue.loadUrl("javascript:J_add()");
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (wv_issue.canGoBack()) {
            wv_issue.goBack();
        } else {
            // Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000. A
            // press at 11500 is 1500 ms later, which is not over 2000, so the activity finishes. A
            // press at 12500 instead would show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from ActivityCollectorUtil, matching the addActivity in onCreate.
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
