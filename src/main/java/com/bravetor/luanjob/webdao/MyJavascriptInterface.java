package com.bravetor.luanjob.webdao;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The "android" object of the app's web pages: lets a page close its screen.
 */
public class MyJavascriptInterface {
    private final Activity activity;
    private final WebView webView;

    public MyJavascriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void finish() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
