package com.ss.union.sdk.ad.dto;

/**
 * Reward video request; userID must not be empty.
 */
public class LGRewardVideoAdDTO extends LGBaseConfigAdDTO {

    /**
     * Has no default, so callers must set it to a non-empty value.
     */
    public String userID;
    public String rewardName;
    public int rewardAmount;
    public String extra;

    public LGRewardVideoAdDTO() {
        super(Type.TYPE_REWARD_VIDEO);
    }
}
