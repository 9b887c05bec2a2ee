/*
 * Stand-in for the download library's click event settings class (obfuscated as
 * com.ss.android.c.a.b.f) and its builder (f.a_2): the tag and the labels of the events that a
 * click on a download sends. The stand-in installs and opens nothing, so it keeps no labels for
 * those, nor the builder's three switches.
 */
package com.ss.android.c.a.b;

public class f implements b {
    public final String clickTag;
    public final String startLabel;
    public final String pauseLabel;
    public final String continueLabel;
    public final String failedLabel;

    private f(a_2 builder) {
        this.clickTag = builder.clickTag;
        this.startLabel = builder.startLabel;
        this.pauseLabel = builder.pauseLabel;
        this.continueLabel = builder.continueLabel;
        this.failedLabel = builder.failedLabel;
    }

    public static class a_2 {
        private String clickTag;
        private String startLabel;
        private String pauseLabel;
        private String continueLabel;
        private String failedLabel;

        public a_2 a(String clickTag) {
            this.clickTag = clickTag;
            return this;
        }

        public a_2 b(String startLabel) {
            this.startLabel = startLabel;
            return this;
        }

        public a_2 c(String pauseLabel) {
            this.pauseLabel = pauseLabel;
            return this;
        }

        public a_2 d(String continueLabel) {
            this.continueLabel = continueLabel;
            return this;
        }

        public a_2 e(String installLabel) {
            return this;
        }

        public a_2 f(String openLabel) {
            return this;
        }

        public a_2 g(String failedLabel) {
            this.failedLabel = failedLabel;
            return this;
        }

        public a_2 a(boolean flag) {
            return this;
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public a_2 c(boolean flag) {
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
