/*
 * Copies two entries out of the raw result map into fields read through getters.
 */
package com.bravetor.luanjob.beans;

import java.util.Map;

/**
 * The result map of Alipay's payV2: resultStatus ("9000" paid, "6001" cancelled), result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A missing key leaves its field null, so compare constant first, as in
        // "9000".equals(getResultStatus()).
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
