/*
 * Stands in for the Reyun tracking server, which can't be had. It takes both transports the game
 * SDK sends on: SDKDataSyncer's TCP frames (payload plain or AES-encrypted as AESEncryptor does it)
 * and the HTTP receive/* calls. It keeps each request it received, decrypted, and answers as the
 * SDK expects: {"status":0}, with "ts", the time on its own clock, for receive/gettime. While it is
 * set down it refuses everything.
 */
package com.reyun.server;

import android.util.Log;

import com.reyun.game.utils.AESEncryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TrackingServer {
    private static final String TAG = "TrackingServer";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The API of each TCP api byte.
     */
    private static final String[] TCP_APIS = {"gettime", "batch", "install", "startup", "register",
            "loggedin", "payment", "event", "order", "form", "adshow", "adclick", "profile", "dpquery",
            "viewend", "15", "appduration", "pkginfo", "heartbeat", "economy", "quest"};

    /**
     * A request as the server received it.
     */
    public static class Received {
        public final String transport;
        public final String api;
        public final JSONObject body;

        Received(String transport, String api, JSONObject body) {
            this.transport = transport;
            this.api = api;
            this.body = body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<Received>();

    /**
     * The frames and calls refused while down.
     */
    public final AtomicInteger refused = new AtomicInteger();

    private final Clock clock;
    private final ServerSocket tcp;
    private final HttpServer http;
    private volatile boolean down;

    /**
     * Listens on this machine; port 0 takes a free one.
     */
    public TrackingServer(Clock clock, int tcpPort, int httpPort) throws IOException {
        this.clock = clock;
        InetAddress local = InetAddress.getLoopbackAddress();
        // Binds only to the loopback address, so only clients on this device can reach it, unlike
        // the tracking service, which is reached over the network.
        tcp = new ServerSocket(tcpPort, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/receive/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerHttp(exchange);
            }
        });
        http.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptTcp();
            }
        }, TAG);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * The events named what, sent alone or in a batch.
     */
    public List<JSONObject> events(String what) {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (Received r : received) {
            JSONArray batch = r.body.optJSONArray("data");
            if (batch == null) {
                batch = new JSONArray().put(r.body);
            }
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.optJSONObject(i);
                if (event != null && what.equals(event.optString("what"))) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    public void close() throws IOException {
        http.stop(0);
        tcp.close();
    }

    private String answer(String transport, String api, String text) throws JSONException {
        received.add(new Received(transport, api, text == null ? new JSONObject() : new JSONObject(text)));
        Log.i(TAG, transport + " " + api + " " + (text == null ? "" : text));
        JSONObject reply = new JSONObject().put("status", 0);
        if ("receive/gettime".equals(api)) {
            reply.put("ts", clock.millis());
        }
        return reply.toString();
    }

    private void answerHttp(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        int code = 200;
        String reply = "{\"status\":1}";
        if (down) {
            refused.incrementAndGet();
            code = 503;
        } else {
            try {
                reply = answer("http", exchange.getRequestURI().getPath().substring(1),
                        body.length == 0 ? null : new String(body, UTF_8));
            } catch (JSONException e) {
                code = 400;
            }
        }
        byte[] bytes = reply.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                final Socket socket = tcp.accept();
                Thread connection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serveTcp(socket);
                    }
                }, TAG);
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Frames: size(4), main(1), secondary(1), api(1), 0(2), 1(1), 0(4), dataSize(4), data. Each
     * reply: length(2), JSON text, CR LF. A refused frame closes the connection.
     */
    private void serveTcp(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                if (down) {
                    refused.incrementAndGet();
                    break;
                }
                int api = frame[2] & 0xFF;
                int dataSize = ByteBuffer.wrap(frame, 10, 4).getInt();
                byte[] data = Arrays.copyOfRange(frame, 14, 14 + dataSize);
                String reply = answer("tcp", "receive/" + (api < TCP_APIS.length ? TCP_APIS[api] : String.valueOf(api)),
                        dataSize == 0 ? null : decode(data)) + "\r\n";
                byte[] bytes = reply.getBytes(UTF_8);
                out.write(new byte[]{(byte) (bytes.length >> 8), (byte) bytes.length});
                out.write(bytes);
                out.flush();
            }
        } catch (EOFException e) {
            // The SDK closed the connection.
        } catch (Exception e) {
            Log.w(TAG, "tcp connection dropped: " + e);
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * The payload is plain JSON, or 16 bytes of IV and the AES ciphertext.
     */
    private static String decode(byte[] data) throws Exception {
        String plain = new String(data, UTF_8);
        try {
            new JSONObject(plain);
            return plain;
        } catch (JSONException e) {
            Cipher cipher = Cipher.getInstance(AESEncryptor.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESEncryptor.KEY, "AES"),
                    new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
