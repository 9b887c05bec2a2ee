/*
 * Stand-in for the account (sign-in) SDK's HTTP executor that the host hands in (its obfuscated
 * name is kept). The sign-in stand-in makes no requests, so it only names the calls.
 */
package com.bytedance.sdk.account;

import android.content.Context;

import java.util.Map;

public interface d_2 {
    String a(int method, String url) throws Exception;

    String a(int method, String url, Map<String, String> form) throws Exception;

    int a(Context context, Throwable error);
}
