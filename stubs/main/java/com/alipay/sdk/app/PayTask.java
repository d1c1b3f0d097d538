/*
 * Ignores every argument and always returns one fixed unpaid result, unlike Alipay's SDK.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Alipay's payment SDK, a billing service that needs the Alipay app or
 * Alipay's servers. It pays nothing: every order comes back unpaid, as a user who cancels.
 */
public class PayTask {
    public static final String UNPAID_STATUS = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID_STATUS);
        result.put("memo", "支付未完成：本环境无支付宝");
        result.put("result", "");
        return result;
    }
}
