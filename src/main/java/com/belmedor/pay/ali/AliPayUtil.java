/*
 * Starts an Alipay app payment for one order and reports the outcome to a Weex JS callback as a
 * map with ok and message keys. The order fields, the device API level and the client IP go to
 * UnionPayment.doPay, whose result map is read for an ok flag and a data JSON string. When data
 * carries payParams, they are handed to the Alipay SDK's PayTask on a new thread. The SDK result
 * then comes back as a message to a Handler built for that call, which maps the status to ok and
 * message.
 */
package com.belmedor.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belmedor.pay.Piggy5Order;
import com.belmedor.pay.UnionOrderSubmitCallback;
import com.belmedor.pay.UnionPayment;
import com.belmedor.utils.NetworkUtil;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class AliPayUtil{

    private static final int SDK_PAY_FLAG = 1;

    public static void startPay(final Activity activity,Piggy5Order order,final JSCallback jsCallback) {

        // Handler() binds to the Looper of the thread that calls startPay, so the SDK result
        // reaches jsCallback on that thread rather than on the pay thread. A new Handler per call
        // keeps each order's jsCallback separate.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        Map<String, Object> repData = new HashMap<>();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            repData.put("ok", true);
                            repData.put("message", "success");
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            repData.put("ok", false);
                            // On any status but success, including the pending one, message is
                            // whatever PayResult.getResult returned rather than a fixed text.
                            repData.put("message", resultInfo);
                        }
                        jsCallback.invoke(repData);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("channelId", "ALIPAY_MOBILE");
        params.put("notifyUrl", "http://pay.demo-shop.example/notify/piggy5/xxpay");
        params.put("device", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("subject", order.getSubject());
        params.put("body", order.getBody());
        params.put("amount", order.getAmount());
        params.put("mchOrderNo",order.getMchOrderNo());
        params.put("clientIp",NetworkUtil.getIPAddress(activity));
        UnionPayment.doPay(params, new UnionOrderSubmitCallback() {
            @Override
            public void submitCallback(Map<String, Object> result) {
                // String.valueOf lets ok be a Boolean or a string, and "true" in any letter case
                // gives true. A missing key becomes "null" and so counts as false.
                Boolean ok = Boolean.valueOf(String.valueOf(result.get("ok")));
                if (ok) {
                    JSONObject jobj = JSON.parseObject(String.valueOf(result.get("data")));
                    // Only the exact text FAIL in retCode stops here; any other value, or no
                    // retCode at all, goes on to read payParams.
                    if("FAIL".equals(jobj.getString("retCode"))){
                        Map<String, Object> repData = new HashMap<>();
                        repData.put("ok", false);
                        repData.put("message", "调用支付宝失败");
                        jsCallback.invoke(repData);
                    }else{
                        // payParams is passed unchanged to the SDK as its order info string.
                        final String orderInfo = jobj.getString("payParams");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                // The SDK result map rides in msg.obj and is cast back to
                                // Map<String, String> in handleMessage under SDK_PAY_FLAG.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }else{
                    Map<String, Object> repData = new HashMap<>();
                    repData.put("ok", false);
                    repData.put("message", "调用支付宝失败");
                    jsCallback.invoke(repData);
                }
            }
        });
    }
}
