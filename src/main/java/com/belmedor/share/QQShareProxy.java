/*
 * Shares links or images to QQ and Qzone through the Tencent SDK and reports each outcome to a
 * Weex JS callback as a map with ok, message and, on failure, error. Each share method parses a
 * JSON parameter string for title, desc, url and imageUrl, fills an SDK Bundle and passes a
 * listener whose three callbacks fill one result map. Image shares first check storage
 * permissions. They then download the image with OkHttp, save it as a JPEG file and share that
 * local path.
 */
package com.belmedor.share;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nat.permission.ModuleResultListener;
import com.nat.permission.PermissionChecker;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QQShareProxy {

    /**
     * Built once per proxy from the application context; every share made by this proxy goes
     * through it.
     */
    private Tencent mTencent;

    private Activity mActivity;

    /**
     * May be null; each listener checks it before invoking, so in that case a share still runs but
     * reports nothing.
     */
    private JSCallback mJScallback;

    public QQShareProxy(Activity activity, JSCallback jsCallback){
        mActivity = activity;
        mJScallback = jsCallback;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());
    }

    public void doQZoneShare(String params){
        Bundle bundle = new Bundle();
        // params must be a JSON object string. A missing key leaves a null value in the bundle
        // rather than failing here.
        JSONObject jobj = JSON.parseObject(params);
        String title = jobj.getString("title");
        String desc = jobj.getString("desc");
        String url = jobj.getString("url");
        String imageUrl = jobj.getString("imageUrl");

        bundle.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 1);
        bundle.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        bundle.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, desc);
        bundle.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);// 必填
        ArrayList<String> imgUrlList = new ArrayList<String>();
        // imageUrl is wrapped in a one-element list, because Qzone takes a list of image URLs. A
        // missing imageUrl adds a null entry.
        imgUrlList.add(imageUrl);
        bundle.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgUrlList);
        bundle.putString(QzoneShare.SHARE_TO_QQ_APP_NAME,"示例应用");

        // One map per share call, filled by whichever listener method the SDK calls.
        final Map<String, Object> reData = new HashMap<>();
        mTencent.shareToQzone(mActivity, bundle,new IUiListener(){
            @Override
            public void onComplete(Object response) {
                if (null != mJScallback) {
                    reData.put("ok", true);
                    reData.put("message", "success");
                    mJScallback.invoke(reData);
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (null != mJScallback) {
                    String errorMessage = uiError.errorMessage;
                    reData.put("ok", false);
                    reData.put("message", "fail");
                    reData.put("error", errorMessage);
                    mJScallback.invoke(reData);
                }
            }

            @Override
            public void onCancel() {
                if (null != mJScallback) {
                    reData.put("ok", false);
                    reData.put("message", "fail");
                    reData.put("error", "已取消分享");
                    mJScallback.invoke(reData);
                }
            }

        });
    }

    /**
     * type selects the share kind: null or "0" shares a link and "1" shares an image. Any other
     * value returns without sharing or invoking the callback.
     */
    public void doShare(String params){
        Bundle bundle = new Bundle();
        JSONObject jobj = JSON.parseObject(params);
        String type = jobj.getString("type");
        String title = jobj.getString("title");
        String desc = jobj.getString("desc");
        String url = jobj.getString("url");
        String imageUrl = jobj.getString("imageUrl");
        if(null == type || "0".equals(type)) {//URL类型
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);// 标题
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);// 描述
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);// 跳转URL
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);// 图片链接
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");

            final Map<String, Object> reData = new HashMap<>();
            mTencent.shareToQQ(mActivity, bundle, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (null != mJScallback) {
                        reData.put("ok", true);
                        reData.put("message", "success");
                        mJScallback.invoke(reData);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    if (null != mJScallback) {
                        String errorMessage = uiError.errorMessage;
                        reData.put("ok", false);
                        reData.put("message", "fail");
                        reData.put("error", errorMessage);
                        mJScallback.invoke(reData);
                    }
                }

                @Override
                public void onCancel() {
                    if (null != mJScallback) {
                        reData.put("ok", false);
                        reData.put("message", "fail");
                        reData.put("error", "已取消分享");
                        mJScallback.invoke(reData);
                    }
                }

            });
        }else if("1".equals(type)) {//图片类型
            // Image shares need read and write access to external storage, because the picture is
            // saved there before it is shared.
            boolean lacksPermissions = PermissionChecker.lacksPermissions(mActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (lacksPermissions) {
                HashMap<String, String> dialog = new HashMap<>();
                dialog.put("title", "权限申请");
                dialog.put("message", "请允许示例应用保存文件");
                PermissionChecker.requestPermissions(mActivity, dialog, new ModuleResultListener() {
                    @Override
                    public void onResult(Object o) {
                        boolean result = (Boolean) o;
                        // If the user denies the permissions, the share stops here without
                        // invoking the JS callback.
                        if (result) {
                            doImageShare(imageUrl);
                        }
                    }
                }, 1504, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                doImageShare(imageUrl);
            }
        }
    }

    /**
     * The download uses call.execute, which blocks the calling thread until the response arrives
     * or the 15 second read timeout passes.
     */
    private void doImageShare(String imageUrl){
        Bundle bundle = new Bundle();
        OkHttpClient client = new OkHttpClient.Builder()//创建OkHttpClient对象
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        // A missing or malformed imageUrl, or a failure in download, decode or file write, is
        // reported to JS as a failed share, and nothing is shared.
        try {
            Request request=new Request.Builder().url(imageUrl).get()
                    .build();//创建Request
            final Call call = client.newCall(request);
            final Response response = call.execute();
            // The whole body is read into memory and decoded. A null from decodeByteArray means
            // the bytes are not a decodable image, and it is turned into an IOException so that
            // the catch reports it.
            byte[] buffer = response.body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            if (bitmap == null) {
                throw new IOException("not an image: " + imageUrl);
            }

            // The file goes under an image folder in external storage, and mkdirs also creates any
            // missing parent folders.
            File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+ File.separator+"image");
            if(!PHOTO_DIR.exists()){
                PHOTO_DIR.mkdirs();
            }
            // Every image share reuses temp.jpg, deleting the previous file first, so a later
            // share overwrites the earlier picture.
            File imageFile = new File(PHOTO_DIR, "temp.jpg");
            if(imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG quality, so the saved file keeps the most detail of
            // the decoded bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            // This flag hides the Qzone item in the SDK's share dialog.
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mJScallback) {
                Map<String, Object> reData = new HashMap<>();
                reData.put("ok", false);
                reData.put("message", "fail");
                reData.put("error", e.getMessage());
                mJScallback.invoke(reData);
            }
            // Returning here keeps a failed download from reaching shareToQQ with an incomplete
            // bundle.
            return;
        }

        // The listener mirrors the link share and uses one fresh map for this image share.
        final Map<String, Object> reData = new HashMap<>();
        mTencent.shareToQQ(mActivity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (null != mJScallback) {
                    reData.put("ok", true);
                    reData.put("message", "success");
                    mJScallback.invoke(reData);
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (null != mJScallback) {
                    String errorMessage = uiError.errorMessage;
                    reData.put("ok", false);
                    reData.put("message", "fail");
                    reData.put("error", errorMessage);
                    mJScallback.invoke(reData);
                }
            }

            @Override
            public void onCancel() {
                if (null != mJScallback) {
                    reData.put("ok", false);
                    reData.put("message", "fail");
                    reData.put("error", "已取消分享");
                    mJScallback.invoke(reData);
                }
            }

        });
    }

}
