/*
 * Object built from a hosting activity and its WebView, with no fields or other methods of its
 * own.
 */
package com.bravetor.luanjob.webdao;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The "android" object of the app's web pages.
 */
public class MyJavascriptInterface {

    public MyJavascriptInterface(Activity activity, WebView webView) {
    }
}
