package org.cocos2dx.javascript;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A device's TLS, as the in-app browser's own fetches (ProxyWebViewClient) use it, which the JVM
 * lacks: this shadow of android.net.SSLCertificateSocketFactory, whose platform sockets Robolectric
 * doesn't have, opens the JVM's default TLS sockets and sends a host name (not an address) as SNI.
 */
@Implements(SSLCertificateSocketFactory.class)
public class DeviceTls {
    @Implementation
    protected Socket createSocket(InetAddress address, int port) throws IOException {
        // The socket connects to the address as given; the name sent as SNI is added later by
        // setHostname.
        return SSLSocketFactory.getDefault().createSocket(address, port);
    }

    @Implementation
    protected void setHostname(Socket socket, String hostName) {
        if (!hostName.matches("[0-9.]+|.*:.*")) {
            // The cast holds for sockets made by createSocket above, which come from the JVM's
            // default SSL factory.
            SSLSocket ssl = (SSLSocket) socket;
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(hostName)));
            ssl.setSSLParameters(parameters);
        }
    }
}
