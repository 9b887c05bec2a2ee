/*
 * Stand-in for the download library's event (obfuscated as com.ss.android.c.a.d.d): its tag, its
 * label, the id and value it is about, and its extra data.
 */
package com.ss.android.c.a.d;

import org.json.JSONObject;

public class d {
    private final String tag;
    private final String label;
    private final long id;
    private final long extraValue;
    private final JSONObject extra;

    public d(String tag, String label, long id, long extraValue, JSONObject extra) {
        this.tag = tag;
        this.label = label;
        this.id = id;
        this.extraValue = extraValue;
        this.extra = extra;
    }

    public String a() {
        return tag;
    }

    public String b() {
        return label;
    }

    public long d() {
        return id;
    }

    public long e() {
        return extraValue;
    }

    public JSONObject f() {
        return extra;
    }

    @Override
    public String toString() {
        return "tag=" + tag + " label=" + label + " id=" + id + " extraValue=" + extraValue + " extra=" + extra;
    }
}
