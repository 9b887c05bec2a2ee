package com.ss.union.sdk.ad.dto;

import android.content.Context;

/**
 * Settings of one ad request; LGAdManagerImpl builds the ad slot from these fields.
 */
public class LGBaseConfigAdDTO {

    public Context context;
    public String codeID;
    public boolean supDeekLink = true;
    /**
     * 1 portrait, 2 landscape.
     */
    public int videoPlayOrientation = 1;
    /**
     * Zero by zero unless set. Each request builds its own size object, so changing one request's
     * fields never touches another's.
     */
    public ExpectedImageSize expectedImageSize = new ExpectedImageSize(0, 0);
    public boolean isExpressAd;
    public Type type;

    /**
     * Protected so that each subclass fixes its own ad kind here.
     */
    protected LGBaseConfigAdDTO(Type type) {
        this.type = type;
    }

    public static class ExpectedImageSize {
        public int width;
        public int height;

        public ExpectedImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Ad kinds, with the native ad type number the ad SDK takes.
     */
    public enum Type {
        /**
         * getType() is the number passed to the ad SDK. Reordering the constants changes nothing,
         * but renumbering one changes the request.
         */
        TYPE_BANNER(1),
        TYPE_REWARD_VIDEO(7),
        TYPE_FULL_SCREEN_VIDEO(8);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
