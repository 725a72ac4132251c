// Stand-in for the Alipay SDK's PayTask, a payment service that needs the Alipay app and Alipay's
// servers. Nothing is paid here: it answers unpaid unless a test's own call has set it to pay.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean pays = false;

    /**
     * For tests only: whether payV2 answers paid.
     */
    public static void setPays(boolean paid) {
        pays = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Answers "resultStatus" 9000 when set to pay, 4000 for an empty order string, else 6001
     * (not paid); "result" carries the order string back.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean noOrder = orderInfo == null || orderInfo.isEmpty();
        result.put("resultStatus", noOrder ? "4000" : pays ? "9000" : "6001");
        result.put("result", noOrder ? "" : orderInfo);
        result.put("memo", noOrder ? "no order" : pays ? "paid" : "no Alipay app here: not paid");
        return result;
    }
}
