/*
 * Runs one WeChat app payment for an order and reports its outcome to a Weex JS callback as a map
 * with ok and message keys. The constructor creates the WeChat API object and registers a
 * broadcast receiver at once, so the receiver is in place before doPay sends the request. doPay
 * submits the order through UnionPayment.doPay, turns the returned payParams into a PayReq and
 * hands it to the WeChat SDK. The final result comes back as a broadcast carrying an ErrCode,
 * which the receiver maps to a message. Both the receiver and payFailed unregister the receiver
 * after reporting, so each instance serves one payment.
 */
package com.belmedor.pay.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belmedor.pay.Piggy5Order;
import com.belmedor.pay.UnionOrderSubmitCallback;
import com.belmedor.pay.UnionPayment;
import com.belmedor.utils.NetworkUtil;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayActivityProxy  {

    public static final String TAG = "piggy5:wxPay";

    private Activity mActivity = null;

    /**
     * Registered on the activity in the constructor and unregistered after a result is reported,
     * either in onReceive or in payFailed.
     */
    private BroadcastReceiver broadcastReceiver;

    private IWXAPI api;

    private Piggy5Order order;

    private JSCallback jsCallback;

    /**
     * The caller must go on to call doPay, because the receiver stays registered until a result or
     * a failure is reported.
     */
    public WXPayActivityProxy(Activity activity, Piggy5Order order, JSCallback jsCallback) {
        mActivity = activity;
        this.order = order;
        this.jsCallback = jsCallback;
        api = WXAPIFactory.createWXAPI(mActivity, WXPayConstants.APP_ID);

        initBroadcastReceiver(activity);
    }

    public void initBroadcastReceiver(final Activity activity) {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Map<String, Object> repData = new HashMap<>();
                // Integer.MIN_VALUE, which is no ErrCode, is used when the broadcast carries no
                // WX_PAY_RESULT extra.
                int code = intent.getIntExtra(WXPayConstants.WX_PAY_RESULT, Integer.MIN_VALUE);
                // ERR_COMM and ERR_USER_CANCEL get their own messages. Any other code, including
                // the default for a missing extra, falls to the generic failure text.
                if(code == BaseResp.ErrCode.ERR_OK){//支付成功
                    repData.put("ok", true);
                    repData.put("message", "微信支付成功");
                } else if(code == BaseResp.ErrCode.ERR_COMM){//发生错误
                    repData.put("ok", false);
                    repData.put("message", "微信支付出现错误");
                } else if(code == BaseResp.ErrCode.ERR_USER_CANCEL){//用户取消
                    repData.put("ok", false);
                    repData.put("message", "用户取消微信支付");
                } else {
                    repData.put("ok", false);
                    repData.put("message", "微信支付，其它错误");
                }
                jsCallback.invoke(repData);
                // Unregistering here makes the receiver one-shot, so a second broadcast for the
                // same action does not reach this instance.
                activity.unregisterReceiver(broadcastReceiver);
            }
        };
        IntentFilter filter = new IntentFilter();//创建IntentFilter对象
        filter.addAction(WXPayConstants.WX_PAY_CALLBACK_ACTION);//添加广播响应
        // From Android 13 (TIRAMISU) the export flag can be passed; RECEIVER_NOT_EXPORTED lets
        // only broadcasts from this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(broadcastReceiver, filter);
        }
    }

    public void doPay() {
        Map<String, String> params = new HashMap<>();
        params.put("channelId", "WX_APP");
        params.put("notifyUrl", "http://pay.demo-shop.example:8072/notify/piggy5/xxpay");
        // Device is sent as "android-" plus the API level, for example android-33 on API level 33.
        params.put("device", "android-"+Build.VERSION.SDK_INT);
        params.put("subject", order.getSubject());
        params.put("body", order.getBody());
        params.put("amount", order.getAmount());
        params.put("mchOrderNo",order.getMchOrderNo());
        params.put("clientIp",NetworkUtil.getIPAddress(mActivity));
        UnionPayment.doPay(params, new UnionOrderSubmitCallback() {
            @Override
            public void submitCallback(Map<String, Object> result) {
                // As in the Alipay flow, ok may be a Boolean or a string, and a missing key counts
                // as false.
                Boolean ok = Boolean.valueOf(String.valueOf(result.get("ok")));
                if (ok) {
                    try {
                        // payParams is itself a JSON string and is parsed a second time with
                        // org.json below. A missing data field or key, or a malformed string,
                        // throws and ends in the catch.
                        String content = JSON.parseObject(String.valueOf(result.get("data"))).getString("payParams");
                        Log.e("get server pay params:", content);
                        JSONObject json = new JSONObject(content);
                        // A retcode key marks an error reply, and its retmsg text is passed on to
                        // JS. Without it, every field read below is required, and a missing one
                        // throws JSONException into the catch.
                        if (null == json || json.has("retcode")) {
                            Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                            payFailed("返回错误" + json.getString("retmsg"));
                        } else {
                            PayReq req = new PayReq();
                            req.appId = json.getString("appId");
                            req.partnerId = json.getString("partnerId");
                            req.prepayId = json.getString("prepayId");
                            req.nonceStr = json.getString("nonceStr");
                            req.timeStamp = json.getString("timeStamp");
                            req.packageValue = json.getString("packageValue");
                            req.sign = json.getString("sign");
                            req.extData = "app data"; // optional
                            // sendReq only says whether the request reached WeChat. When it did, the
                            // result arrives through the broadcast; when it did not, JS is told here.
                            Log.i(TAG,"正常调起支付");
                            // 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
                            boolean sent = api.sendReq(req);
                            Log.i(TAG,sent?"------------------------success--------------------":"----------fail-----------");
                            if (!sent) {
                                payFailed("调用微信支付失败");
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or SDK exception is reported as a failure carrying its
                        // message, which also unregisters the receiver.
                        e.printStackTrace();
                        Log.e("PAY_GET", "异常：" + e.getMessage());
                        payFailed("异常：" + e.getMessage());
                    }
                } else {
                    payFailed("调用微信支付失败");
                }
            }
        });
    }

    /**
     * Tells JS that the pay failed before WeChat was launched, and unregisters the receiver, as no
     * result broadcast will come.
     */
    private void payFailed(String message) {
        Map<String, Object> repData = new HashMap<>();
        repData.put("ok", false);
        repData.put("message", message);
        jsCallback.invoke(repData);
        mActivity.unregisterReceiver(broadcastReceiver);
    }

}
