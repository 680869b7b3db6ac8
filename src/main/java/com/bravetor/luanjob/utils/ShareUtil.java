/*
 * Requests the user's profile for a platform through the UMeng share SDK. On success it posts the
 * profile on the default EventBus as a ResultSetTwo that also carries the caller's type. On
 * failure it shows a toast with the error message. Subscribers get the login result only through
 * the bus.
 */
package com.bravetor.luanjob.utils;

import android.app.Activity;

import com.bravetor.luanjob.listener.ResultSetTwo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Third-party login: asks the platform for the user's profile and posts it as a ResultSetTwo.
 */
public class ShareUtil {

    public static void shareLogin(final Activity activity, SHARE_MEDIA media, final String type) {
        UMShareAPI.get(activity).getPlatformInfo(activity, media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The token and the expiry are each read from either of two key spellings.
                EventBus.getDefault().post(new ResultSetTwo(
                        either(data, "access_token", "accessToken"),
                        either(data, "expires_in", "expiration"),
                        data.get("iconurl"), data.get("name"), data.get("openid"),
                        type, data.get("uid"), data.get("unionid")));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ConfigUtil.showToast(activity, "授权失败：" + t.getMessage());
            }
        });
    }

    private static String either(Map<String, String> data, String key, String other) {
        // A null under the first key falls back to the second: a map holding only accessToken=tok
        // yields tok.
        return data.get(key) != null ? data.get(key) : data.get(other);
    }
}
