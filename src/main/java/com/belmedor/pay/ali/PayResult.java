package com.belmedor.pay.ali;

import java.util.Map;

/**
 * The map that PayTask.payV2 returns, read by its keys.
 */
public class PayResult {

    private final String resultStatus;

    private final String result;

    public PayResult(Map<String, String> rawResult) {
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
