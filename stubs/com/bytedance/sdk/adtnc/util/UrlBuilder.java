/* Stand-in for the domain-config (TNC) library's URL builder: appends query parameters as given
   (callers encode values themselves); a null value is left out. */
package com.bytedance.sdk.adtnc.util;

public class UrlBuilder {
    private final StringBuilder url;

    public UrlBuilder(String url) {
        this.url = new StringBuilder(url);
    }

    public void addParam(String name, Object value) {
        if (value == null) {
            return;
        }
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(value);
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
