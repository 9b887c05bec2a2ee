/*
 * Request settings for a full-screen video ad, tagged with its ad kind.
 */
package com.ss.union.sdk.ad.dto;

/**
 * Full-screen video request.
 */
public class LGFullScreenVideoAdDTO extends LGBaseConfigAdDTO {

    public LGFullScreenVideoAdDTO() {
        super(Type.TYPE_FULL_SCREEN_VIDEO);
    }
}
