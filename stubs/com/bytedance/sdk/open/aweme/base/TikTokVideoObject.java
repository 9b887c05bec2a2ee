/*
 * Stand-in for the Douyin open platform SDK's TikTokVideoObject: the videos a share carries.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class TikTokVideoObject implements TikTokMediaContent.MediaObject {
    public ArrayList<String> mVideoPaths;
}
