/*
 * Stand-in for the download library's network executor (obfuscated as com.ss.android.c.a.a.g), which
 * the app gives to carry out the library's requests.
 */
package com.ss.android.c.a.a;

import java.util.Map;

public interface g {
    void execute(String method, String url, Map<String, Object> params, p callback);
}
