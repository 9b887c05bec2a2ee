/* Stands in for the SDK's servers, on 127.0.0.1 and a free port, over HTTPS with a self-signed
   certificate for 127.0.0.1 (made by the JDK's keytool; clients trust it through sslContext()).
   It answers the domain-config request (/get_domains/v4/) from the host-replacement map it is
   given, and the push API's message request (/push/messages/) once with each message it is
   given. Later issues add the SDK's own API. */
package com.ss.union.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SdkServer {
    private static SSLContext sslContext;
    private final HttpsServer server;
    private final JSONArray pushMessages = new JSONArray();

    public SdkServer(final Map<String, String> hostReplaceMap) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/get_domains/v4/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject data = new JSONObject().put("host_replace_map", new JSONObject(hostReplaceMap));
                    reply(exchange, new JSONObject().put("message", "success").put("data", data));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/push/messages/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject reply = new JSONObject().put("message", "success");
                    synchronized (pushMessages) {
                        reply.put("data", new JSONArray(pushMessages.toString()));
                        while (pushMessages.length() > 0) {
                            pushMessages.remove(0);
                        }
                    }
                    reply(exchange, reply);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        server.start();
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

    /**
     * Holds the server's key and trusts its certificate, for both ends.
     */
    public static synchronized SSLContext sslContext() throws Exception {
        if (sslContext == null) {
            File file = File.createTempFile("sdk-server", ".p12");
            file.delete();
            char[] password = "sdk-server".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "sdk-server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(password)).redirectErrorStream(true).start();
            Scanner output = new Scanner(keytool.getInputStream(), "UTF-8").useDelimiter("\\A");
            String message = output.hasNext() ? output.next() : "";
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + message);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(file);
            keyStore.load(in, password);
            in.close();
            file.delete();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        }
        return sslContext;
    }

    private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
