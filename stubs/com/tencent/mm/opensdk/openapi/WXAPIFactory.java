// Stand-in for the WeChat open SDK's factory. No WeChat app is here and nothing is paid: sendReq
// only answers whether the request holds every pay field.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> filled(req.appId) && filled(req.partnerId) && filled(req.prepayId)
                && filled(req.nonceStr) && filled(req.timeStamp) && filled(req.packageValue)
                && filled(req.sign);
    }

    private static boolean filled(String field) {
        return field != null && !field.isEmpty();
    }
}
