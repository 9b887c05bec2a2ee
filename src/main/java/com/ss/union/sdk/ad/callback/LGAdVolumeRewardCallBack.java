package com.ss.union.sdk.ad.callback;

/**
 * Told once when an ad voucher has been spent and the reward is due.
 */
public interface LGAdVolumeRewardCallBack {

    void onReward();
}
