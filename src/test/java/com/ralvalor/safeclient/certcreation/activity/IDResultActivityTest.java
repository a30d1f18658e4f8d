/*
 * Robolectric tests of IDResultActivity, driven against a real HTTP server on the loopback
 * address. Before each test, `register` subscribes a collector to the Otto bus and starts
 * `EntityAuthServer` on a free port; after each test, `unregister` undoes both. Every test goes
 * through `next`, which saves a server config pointing at a chosen port and builds the activity
 * from intent extras. It then clicks the next button and waits until an `AuthResultEvent` arrives.
 * Tests then check the shown fields, the event's content and the ID number stored under
 * "idCardNo4".
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralvalor.a3rdplugin.demo.event.IDCardHeadResult;
import com.ralvalor.authserver.EntityAuthServer;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.databases.ServerSettingConfig;
import com.ralvalor.safeclient.certcreation.event.AuthResultEvent;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;
import com.ralvalor.safeclient.certcreation.util.SharePreferencesUtil;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.ralvalor.safeclient.certcreation.activity.ConfigActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IDResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the subscriber below; `next` expects exactly one entry and reads index 0.
     */
    private final List<AuthResultEvent> results = new ArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onAuthResult(AuthResultEvent event) {
            results.add(event);
        }
    };
    private HttpServer server;
    private IDResultActivity activity;

    @Before
    public void register() throws Exception {
        OttoUtil.getBus().register(subscriber);
        // Port 0 lets the system pick a free port, which the tests read back through
        // `server.getAddress().getPort()`.
        server = EntityAuthServer.start(0);
    }

    @After
    public void unregister() {
        OttoUtil.getBus().unregister(subscriber);
        // A delay of 0 closes the server at once instead of waiting for open exchanges to finish.
        server.stop(0);
    }

    private AuthResultEvent next(IDCardHeadResult person, int port) throws Exception {
        // The card result travels as a Parcelable under the extra key "result".
        return next(new Intent().putExtra("result", person), port);
    }

    /**
     * The config is saved under "config" before the activity is built, so it is in place when the
     * click runs; only ip and port vary between tests.
     */
    private AuthResultEvent next(Intent extras, int port) throws Exception {
        ServerSettingConfig config = new ServerSettingConfig();
        config.ip = "127.0.0.1";
        config.port = String.valueOf(port);
        config.cert_alg = 1;
        SharePreferencesUtil.saveObject(app, "config", config);
        // `setClass` keeps the caller's extras and only adds the target component; `setup()` takes
        // the activity through create, start and resume.
        activity = Robolectric.buildActivity(IDResultActivity.class, extras.setClass(app, IDResultActivity.class))
                .setup().get();
        activity.findViewById(R.id.btn_next).performClick();
        // The wait ends once at least one event has been posted, whatever it carries.
        ConfigActivityTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // All outcomes (success, server error, no usable answer) are expected to finish the
        // activity and post exactly one VHSM event.
        assertTrue(activity.isFinishing());
        assertEquals(1, results.size());
        assertEquals(CryptoDevType.VHSM, results.get(0).cardType);
        return results.get(0);
    }

    private String storedIDCardNo() {
        // Null means no ID number was stored in the "certcreation" preferences.
        return app.getSharedPreferences("certcreation", Context.MODE_PRIVATE).getString("idCardNo4", null);
    }

    @Test
    public void plainExtrasShowAndSend() throws Exception {
        // Plain string extras instead of the "result" Parcelable; the same display and server
        // message are expected.
        AuthResultEvent result = next(new Intent().putExtra("name", "张三").putExtra("cardNum", "411000199001011234")
                .putExtra("address", "周口"), server.getAddress().getPort());
        assertEquals("411000199001011234", text(activity, R.id.tv_id_num));
        assertEquals("张三", text(activity, R.id.tv_name));
        // Matches the server's success text "认证通过：" + name + " " + idNum, so both fields reached
        // the server.
        assertEquals("认证通过：张三 411000199001011234", result.response.message);
    }

    @Test
    public void successStoresTheIDNumberAndPostsTheResponse() throws Exception {
        AuthResultEvent result = next(new IDCardHeadResult("411000199001011234", "张三", "19900101", "汉", "周口"),
                server.getAddress().getPort());
        assertEquals("张三", text(activity, R.id.tv_name));
        // `CryptoDev.getCardId(VHSM)` gives "VHSM" + "0000000001".
        assertEquals("VHSM0000000001", result.cardID);
        assertEquals("认证通过：张三 411000199001011234", result.response.message);
        assertNull(result.error);
        assertEquals("411000199001011234", storedIDCardNo());
    }

    @Test
    public void errorAnswerPostsTheErrorWithAnEmptyCardID() throws Exception {
        // A null ID number makes the server's `field` return null, so `missing` is [idNum], giving
        // code 400 and "缺少：idNum".
        AuthResultEvent result = next(new IDCardHeadResult(null, "李四", "19900101", "汉", "周口"),
                server.getAddress().getPort());
        assertEquals("", result.cardID);
        assertNull(result.response);
        assertEquals("缺少：idNum", result.error.message);
        assertNull(storedIDCardNo());
    }

    @Test
    public void noServerOrUnreadableAnswerPostsNeitherResponseNorError() throws Exception {
        // Binding and then closing a socket yields a loopback port with no listener, so the
        // request cannot connect.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        // The second server answers 200 on every path, with a body that is not JSON.
        HttpServer unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unreadable.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 means a chunked body of any length.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("<html>".getBytes());
                exchange.close();
            }
        });
        unreadable.start();
        for (int port : new int[]{closedPort, unreadable.getAddress().getPort()}) {
            // Cleared each round because `next` asserts a single event and reads index 0.
            results.clear();
            AuthResultEvent result = next(new IDCardHeadResult("411000199001011234", "张三", "19900101", "汉", "周口"), port);
            // The card ID is still expected even when no answer could be read.
            assertEquals("VHSM0000000001", result.cardID);
            assertNull(result.response);
            assertNull(result.error);
            assertNull(storedIDCardNo());
        }
        unreadable.stop(0);
    }
}
