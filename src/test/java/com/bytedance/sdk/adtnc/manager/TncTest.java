/*
 * Tests domain config loading and URL rewriting against a local HTTPS server. Each test points
 * init at the server list, then waits in await until resolve(PAGE) changes. It then checks whether
 * the host game.example is swapped for the server's host. The tests drive the main looper by hand,
 * and one of them moves the sandbox clock past the three-minute refresh gap. The replacements map
 * decides what game.example maps to, and setUp fills it.
 */
package com.bytedance.sdk.adtnc.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.bytedance.sdk.adtnc.a_2;
import com.ss.union.server.SdkServer;
import com.ss.union.webview.ProxyWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * The domain config fetched by ConfigRefreshManager and URLs rewritten by
 * HostReplaceManager, both through the adtnc facade as SdkInitializer and ProxyWebViewClient call it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.sdk.adtnc.manager")
public class TncTest {
    private static final String PAGE = "https://game.example/page?id=1";
    private final Map<String, String> replacements = new HashMap<>();
    private SdkServer server;
    private String replaced;

    @Before
    public void setUp() throws Exception {
        // The sandbox's wall clock starts near 0; a device's is far past the 3-minute gap.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = new SdkServer(replacements);
        // New HttpsURLConnections use the SSL context from SdkServer, so the test server's
        // certificate is accepted.
        HttpsURLConnection.setDefaultSSLSocketFactory(SdkServer.sslContext().getSocketFactory());
        replacements.put("game.example", server.getHost());
        // The expected rewrite keeps the scheme, path and query of PAGE and changes only the host.
        replaced = "https://" + server.getHost() + "/page?id=1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configFromTheServerReplacesTheHost() {
        init(server.getHost());
        assertEquals(replaced, resolve(PAGE));
        // A host the config does not list is returned unchanged.
        assertEquals("https://other.example/", resolve("https://other.example/"));
    }

    @Test
    public void aFailingServerIsFollowedByTheNext() throws Exception {
        // Port 0 asks the system for a free port. Closing the socket leaves a port that nothing
        // listens on, so connections to it fail.
        ServerSocket socket = new ServerSocket(0);
        String closed = "127.0.0.1:" + socket.getLocalPort();
        socket.close();
        // The server list starts with an empty entry and then the closed port. The config still
        // arrives from the third entry.
        init("", closed, server.getHost());
        assertEquals(replaced, resolve(PAGE));
    }

    @Test
    public void noNormalRefreshWithinThreeMinutesOfSuccess() {
        init(server.getHost());
        // Points game.example at a host that cannot serve pages. A config fetched after this line
        // would show up in resolve() as this address.
        replacements.put("game.example", "127.0.0.1:1");
        reportError(PAGE);
        // The error comes within three minutes of a successful fetch, so no new config arrives.
        // await waits the full 500 ms because resolve(PAGE) never changes.
        await(500);
        assertEquals(replaced, resolve(PAGE));

        // Idling the paused main looper moves the sandbox clock forward by three minutes plus 1
        // ms, just past the gap.
        shadowOf(Looper.getMainLooper()).idleFor(TimeUnit.MINUTES.toMillis(3) + 1, TimeUnit.MILLISECONDS);
        reportError(PAGE);
        await(5000);
        assertEquals("https://127.0.0.1:1/page?id=1", resolve(PAGE));
    }

    @Test
    public void threeErrorsStopTheReplacementUntilANewConfig() {
        init(server.getHost());
        ProxyWebViewClient client = new ProxyWebViewClient();
        // A sub-frame error is not reported; main-frame errors count against the replacement host.
        client.onReceivedError(null, request(PAGE, false), error());
        client.onReceivedError(null, request(PAGE, true), error());
        client.onReceivedError(null, request(PAGE, true), error());
        assertEquals(replaced, resolve(PAGE));
        // This is the third main-frame error, after which PAGE is no longer rewritten.
        client.onReceivedError(null, request(PAGE, true), error());
        assertEquals(PAGE, resolve(PAGE));

        // A fresh config turns the replacement back on.
        init(server.getHost());
        assertEquals(replaced, resolve(PAGE));
    }

    /**
     * init passes the servers to the facade through g(), then blocks up to 5 s for the fetched
     * config to change resolve(PAGE).
     */
    private void init(final String... servers) {
        final Context context = RuntimeEnvironment.getApplication();
        a_2.a().a(new com.bytedance.sdk.adtnc.sdk.b.a_2() {
            @Override
            public Context a() {
                return context;
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public String c() {
                return "1234";
            }

            @Override
            public int d() {
                return 1670;
            }

            @Override
            public String[] g() {
                return servers;
            }
        });
        await(5000);
    }

    private static String resolve(String url) {
        return a_2.a().a("160247", url);
    }

    private static void reportError(String url) {
        a_2.a().a("160247", new com.bytedance.sdk.adtnc.sdk.a.a_2(url), new Exception());
    }

    /**
     * Runs the main looper until the config in force changes or the time is up.
     */
    private static void await(long millis) {
        // The loop stops as soon as the rewrite of PAGE differs from this starting value, or when
        // the time runs out. If nothing changes, the caller waits the full duration.
        String before = resolve(PAGE);
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        while (System.nanoTime() < end && before.equals(resolve(PAGE))) {
            // Runs pending main-looper tasks. The 10 ms sleep leaves time for work on other
            // threads, such as the server's answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without any error.
                return;
            }
        }
    }

    /** A GET of the url as a WebView hands it to its client. */
    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                // -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the description below.
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
    }
}
