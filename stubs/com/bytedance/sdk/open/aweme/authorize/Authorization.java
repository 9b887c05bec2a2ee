/*
 * Stand-in for the Douyin open platform SDK's Authorization: the sign-in request sent to the
 * Douyin app, which answers with a code.
 */
package com.bytedance.sdk.open.aweme.authorize;

public class Authorization {

    public static class Request {
        /** Comma-separated permissions asked for. */
        public String scope;
        public String state;
        /** Class name of the app's activity that receives the answer. */
        public String callerLocalEntry;
    }
}
