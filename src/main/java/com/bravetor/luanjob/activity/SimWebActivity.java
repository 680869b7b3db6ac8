/*
 * A base WebView screen whose subclasses supply only a URL and a title. onCreate injects the views
 * and calls bindView, which hides the layout's extra buttons, sets the title, enables JavaScript
 * and DOM storage, installs the title and link handlers, syncs cookies and loads the page. Links
 * containing a fixed marker are read as app actions rather than pages, and any other http link
 * stays in this WebView. Back steps through the WebView history before closing the screen.
 */
package com.bravetor.luanjob.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.WebCookieUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A plain WebView screen. It loads getUrl() (the "weburl" extra unless a subclass overrides it)
 * with the stored cookies synced, titled by getWebTitle() or else by the page's own title.
 */
@ContentView(R.layout.activity_job_details)
public class SimWebActivity extends AppCompatActivity {
    @ViewInject(R.id.wv_job_details)
    private WebView wv_job_details;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    @ViewInject(R.id.tv_phone)
    private ImageView tv_phone;
    /**
     * Set in onCreate before bindView runs, so a subclass's getUrl can build on it.
     */
    protected String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = getResources().getString(R.string.h5_url);
        bindView();
    }

    protected String getUrl() {
        return getIntent().getStringExtra("weburl");
    }

    protected String getWebTitle() {
        return getIntent().getStringExtra("title");
    }

    private void bindView() {
        // The layout is shared with the job detail screen; its more and phone buttons have no use
        // here.
        tv_more.setVisibility(View.GONE);
        tv_phone.setVisibility(View.GONE);
        final String title = getWebTitle();
        // With no title, the bar keeps its layout text until the page reports one.
        if (title != null) {
            tv_domy.setText(title);
        }
        wv_job_details.getSettings().setJavaScriptEnabled(true);
        wv_job_details.getSettings().setDomStorageEnabled(true);
        wv_job_details.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // title is captured once; the page's own title is used only when none was given.
                if (title == null) {
                    tv_domy.setText(pageTitle);
                }
            }
        });
        wv_job_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Such links carry a JSON object in their data query parameter. Only the
                // service_pay action with params.order_id is acted on; any other action is
                // ignored.
                if (url.contains("74cms_imzwf")) {
                    // A purchase page's pay link opens the order, as on the detail pages.
                    JSONObject data = JSON.parseObject(Uri.parse(url).getQueryParameter("data"));
                    if ("service_pay".equals(data.getString("action"))) {
                        Intent intent = new Intent(SimWebActivity.this, PerOdDetailActivity.class);
                        intent.putExtra("id", data.getJSONObject("params").getString("order_id"));
                        startActivity(intent);
                    }
                } else if (url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        String url = getUrl();
        if (url != null) {
            // Cookies are synced before loadUrl, so the first request already carries the session.
            WebCookieUtil.syncCookie(this, url);
            wv_job_details.loadUrl(url);
        }
    }

    @Event({R.id.iv_back})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: after following two links, back returns to the second page, then the first,
        // then closes the screen.
        if (wv_job_details.canGoBack()) {
            wv_job_details.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
