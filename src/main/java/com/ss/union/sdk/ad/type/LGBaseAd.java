/*
 * Declares the base interface shared by the ad types, holding the InteractionType enum that maps
 * integer codes 2 to 5 onto actions and every other code onto UNKNOWN.
 */
package com.ss.union.sdk.ad.type;

public interface LGBaseAd {

    /**
     * 执行的动作
     */
    enum InteractionType {

        //在手机浏览器执行的动作
        BROWSER(2),
        //在app内执行，比如是landing page、全屏视频等
        LANDING_PAGE(3),
        //下载
        DOWNLOAD(4),
        //拨打电话
        DIAL(5),

        //其它动作或者没有设置
        UNKNOWN(-1);

        int index;

        InteractionType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * For example, getType(4) returns DOWNLOAD, while getType(7) and getType(-1) fall through
         * to UNKNOWN, so UNKNOWN's own index -1 maps back to it.
         */
        public static InteractionType getType(int index) {
            switch (index) {
                case 2:
                    return InteractionType.BROWSER;
                case 3:
                    return InteractionType.LANDING_PAGE;
                case 4:
                    return InteractionType.DOWNLOAD;
                case 5:
                    return InteractionType.DIAL;
            }
            return InteractionType.UNKNOWN;
        }

    }
}
