package com.belmedor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.belmedor.pay.ali.AliPayUtil;
import com.belmedor.pay.wx.WXPayActivityProxy;
import com.belmedor.pay.wx.WXPayConstants;
import com.belmedor.pay.wx.WeixinPayUtil;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import shop.PayBackend;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private final List<Map<String, Object>> results = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private final JSCallback callback = data -> results.add((Map<String, Object>) data);

    private Activity activity;

    private HttpServer backend;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        backend = PayBackend.start(0);
        pointAt(backend);
    }

    @After
    public void tearDown() {
        backend.stop(0);
        PayTask.setPays(false);
    }

    @Test
    public void alipayReportsPaidAndUnpaid() throws Exception {
        PayTask.setPays(true);
        AliPayUtil.startPay(activity, order("A-1", "100"), callback);
        assertResult(true, "success");

        PayTask.setPays(false);
        AliPayUtil.startPay(activity, order("A-2", "100"), callback);
        String message = (String) awaitResult().get("message");
        assertTrue(message, message.startsWith("out_trade_no=A-2&"));
    }

    @Test
    public void alipayFailsWhenBackendRefusesOrIsGone() throws Exception {
        AliPayUtil.startPay(activity, order("A-3", "0"), callback);
        assertResult(false, "调用支付宝失败");

        backend.stop(0);
        AliPayUtil.startPay(activity, order("A-4", "100"), callback);
        assertResult(false, "调用支付宝失败");
    }

    @Test
    public void wechatSendsRequestThenReportsBroadcast() throws Exception {
        WeixinPayUtil.startPay(activity, order("W-1", "100"), callback);
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag(WXPayActivityProxy.TAG).size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag(WXPayActivityProxy.TAG).get(1).msg.contains("success"));
        assertTrue(results.isEmpty());

        broadcast(BaseResp.ErrCode.ERR_OK);
        assertResult(true, "微信支付成功");
    }

    @Test
    public void wechatBroadcastCodesGiveTheirMessages() throws Exception {
        Object[][] cases = {
                {BaseResp.ErrCode.ERR_COMM, "微信支付出现错误"},
                {BaseResp.ErrCode.ERR_USER_CANCEL, "用户取消微信支付"},
                {7, "微信支付，其它错误"},
                {null, "微信支付，其它错误"}};
        for (Object[] c : cases) {
            new WXPayActivityProxy(activity, order("W-2", "100"), callback);
            broadcast((Integer) c[0]);
            assertResult(false, (String) c[1]);
        }
    }

    @Test
    public void wechatOrderErrors() throws Exception {
        backend.stop(0);
        backend = serve("{\"retCode\":\"SUCCESS\",\"payParams\":{\"retcode\":\"-1\",\"retmsg\":\"bad sign\"}}");
        WeixinPayUtil.startPay(activity, order("W-3", "100"), callback);
        assertResult(false, "返回错误bad sign");

        backend.stop(0);
        backend = serve("{\"retCode\":\"SUCCESS\",\"payParams\":{\"appId\":\"app\"}}");
        WeixinPayUtil.startPay(activity, order("W-4", "100"), callback);
        String message = (String) awaitResult().get("message");
        assertTrue(message, message.startsWith("异常：") && message.contains("partnerId"));

        backend.stop(0);
        backend = serve("{\"retCode\":\"SUCCESS\",\"payParams\":{\"appId\":\"app\",\"partnerId\":\"p\",\"prepayId\":\"pp\","
                + "\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"\"}}");
        WeixinPayUtil.startPay(activity, order("W-5", "100"), callback);
        assertResult(false, "调用微信支付失败");

        backend.stop(0);
        WeixinPayUtil.startPay(activity, order("W-6", "100"), callback);
        assertResult(false, "调用微信支付失败");
    }

    private static Piggy5Order order(String mchOrderNo, String amount) {
        Piggy5Order order = new Piggy5Order();
        order.setSubject("猪猪");
        order.setBody("一件");
        order.setAmount(amount);
        order.setMchOrderNo(mchOrderNo);
        return order;
    }

    private static void pointAt(HttpServer server) {
        UnionPayment.setOrderUrl("http://127.0.0.1:" + server.getAddress().getPort() + PayBackend.ORDER_PATH);
    }

    /** A backend that answers every order with body. */
    private static HttpServer serve(String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PayBackend.ORDER_PATH, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        pointAt(server);
        return server;
    }

    private void broadcast(Integer code) {
        Intent intent = new Intent(WXPayConstants.WX_PAY_CALLBACK_ACTION).setPackage(activity.getPackageName());
        if (code != null) {
            intent.putExtra(WXPayConstants.WX_PAY_RESULT, code);
        }
        activity.sendBroadcast(intent);
    }

    private void assertResult(boolean ok, String message) throws InterruptedException {
        Map<String, Object> result = awaitResult();
        assertEquals(ok, result.get("ok"));
        assertEquals(message, result.get("message"));
    }

    /** Runs the main looper until the one callback arrives, and takes it. */
    private Map<String, Object> awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.remove(0);
    }
}
