/*
 * Writes each stored app cookie into the WebView CookieManager under the given URL, so pages
 * loaded there send the login session.
 */
package com.bravetor.luanjob.utils;

import android.content.Context;
import android.webkit.CookieManager;

import com.bravetor.luanjob.beans.TUser;

/**
 * Copies the stored login cookies into the WebView cookie store for a URL.
 */
public class WebCookieUtil {

    public static void syncCookie(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (TUser cookie : DBHelper.getInstance().getAppCookies()) {
            cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getRole() + "; path=/");
        }
        // flush writes the new cookies to persistent storage at once.
        cookieManager.flush();
    }
}
