// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app), which no registry serves: no Alipay client
// runs here, so every payment comes back as not made (resultStatus 6001, cancelled): unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not installed");
        return result;
    }
}
