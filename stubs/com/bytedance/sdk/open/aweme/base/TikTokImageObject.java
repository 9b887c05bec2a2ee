/*
 * Stand-in for the Douyin open platform SDK's TikTokImageObject: the images a share carries.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class TikTokImageObject implements TikTokMediaContent.MediaObject {
    public ArrayList<String> mImagePaths;
}
