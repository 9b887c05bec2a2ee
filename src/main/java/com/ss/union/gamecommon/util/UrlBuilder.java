package com.ss.union.gamecommon.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Appends URL-encoded query parameters to a base URL.
 */
public class UrlBuilder {

    private final StringBuilder url;

    public UrlBuilder(String baseUrl) {
        url = new StringBuilder(baseUrl == null ? "" : baseUrl);
    }

    public UrlBuilder addParam(String name, String value) {
        if (name == null) {
            return this;
        }
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(name)).append('=').append(encode(value));
        return this;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
