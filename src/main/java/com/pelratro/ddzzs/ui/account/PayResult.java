/*
 * Turns the key-value map returned by the Alipay SDK, with the app's payOrderId added, into typed
 * fields. Unknown keys are ignored. A missing key, or a null map, leaves the matching field null.
 */
package com.pelratro.ddzzs.ui.account;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String payOrderId;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        // The keys are distinct, so each known field is set at most once whatever the iteration
        // order.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            } else if (TextUtils.equals(key, "payOrderId")) {
                payOrderId = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // payOrderId is left out of this text.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    public String getPayOrderId() {
        return payOrderId;
    }
}
