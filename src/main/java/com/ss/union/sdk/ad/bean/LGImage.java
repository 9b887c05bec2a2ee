/*
 * Wraps a TTImage and returns neutral defaults when it is null: 0 for height and width, an empty
 * string for the URL, and false for isValid.
 */
package com.ss.union.sdk.ad.bean;

import com.bytedance.sdk.openadsdk.TTImage;

public class LGImage {

    private TTImage ttImage;

    public LGImage(TTImage image) {
        ttImage = image;
    }

    /**
     * 获取图片的高度
     */
    public int getHeight() {
        return ttImage == null ? 0 : ttImage.getHeight();
    }

    /**
     * 获取图片的宽度
     */
    public int getWidth() {
        return ttImage == null ? 0 : ttImage.getWidth();
    }

    /**
     * 图片链接
     **/
    public String getImageUrl() {
        return ttImage == null ? "" : ttImage.getImageUrl();
    }

    /**
     * 当前图片是否有效
     **/
    public boolean isValid() {
        return ttImage != null && ttImage.isValid();
    }
}
