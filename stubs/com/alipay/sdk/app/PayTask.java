// Stand-in for the Alipay SDK PayTask (not served by any registry): a billing stand-in that never pays; with no Alipay
// app and no billing here every order ends unpaid, as the user cancelling (6001), or 4000 when there is no order.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean noOrder = orderInfo == null || orderInfo.isEmpty();
        result.put("resultStatus", noOrder ? "4000" : "6001");
        result.put("memo", noOrder ? "订单参数错误" : "用户取消");
        result.put("result", "");
        return result;
    }
}
