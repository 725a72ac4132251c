/*
 * Holds the broadcast action names and intent extra keys that carry WeChat, Alipay and Weibo
 * share, pay and auth results inside the app, plus the WeChat app id. The pay proxy registers for
 * WX_PAY_CALLBACK_ACTION, reads the result code from the WX_PAY_RESULT extra and creates its API
 * object with APP_ID.
 */
package com.belmedor.pay.wx;

public class WXPayConstants {

    public static final String WX_SHARE_CALLBACK_ACTION = "com.belmedor.weixin.share.callback";//分享回调广播
    public static final String WX_SHARE_RESULT = "wxShareResult";

    public static final String WX_PAY_CALLBACK_ACTION = "com.belmedor.weixin.pay.callback";//微信支付回调广播
    public static final String WX_PAY_RESULT = "wxPayResult";

    public static final String WX_AUTH_CALLBACK_ACTION = "com.belmedor.weixin.auth.callback";//微信授权回调广播
    public static final String WX_AUTH_RESULT = "wxAuthResult";

    public static final String ZFB_SHARE_CALLBACK_ACTION = "com.belmedor.zfb.share.callback";//支付宝分享回调
    public static final String ZFB_SHARE_RESULT = "zfbShareResult";

    public static final String WEIBO_SHARE_CALLBACK_ACTION = "com.belmedor.weibo.share.callback";//微博分享回调
    public static final String WEIBO_SHARE_RESULT = "weiboShareResult";

    public static final String APP_ID = "YOUR_WX_APP_ID";//微信开放平台的APP_ID

    /**
     * Extra keys for a message screen's title, text and thumbnail data.
     */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
}
