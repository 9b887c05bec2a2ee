/*
 * Stand-in for the download library's download model class (obfuscated as com.ss.android.c.a.b.g)
 * and its builder (g.a_2). It keeps the address, the app's name and the events' value; the builder
 * takes the id, package name and extra too, which the stand-in does not use.
 */
package com.ss.android.c.a.b;

public class g implements c {
    private final String url;
    private final String appName;
    private final long extraValue;

    private g(a_2 builder) {
        this.url = builder.url;
        this.appName = builder.appName;
        this.extraValue = builder.extraValue;
    }

    @Override
    public String a() {
        return url;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public long getExtraValue() {
        return extraValue;
    }

    public static class a_2 {
        private String url;
        private String appName;
        private long extraValue;

        /** The model's id. */
        public a_2 a(long id) {
            return this;
        }

        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        public a_2 b(String appName) {
            this.appName = appName;
            return this;
        }

        /** The value the model's events carry. */
        public a_2 b(long extraValue) {
            this.extraValue = extraValue;
            return this;
        }

        public a_2 c(String packageName) {
            return this;
        }

        public a_2 d(String extra) {
            return this;
        }

        public c a() {
            return new g(this);
        }
    }
}
