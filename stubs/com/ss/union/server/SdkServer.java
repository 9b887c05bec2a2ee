/* Stands in for the SDK's servers (API, domain config, push), which can't be had: an HTTPS server
   on 127.0.0.1, with a self-signed certificate for 127.0.0.1 made by the JDK's keytool. The start
   runs it on the port that the app's setting lg_sdk_server names, with the config in
   sdk-server.json beside this file (loadConfig); a test may change that config. Clients trust it
   through sslContext(), or through trustStore(), which the start makes the JVM's default.
   It answers the domain-config request (/get_domains/v4/) from its host-replacement map, the push
   API's message request (/push/messages/) once with each message it is given, and the SDK's own
   routes and pages, which each area registers (InitRoutes, PageRoutes, VAppRoutes, PayRoutes ...). It keeps
   the path of each request it got. */
package com.ss.union.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SdkServer {
    private static final String TAG = "SdkServer";
    private static final char[] PASSWORD = "sdk-server".toCharArray();
    private static SSLContext sslContext;
    private static File keyStoreFile;
    private final HttpsServer server;
    private final Map<String, String> hostReplaceMap;
    private final JSONArray pushMessages = new JSONArray();
    /** The config the routes answer from; a test may change it. */
    public final JSONObject config;
    /** The path of each request received, oldest first. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** A route's answer to a request. */
    public interface Route {
        JSONObject answer(Call call) throws Exception;
    }

    /**
     * A request as a route sees it: its path, its query and form parameters (a multipart form's
     * text parts too), and a multipart form's files by part name.
     */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final byte[] body;
        public final String contentType;

        Call(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.contentType = type == null ? "" : type;
            parseForm(exchange.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
            }
        }

        /** Each part: headers, a blank line, then its bytes up to the CRLF before the next boundary. */
        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
                if (start < 0 || !name.find() || name.start() > start) {
                    continue;
                }
                byte[] content = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, start).contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** On a free port, with the given host-replacement map and no other config. */
    public SdkServer(Map<String, String> hostReplaceMap) throws Exception {
        this(0, new JSONObject(), hostReplaceMap);
    }

    /** On the given port (0: a free one), answering from the config. */
    public SdkServer(int port, JSONObject config) throws Exception {
        this(port, config, new HashMap<String, String>());
        JSONObject map = config.optJSONObject("host_replace_map");
        if (map != null) {
            for (java.util.Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                String key = keys.next();
                hostReplaceMap.put(key, map.getString(key));
            }
        }
    }

    private SdkServer(int port, JSONObject config, Map<String, String> hostReplaceMap) throws Exception {
        this.config = config;
        this.hostReplaceMap = hostReplaceMap;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        route("/get_domains/v4/", new Route() {
            @Override
            public JSONObject answer(Call call) throws Exception {
                JSONObject data = new JSONObject().put("host_replace_map", new JSONObject(SdkServer.this.hostReplaceMap));
                return success(data);
            }
        });
        route("/push/messages/", new Route() {
            @Override
            public JSONObject answer(Call call) throws Exception {
                synchronized (pushMessages) {
                    JSONObject reply = success(new JSONArray(pushMessages.toString()));
                    while (pushMessages.length() > 0) {
                        pushMessages.remove(0);
                    }
                    return reply;
                }
            }
        });
        InitRoutes.register(this);
        VideoRoutes.register(this);
        PageRoutes.register(this);
        VAppRoutes.register(this);
        AccountRoutes.register(this);
        RealNameRoutes.register(this);
        PayRoutes.register(this);
        FeedbackMailRoutes.register(this);
        server.start();
    }

    /** Answers the path (and the paths below it) with the route. */
    public void route(String path, final Route route) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Call call = new Call(exchange, readAll(exchange.getRequestBody()));
                    received.add(call.path);
                    Log.i(TAG, call.method + " " + call.path + " " + call.params);
                    JSONObject answer = route.answer(call);
                    Log.i(TAG, "answer " + call.path + " " + answer);
                    reply(exchange, 200, "application/json; charset=utf-8",
                            answer.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    Log.e(TAG, "failed " + exchange.getRequestURI(), e);
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    /** Serves the bytes under the path, as a page or a file. */
    public void serve(String path, final String contentType, final byte[] content) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(exchange.getRequestURI().getPath());
                Log.i(TAG, exchange.getRequestMethod() + " " + exchange.getRequestURI());
                reply(exchange, 200, contentType, "HEAD".equals(exchange.getRequestMethod()) ? null : content);
            }
        });
    }

    /** Sends each request for the path on to the address that its query parameter names. */
    public void redirect(String path, final String parameter) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Call call = new Call(exchange, readAll(exchange.getRequestBody()));
                received.add(call.path);
                Log.i(TAG, call.method + " " + call.path + " " + call.params);
                if (call.param(parameter).isEmpty()) {
                    reply(exchange, 400, "text/plain", ("no " + parameter).getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.getResponseHeaders().set("Location", call.param(parameter));
                    reply(exchange, 302, "text/plain", null);
                }
            }
        });
    }

    /** How many requests reached the path. */
    public int count(String path) {
        int count = 0;
        for (String each : received) {
            if (each.equals(path)) {
                count++;
            }
        }
        return count;
    }

    public static JSONObject success(Object data) throws Exception {
        return new JSONObject().put("message", "success").put("data", data);
    }

    public static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    /**
     * host:port, as the app names a server.
     */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void addPushMessage(JSONObject message) {
        synchronized (pushMessages) {
            pushMessages.put(message);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The config shipped beside this class, with the server's host:port for each "{server}". */
    public static JSONObject loadConfig(String host) throws Exception {
        InputStream in = SdkServer.class.getResourceAsStream("sdk-server.json");
        return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8).replace("{server}", host));
    }

    /**
     * Holds the server's key and trusts its certificate, for both ends.
     */
    public static synchronized SSLContext sslContext() throws Exception {
        if (sslContext == null) {
            File file = File.createTempFile("sdk-server", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "sdk-server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
            Scanner output = new Scanner(keytool.getInputStream(), "UTF-8").useDelimiter("\\A");
            String message = output.hasNext() ? output.next() : "";
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + message);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(file);
            keyStore.load(in, PASSWORD);
            in.close();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            keyStoreFile = file;
        }
        return sslContext;
    }

    /**
     * Makes the JVM's default trust store the one that trusts this server; it has to run before
     * the first TLS use.
     */
    public static void trustStore() throws Exception {
        sslContext();
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        if (bytes != null) {
            out.write(bytes);
        }
        out.close();
    }
}
