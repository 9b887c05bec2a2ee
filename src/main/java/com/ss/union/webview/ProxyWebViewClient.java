/*
 * Intercepts WebView GET requests over http or https and, when an external resolver maps the
 * request URL to a different URL, fetches that URL itself with HttpURLConnection and hands the
 * body back to the WebView as a WebResourceResponse. shouldInterceptRequest funnels into
 * buildInterceptResponse, which copies the WebView's cookies into the outgoing headers, opens the
 * connection through openConnection (which follows redirects by hand), and stores any Set-Cookie
 * values back under the original URL. For HTTPS, the inner HostnameSocketFactory and a custom
 * verifier check the certificate against the Host request property rather than the connected
 * address. Any failure yields null, so the WebView loads the request normally; main-frame load
 * errors are reported under the same module id.
 */
package com.ss.union.webview;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ProxyWebViewClient extends WebViewClient {

    /**
     * Passed as the first argument to both external calls, the resolve and the error report.
     */
    private String moduleId = "160247";

    @Override
    @CallSuper
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse interceptResponse = null;
        // Any throwable from building the response is swallowed so interception never breaks page
        // loading; a null result falls back to the default WebView handling.
        try {
            interceptResponse = buildInterceptResponse(view, request);
        } catch (Throwable ignored) {
        }
        return interceptResponse == null ? super.shouldInterceptRequest(view, request) : interceptResponse;
    }

    @Override
    @CallSuper
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        try {
            // WebResourceRequest and isForMainFrame need API 21, hence the guard; only top-level
            // page failures are reported, not subresource errors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.isForMainFrame()) {
                    reportMainFrameError(request.getUrl().toString());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private WebResourceResponse buildInterceptResponse(WebView view, WebResourceRequest request) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //版本低于android5.0 不拦截
            return null;
        }

        Uri uri = request.getUrl();
        String url = uri.toString();
        // When the resolver returns the same string, no rewrite applies and the WebView fetches
        // the request itself.
        String realUrl = resolveUrl(url);

        //链接未被替换时不拦截
        if (url.equals(realUrl)) {
            return null;
        }
        String scheme = uri.getScheme().trim();
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();


        // WebResourceRequest carries no body, so only GET over http or https is re-issued here;
        // every other request falls through to null.
        if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) && method.equalsIgnoreCase("get")) {

            // Cookies are looked up for the original url, not realUrl, so the resolved target
            // receives the cookies the WebView holds for the page's own address; an existing
            // Cookie header is left as it is.
            if (headers != null && !hasCookieHeader(headers)) {
                loadCookies(headers, url);
            }

            // Redirect counting starts at 0; a null connection means a failure or an unfollowed
            // redirect, and the WebView then loads the original URL.
            final URLConnection conn = openConnection(realUrl, headers, 0);
            if (conn == null) {
                return null;
            }

            String contentType = conn.getContentType();
            String mimeType = extractMimeType(contentType);
            // For a Content-Type of "text/html; charset=utf-8", mimeType is "text/html" and
            // encoding is "utf-8".
            String encoding = extractCharset(contentType);

            // The cast holds because openConnection only returns the HttpURLConnection it opened;
            // the response code was already read there, so no second request is made.
            final HttpURLConnection httpUrlConnection = (HttpURLConnection) conn;
            int code = httpUrlConnection.getResponseCode();
            String msg = httpUrlConnection.getResponseMessage();

            // Without a Content-Type no response is built and the method returns null.
            if (!TextUtils.isEmpty(mimeType)) {
                //无编码的非媒体、非html资源不拦截
                if (TextUtils.isEmpty(encoding) && !isMediaType(mimeType) && !mimeType.equals("text/html")) {
                    return null;
                }

                // The body stream is handed to the WebView unread and the connection is not
                // disconnected here, since the WebView consumes the stream afterwards.
                WebResourceResponse response = new WebResourceResponse(mimeType, encoding, httpUrlConnection.getInputStream());
                response.setStatusCodeAndReasonPhrase(code, msg);
                //复制响应头并保存cookie
                Set<String> keySet = httpUrlConnection.getHeaderFields().keySet();
                Map<String, String> responseHeaders = new HashMap<String, String>();
                for (String key : keySet) {
                    responseHeaders.put(key, httpUrlConnection.getHeaderField(key));
                    // Each Set-Cookie value is stored under the original url, so the cookies
                    // belong to the page address the WebView knows rather than to realUrl.
                    if ("set-cookie".equalsIgnoreCase(key)) {
                        for (String cookie : httpUrlConnection.getHeaderFields().get(key)) {
                            storeCookies(view.getContext(), url, cookie);
                        }
                    }
                }
                response.setResponseHeaders(responseHeaders);
                return response;
            }
        }

        return null;
    }


    /**
     * 从adtnc中获取真实链接
     */
    private String resolveUrl(String url) {
        return com.bytedance.sdk.adtnc.a_2.a().a(moduleId, url);
    }

    /**
     * 上报返回的错误信息
     */
    private void reportMainFrameError(String url) {
        // The failing URL is wrapped in a new a_2 together with a new Exception, which carries the
        // stack trace of this call.
        com.bytedance.sdk.adtnc.a_2.a().a(moduleId, new com.bytedance.sdk.adtnc.sdk.a.a_2(url), new Exception());
    }

    /**
     * Reads the WebView cookie store for urlString and puts the result into the map passed in as
     * one Cookie header; nothing is added when no cookie is stored, and any failure leaves the map
     * unchanged.
     */
    private void loadCookies(Map<String, String> headers, String urlString) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(urlString);

            if (!TextUtils.isEmpty(cookie)) {
                headers.put("Cookie", cookie);
            }
        } catch (Throwable ignored) {
        }
    }

    private void storeCookies(Context context, String urlString, String cookie) {
        try {
            // Before API 21, CookieSyncManager must be created before CookieManager is used and
            // before sync is called.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(context.getApplicationContext());
            }
            CookieManager cookieManager = CookieManager.getInstance();
            // Only the part before the first ';' is stored: for "sid=abc; Path=/" the stored
            // cookie is "sid=abc", and a value with no ';' is stored whole.
            int end = cookie.indexOf(";");
            cookieManager.setCookie(urlString, end == -1 ? cookie : cookie.substring(0, end));
            CookieSyncManager.getInstance().sync();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 打开链接设置cookie域名和ip. redirects counts the hops already followed; after 20, the limit
     * HttpURLConnection itself keeps, a further redirect is not followed.
     */
    private URLConnection openConnection(String urlString, Map<String, String> headers, int redirects){
        try {
            URL url = new URL(urlString);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            final URLConnection conn = urlConnection;

            if (headers != null) {
                for (Map.Entry<String, String> entrySet : headers.entrySet()) {
                    urlConnection.setRequestProperty(entrySet.getKey(), entrySet.getValue());
                }
            }

            //设置domain(协议、tls/sni、验证域名workaround)
            final String domain = url.getHost();
            // The HTTPS verifier and socket factory read this same property back to pick the SNI
            // name and the name to check.
            urlConnection.setRequestProperty("Host", domain);
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            // Automatic redirects are off so each hop is handled below, re-applying the headers
            // and the HTTPS hooks to every new connection.
            urlConnection.setInstanceFollowRedirects(false);

            //HTTPS 时按 Host 头进行 SNI 设置与主机名校验
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) conn;
                // The factory is bound to this connection so it can read the Host property during
                // the handshake.
                httpsUrlConnection.setSSLSocketFactory(new HostnameSocketFactory(httpsUrlConnection));
                httpsUrlConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Falls back to the URL's host when no Host property is set.
                        String hostheadervalue = urlConnection.getRequestProperty("Host");
                        if (hostheadervalue == null) {
                            hostheadervalue = urlConnection.getURL().getHost();
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostheadervalue, session);
                    }
                });
            }
            // normally, 3xx is redirect
            int status = urlConnection.getResponseCode();
            // The getResponseCode call above is what connects and, for HTTPS, runs the handshake
            // through HostnameSocketFactory; any status from 300 to 399 is treated as a redirect.
            if (isRedirectStatus(status)) {
                // get the redirect url from "location" header field
                String newUrlString = urlConnection.getHeaderField("Location");
                if (newUrlString == null) {
                    newUrlString = urlConnection.getHeaderField("location");
                }
                // Each hop's connection is released before the next one is opened.
                urlConnection.disconnect();
                // A 3xx with no Location header, or one arriving once redirects has reached 20,
                // ends in null.
                if (newUrlString != null && redirects < 20) {
                    if (!newUrlString.startsWith("http://") && !newUrlString.startsWith("https://")) {
                        URL originalUrl = new URL(urlString);
                        // make relative URL to absolute URL
                        newUrlString = originalUrl.getProtocol() + "://" + originalUrl.getHost() + newUrlString;
                    }
                    // The same headers map is reused on every hop, including any Cookie loaded for
                    // the original URL.
                    return openConnection(newUrlString, headers, redirects + 1);
                } else {
                    return null;
                }
            }
            // For a non-redirect status the connection is returned already connected, with its
            // response code read.
            return conn;
        } catch (MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Every exception, including a malformed redirect target or a failed hostname check, is
        // printed and ends here in null.
        return null;
    }

    private boolean isMediaType(String mimeType){
        // Matches on the type prefix, so "image/png", "audio/mpeg" and "video/mp4" all count as
        // media.
        return mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video");
    }

    /**
     * mime 类型
     */
    private String extractMimeType(String rawContentType) {
        // Returns everything before the first ';', so "text/html" with no parameters stays
        // "text/html"; null in gives null out.
        return rawContentType == null ? null : rawContentType.split(";")[0];
    }

    /**
     * 编码格式
     */
    private String extractCharset(String rawContentType) {
        String charset = null;
        if (rawContentType != null) {
            // Only the second ';' field is examined and whatever follows its first '=' is
            // returned; "text/html" with no parameters yields null.
            String[] fieldList = rawContentType.split(";");
            if (fieldList.length > 1) {
                String field = fieldList[1];
                if (field.contains("=")) {
                    charset = field.substring(field.indexOf("=") + 1);
                }
            }
        }
        return charset;
    }

    private boolean isRedirectStatus(int status) {
        return status >= 300 && status < 400;
    }

    private boolean hasCookieHeader(Map<String, String> headers) {
        boolean hasCookie = false;
        for (Map.Entry<String, String> entrySet : headers.entrySet()) {
            // Key matching is a case-sensitive substring test, so a key containing "Cookie" counts
            // and a lowercase "cookie" key does not.
            if (entrySet.getKey().contains("Cookie")) {
                hasCookie = true;
                break;
            }

        }
        return hasCookie;
    }

    /**
     * This factory performs the TLS layering over the socket HttpsURLConnection has already
     * connected, setting SNI from the Host property and checking the hostname. Besides the
     * layered createSocket overload, only the unconnected one returns a socket: a plain one for
     * the connection to connect and then layer.
     */
    class HostnameSocketFactory extends SSLSocketFactory {
        private final String TAG = HostnameSocketFactory.class.getSimpleName();
        /**
         * Set once in the constructor; its Host property supplies the SNI and verification name
         * for each handshake.
         */
        private HttpsURLConnection conn;
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public HostnameSocketFactory(HttpsURLConnection conn){
            this.conn = conn;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            //get the "Host" property
            String hostname = conn.getRequestProperty("Host");
            if (null == hostname){
                hostname = host;
            }

            // The peer address is read before s may be closed; the SSLSocket below dials that
            // address and port itself instead of wrapping s.
            InetAddress address = s.getInetAddress();
            if (autoClose) {
                // we don't need the socket anymore
                // close its underlying stream and release the port
                s.close();
            }

            // getDefault(0) gives a factory with no handshake timeout.
            SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory)SSLCertificateSocketFactory.getDefault(0);
            SSLSocket ssl = (SSLSocket)sslSocketFactory.createSocket(address, port);
            String[] protocols = ssl.getSupportedProtocols();
            // Every protocol the socket supports is enabled, not only the default set.
            ssl.setEnabledProtocols(protocols);

            // if API level >= 17, use standard API to call setHostname
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setHostname sets the SNI name sent in the handshake from API 17 onwards.
                sslSocketFactory.setHostname(ssl, hostname);
            } else {
                // otherwise try setting the hostname via reflection if any
                // otherwise we can't set the hostname, just let it work regardless
                try {
                    ssl.getClass().getMethod("setHostname", String.class).invoke(ssl, hostname);
                } catch (Exception e) {
                    //skip it
                }
            }

            // verify hostname and certificate
            SSLSession session = ssl.getSession();

            // A mismatch throws, which fails getResponseCode in openConnection and makes it return
            // null.
            if (!defaultVerifier.verify(hostname, session)) {
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + hostname);
            }
            return ssl;
        }

        @Override
        public Socket createSocket() throws IOException {
            return new Socket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return null;
        }
    }

}
