// Stand-in for the Alipay client SDK's com.alipay.sdk.app.PayTask (not part of this build). It takes no
// money: payV2 answers resultStatus "6001" (not paid). Only a test's own call to answerNext("9000") makes
// the next payV2 answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Test hook: the resultStatus of the next payV2 call only. */
    public static void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextStatus);
        result.put("memo", "9000".equals(nextStatus) ? "" : "支付未完成");
        nextStatus = "6001";
        return result;
    }
}
