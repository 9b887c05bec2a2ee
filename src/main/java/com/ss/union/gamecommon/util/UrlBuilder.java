/*
 * Builds a URL by appending name=value pairs to a base string, with both parts passed through
 * DimenUtils.encode with "UTF-8".
 */
package com.ss.union.gamecommon.util;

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
        // The first parameter gets '?' and later ones '&'. If encoding leaves the text unchanged,
        // base "/a" with ("x","1") and then ("y","2") gives "/a?x=1&y=2". A base that already
        // contains '?' makes even the first parameter use '&'.
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(DimenUtils.encode(name, "UTF-8")).append('=')
                .append(DimenUtils.encode(value, "UTF-8"));
        return this;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
