package com.belmedor.pay;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Submits an order to the shop's pay backend, shared by the Alipay and WeChat payers.
 */
public class UnionPayment {

    private static final OkHttpClient client = new OkHttpClient();

    private static volatile String orderUrl = "http://pay.demo-shop.example/api/pay/create_order";

    /**
     * The pay backend's order address.
     */
    public static void setOrderUrl(String url) {
        orderUrl = url;
    }

    /**
     * Posts params as a form without blocking the caller. The callback gets "ok" true with the
     * answer's body text as "data" for a 2xx answer, else "ok" false with a "message".
     */
    public static void doPay(Map<String, String> params, final UnionOrderSubmitCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(orderUrl).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Map<String, Object> result = new HashMap<>();
                result.put("ok", false);
                result.put("message", String.valueOf(e));
                callback.submitCallback(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, Object> result = new HashMap<>();
                result.put("ok", response.isSuccessful());
                if (response.isSuccessful()) {
                    result.put("data", response.body().string());
                } else {
                    result.put("message", "HTTP " + response.code());
                }
                response.close();
                callback.submitCallback(result);
            }
        });
    }
}
