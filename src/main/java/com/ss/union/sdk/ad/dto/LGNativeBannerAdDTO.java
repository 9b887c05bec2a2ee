/*
 * Banner request settings, tagged TYPE_BANNER, with the number of ads to ask for.
 */
package com.ss.union.sdk.ad.dto;

/**
 * Self-rendered banner request.
 */
public class LGNativeBannerAdDTO extends LGBaseConfigAdDTO {

    public int requestAdCount = 1;

    public LGNativeBannerAdDTO() {
        super(Type.TYPE_BANNER);
    }
}
