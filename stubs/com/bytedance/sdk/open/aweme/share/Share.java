/*
 * Stand-in for the Douyin open platform SDK's Share: the share request sent to the Douyin app.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;

public class Share {

    public static class Request {
        public String mHashTag;
        public TikTokMediaContent mMediaContent;
        public String mState;
        /** Class name of the app's activity that receives the answer. */
        public String callerLocalEntry;
        public MicroAppInfo mMicroAppInfo;
    }
}
