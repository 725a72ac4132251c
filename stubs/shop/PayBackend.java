// Stand-in for the shop's pay backend, a payment service: it takes no payment. It answers the
// order form that UnionPayment posts with retCode and, for a good order, the payParams that the
// Alipay or WeChat payer reads. Start it with: mvn -q compile exec:java -Dexec.mainClass=shop.PayBackend -Dexec.args=PORT
package shop;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class PayBackend {

    public static final String ORDER_PATH = "/api/pay/create_order";

    /**
     * Serves the order form on 127.0.0.1; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ORDER_PATH, PayBackend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("pay backend: http://127.0.0.1:" + server.getAddress().getPort() + ORDER_PATH);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> order = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(order).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject answer(Map<String, String> order) {
        JSONObject answer = new JSONObject();
        String mchOrderNo = order.get("mchOrderNo");
        String channelId = order.get("channelId");
        String error = null;
        if (mchOrderNo == null || mchOrderNo.isEmpty()) {
            error = "mchOrderNo is missing";
        } else if (!isWholeAboveZero(order.get("amount"))) {
            error = "amount is not a whole number above 0";
        } else if (!"ALIPAY_MOBILE".equals(channelId) && !"WX_APP".equals(channelId)) {
            error = "unknown channelId: " + channelId;
        }
        if (error != null) {
            answer.put("retCode", "FAIL");
            answer.put("retMsg", error);
            return answer;
        }
        answer.put("retCode", "SUCCESS");
        if ("ALIPAY_MOBILE".equals(channelId)) {
            answer.put("payParams", "out_trade_no=" + encode(mchOrderNo) + "&subject=" + encode(order.get("subject"))
                    + "&total_amount=" + order.get("amount") + "&notify_url=" + encode(order.get("notifyUrl")));
        } else {
            Map<String, Object> payParams = new TreeMap<>();
            payParams.put("appId", "stand-in-app");
            payParams.put("partnerId", "stand-in-partner");
            payParams.put("prepayId", "prepay-" + mchOrderNo);
            payParams.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            payParams.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            payParams.put("packageValue", "Sign=WXPay");
            payParams.put("sign", sign(payParams.toString()));
            answer.put("payParams", new JSONObject(payParams));
        }
        return answer;
    }

    private static boolean isWholeAboveZero(String amount) {
        try {
            return amount != null && amount.matches("\\d+") && Long.parseLong(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
