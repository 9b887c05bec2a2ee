/* Stand-in for the domain-config (TNC) library's network requester: fetches a URL's body. */
package com.bytedance.sdk.adtnc.sdk.api;

import java.util.Map;

public interface NetworkRequester {
    String request(AppInfo appInfo, String url, Map<String, String> headers) throws Exception;
}
