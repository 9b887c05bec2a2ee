/*
 * Stand-in for the Douyin open platform SDK's TikTokMediaContent: what a share carries.
 */
package com.bytedance.sdk.open.aweme.base;

public class TikTokMediaContent {
    /** A TikTokVideoObject or a TikTokImageObject. */
    public MediaObject mMediaObject;

    public interface MediaObject {
    }
}
