package com.belmedor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.bridge.JSCallback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private final List<Map<String, Object>> results = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private final JSCallback callback = data -> results.add((Map<String, Object>) data);

    private QQShareProxy proxy;

    private File savedImage;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        proxy = new QQShareProxy(activity, callback);
        savedImage = new File(Environment.getExternalStorageDirectory(), "image/temp.jpg");
    }

    @Test
    public void linkShareCompletes() {
        proxy.doShare("{\"type\":\"0\",\"title\":\"标题\",\"desc\":\"描述\",\"url\":\"http://shop.example/item\"}");
        assertSuccess();
    }

    @Test
    public void linkShareWithoutUrlFails() {
        proxy.doShare("{\"title\":\"标题\"}");
        assertEquals(1, results.size());
        assertEquals(false, results.get(0).get("ok"));
        assertEquals("fail", results.get(0).get("message"));
        assertEquals("target url is missing", results.get(0).get("error"));
    }

    @Test
    public void imageShareSavesTheDownloadAndSharesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            proxy.doShare("{\"type\":\"1\",\"imageUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/a.png\"}");
        } finally {
            server.stop(0);
        }
        assertTrue(savedImage.length() > 0);
        assertSuccess();
    }

    @Test
    public void imageShareWithoutImageUrlFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        proxy.doShare("{\"type\":\"1\"}");
        assertEquals(1, results.size());
        assertEquals(false, results.get(0).get("ok"));
        assertEquals("fail", results.get(0).get("message"));
    }

    @Test
    public void refusedPermissionSharesNothing() {
        proxy.doShare("{\"type\":\"1\",\"imageUrl\":\"http://127.0.0.1:9/a.png\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertFalse(savedImage.exists());
    }

    @Test
    public void qzoneShareCompletes() {
        proxy.doQZoneShare("{\"title\":\"标题\",\"desc\":\"描述\",\"url\":\"http://shop.example/item\",\"imageUrl\":\"http://shop.example/a.png\"}");
        assertSuccess();
    }

    private void assertSuccess() {
        assertEquals(1, results.size());
        assertEquals(true, results.get(0).get("ok"));
        assertEquals("success", results.get(0).get("message"));
    }
}
