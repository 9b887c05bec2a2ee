package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

import java.util.ArrayList;

/**
 * What the game shares to Douyin: videos or images by path, optionally with a mini-program card.
 */
public class LGDouYinShareDTO {
    public Activity activity;
    public ArrayList<String> pathList = new ArrayList<>();
    /**
     * Paths are taken as videos unless the caller sets IMAGE.
     */
    public Type type = Type.VIDEO;
    public MicroAppInfo dyMicroAppInfo;

    /**
     * getName gives the lower-case form, e.g. "video" for VIDEO.
     */
    public enum Type {
        VIDEO("video"),
        IMAGE("image");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
