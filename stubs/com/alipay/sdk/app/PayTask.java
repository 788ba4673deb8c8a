/*
 * Stand-in for Alipay's PayTask (billing, not rebuilt): every payment answers unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks as the real flow does, and answers that the payment was not made. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Both arguments are ignored and no payment runs, unlike Alipay's PayTask.
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("memo", "支付未完成");
        answer.put("result", "");
        return answer;
    }
}
