/*
 * Stand-in for the download library's settings hook (obfuscated as com.ss.android.c.a.a.i).
 */
package com.ss.android.c.a.a;

import org.json.JSONObject;

public interface i {
    JSONObject get();
}
