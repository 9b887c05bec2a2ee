/* Stand-in for the domain-config (TNC) library's request descriptor: the URL of a request whose
   outcome is reported to the library. */
package com.bytedance.sdk.adtnc.sdk.a;

public class a_2 {
    public final String url;

    public a_2(String url) {
        this.url = url;
    }
}
