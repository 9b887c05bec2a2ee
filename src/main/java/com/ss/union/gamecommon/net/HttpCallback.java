package com.ss.union.gamecommon.net;

/**
 * Result of a request run by HttpClientHolder. Called on the HTTP client's thread.
 */
public interface HttpCallback {
    /**
     * The code is the HTTP status or the data's error_code, and -1 when there is neither.
     */
    void onFailure(ApiException e);

    void onResponse(String response);
}
