// Stand-in for Alipay's PayTask (it waits for the Alipay app): answers unpaid unless a test sets a result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Alipay SDK's PayTask, nothing here opens a payment page: payV2 ignores orderInfo and
 * showLoading and returns at once.
 */
public class PayTask {
    private static String testStatus;

    public PayTask(Activity activity) {
    }

    public static void setTestResult(String resultStatus) {
        testStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (testStatus == null) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
        } else {
            result.put("resultStatus", testStatus);
            result.put("memo", "");
        }
        result.put("result", "");
        return result;
    }
}
