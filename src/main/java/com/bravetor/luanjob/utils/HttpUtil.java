/*
 * Sends GET or POST requests through xUtils with the given charset and turns the outcome into one
 * Message for the handler. On success obj is the body with okWhat, and on failure it is the error
 * text with errWhat. A cancelled request posts nothing.
 */
package com.bravetor.luanjob.utils;

import android.os.Handler;
import android.os.Message;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends a request through xUtils and hands the reply body to a Handler: okWhat with the body,
 * errWhat with the error message.
 */
public class HttpUtil {

    public static void TqGetX(Handler handler, RequestParams params, String charset, int okWhat, int errWhat) {
        // The charset is set on the caller's params object itself before sending.
        params.setCharset(charset);
        x.http().get(params, callback(handler, okWhat, errWhat));
    }

    public static void HttpsPostX(Handler handler, RequestParams params, String charset, int okWhat, int errWhat) {
        params.setCharset(charset);
        x.http().post(params, callback(handler, okWhat, errWhat));
    }

    private static Callback.CommonCallback<String> callback(final Handler handler, final int okWhat, final int errWhat) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendMessage(Message.obtain(handler, okWhat, result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Some exceptions carry no message, so toString supplies at least the class name
                // and obj is never null.
                String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                LogUtils.LOGE("HttpUtil", message);
                handler.sendMessage(Message.obtain(handler, errWhat, message));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
