// Stand-in for QQ's Qzone share keys (the QQ SDK is not served); the SHARE_TO_QQ_* keys are
// QQShare's.
package com.tencent.connect.share;

public class QzoneShare extends QQShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "qzone_type";
}
