/*
 * Entry point for WeChat pay: it builds a fresh proxy, which registers its result receiver, and
 * then starts the payment.
 */
package com.belmedor.pay.wx;

import android.app.Activity;

import com.belmedor.pay.Piggy5Order;
import com.taobao.weex.bridge.JSCallback;

public class WeixinPayUtil {

    public static void startPay(final Activity activity,final Piggy5Order order,final JSCallback jsCallback){
        /**************** 调用微信 ********************/
        WXPayActivityProxy payActivityProxy = new WXPayActivityProxy(activity,order,jsCallback);
        payActivityProxy.doPay();
    }

}
