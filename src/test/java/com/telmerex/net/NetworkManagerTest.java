/*
 * Tests NetworkManager.connector against a local server started through AppDriver before each test
 * and stopped after it. send wraps a command in a QuietHandler whose two callbacks fill a Result.
 * It then idles the Robolectric main looper in 10 ms steps for up to ten seconds and fails if
 * neither callback ran. register asks for an SMS code, reads the issued code from the server and
 * registers with it. The tests cover the session id being set by the first commands, the offline
 * error and the common JSON fields of each request. The last test points httpUrl at a recording
 * HttpServer and restores it in a finally block.
 */
package com.telmerex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenberen.ishang.AppDriver;
import com.sun.net.httpserver.HttpServer;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalogSongs;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.newcmd.CmdNewMemberLogin;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /** What the handler was told: networkEnd's command, or networkError's code and text. */
    static class Result {
        Object end;
        String code;
        String info;
        boolean done;
    }

    /**
     * Replaced with a new server before each test.
     */
    private StandInServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.sign();
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so each test starts with a new server.
        server.stop();
    }

    private Result send(Object cmd) {
        final Result r = new Result();
        // The callbacks only fill r, and send reads it once done is set.
        NetworkManager.getInstance().connector(ctx, cmd, new QuietHandler(ctx) {
            @Override
            protected void networkEnd(Object cmdObj) {
                r.end = cmdObj;
                r.done = true;
            }

            @Override
            public void networkError(Object cmdObj, String resCode, String resInfo) {
                r.code = resCode;
                r.info = resInfo;
                r.done = true;
            }
        });
        // A wall-clock limit of ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!r.done && System.currentTimeMillis() < end) {
            // Each pass runs the main looper's tasks due within the next 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("no answer", r.done);
        return r;
    }

    private CmdNewMemberLogin login(String phone, String password) {
        CmdNewMemberLogin cmd = new CmdNewMemberLogin();
        cmd.request.phone = phone;
        cmd.request.password = password;
        return cmd;
    }

    private void register(String phone, String password) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        sms.request.flag = 1;
        assertNotNull(send(sms).end);
        CmdNewMemberRegister reg = new CmdNewMemberRegister();
        reg.request.phone = phone;
        reg.request.password = password;
        // The code the server issued for this phone, read back from the server.
        reg.request.verifycode = server.lastSmsCode(phone);
        assertNotNull(send(reg).end);
    }

    @Test
    public void commandAuthorizesFirstThenReachesNetworkEndWithTypedFields() {
        // A fresh config has sid 0, so a non-zero sid after register shows authorization ran.
        assertEquals(0, NetConfig.getIntConfig("sid", 0));
        register("13800000001", "secret1");
        assertNotEquals("user_authorize ran before the first command", 0, NetConfig.getIntConfig("sid", 0));

        Result r = send(login("13800000001", "secret1"));
        CmdNewMemberLogin done = (CmdNewMemberLogin) r.end;
        assertEquals("13800000001", done.response.result.mobile);
        // newMemeberId is spelled as the response class declares it.
        assertFalse(done.response.result.newMemeberId.isEmpty());
    }

    @Test
    public void noNetworkTakesTheOfflinePath() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, and the command fails with code -2
        // and an error text.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result r = send(login("13800000003", "x"));
        assertEquals("-2", r.code);
        assertEquals("无可用网络连接", r.info);
    }

    @Test
    public void requestCarriesTheCommonKeys() throws Exception {
        register("13800000004", "secret4");
        final String[] body = new String[1];
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads the request body one byte at a time until the end of the stream.
            for (int c; (c = in.read()) != -1; ) {
                buf.write(c);
            }
            body[0] = buf.toString("UTF-8");
            // A reply with resCode 0 and an empty resInfo, so each recorded command gets an answer
            // and send returns.
            byte[] reply = "{\"resCode\":\"0\",\"resInfo\":\"\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        recorder.start();
        JSONObject sent;
        try {
            // Every later command goes to the recorder until the finally block restores the
            // server's URL.
            NetConfig.setConfig("httpUrl", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/ishang", false);
            send(login("13800000004", "secret4"));
            // Parsed before the next send, which overwrites body[0].
            sent = new JSONObject(body[0]);
            send(new CmdGetCatalogSongs());
        } finally {
            recorder.stop(0);
            // Restored even if a send fails, so the stopped recorder is never used again.
            NetConfig.setConfig("httpUrl", server.url(), false);
        }
        assertEquals("new_member_login", sent.getString("method"));
        assertEquals("13800000004", sent.getString("phone"));
        assertEquals(NetConfig.getIntConfig("sid", 0), sent.getInt("sid"));
        assertEquals(NetConfig.getIMSI(ctx), sent.getString("imsi"));
        for (String key : new String[]{"sessionId", "sign", "timestamp", "networkType", "protocolCode", "format"}) {
            assertTrue("missing " + key, sent.has(key));
        }
        // Only the timestamp's length is checked, not its value.
        assertEquals(14, sent.getString("timestamp").length());
        // body[0] now holds the second request's body.
        JSONObject songs = new JSONObject(body[0]); // get_catalog_songs carries the request header too
        assertEquals("get_catalog_songs", songs.getString("method"));
        assertEquals(sent.getString("protocolCode"), songs.getString("protocolCode"));
        assertEquals("json", songs.getString("format"));
    }
}
