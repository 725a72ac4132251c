// Stand-in for QQ's share service, which needs the QQ app: nothing is sent. A share reads the
// bundle it is given and completes, or ends in onError saying what the bundle lacks.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import java.io.File;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE) == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            String path = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
            answer(listener, path == null || !new File(path).isFile() ? "no local image file" : null);
        } else if (TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))) {
            answer(listener, "title is missing");
        } else {
            answer(listener, TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL)) ? "target url is missing" : null);
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, TextUtils.isEmpty(params.getString(QzoneShare.SHARE_TO_QQ_TARGET_URL)) ? "target url is missing" : null);
    }

    private static void answer(IUiListener listener, String missing) {
        if (missing == null) {
            listener.onComplete(null);
        } else {
            listener.onError(new UiError(missing));
        }
    }
}
