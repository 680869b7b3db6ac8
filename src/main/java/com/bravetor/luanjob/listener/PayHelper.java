/*
 * Starts a payment from the JSON text returned for an order. For WeChat it copies the signed
 * fields into a PayReq and sends it through the given IWXAPI. For Alipay it passes the orderInfo
 * string to PayTask.
 */
package com.bravetor.luanjob.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

/**
 * Starts a payment with the parameters of service_pay. WeChat answers through WXPayEntryActivity
 * (WxPayEvent); Alipay answers on the handler with what 1 and the result map.
 */
public class PayHelper {

    public static void wecahtPay(Activity activity, String payParams, IWXAPI api) {
        JSONObject json = JSON.parseObject(payParams);
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");
        // When sendReq returns false the request never reached WeChat, so the user gets only a
        // toast.
        if (!api.sendReq(req)) {
            ConfigUtil.showToast(activity, "无法调起微信支付");
        }
    }

    public static void alipay(final Activity activity, String payParams, final Handler handler) {
        final String orderInfo = JSON.parseObject(payParams).getString("orderInfo");
        // payV2 blocks until the payment flow ends, so it runs on a new thread, and the result map
        // reaches the caller's handler as what 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.sendMessage(Message.obtain(handler, 1, result));
            }
        }).start();
    }
}
