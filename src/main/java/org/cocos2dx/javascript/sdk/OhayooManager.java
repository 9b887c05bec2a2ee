/*
 * Wraps the LGSDK rewarded-video ad flow for the game's platform layer. initSDK stores the
 * activity and initAD fetches the ad manager; loadAd needs both and keeps the loaded ad in
 * rewardVideoAd. showAd either starts a new load and reports failure through PlatformManager when
 * no ad is held, or attaches callbacks and shows the ad on the UI thread. Closing the ad starts
 * the next load, reports completion through spComplete and clears the held ad.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import org.cocos2dx.javascript.platform.PlatformManager;

public class OhayooManager {
    private Activity mActivity     = null;
    private String TAG = "OhayooManager";

    private LGAdManager lgADManager;
    private LGRewardVideoAd rewardVideoAd;

    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    static OhayooManager _instance;
    /**
     * Keeps onDownloadActive from logging more than once per download run; onIdle resets it.
     */
    private  boolean mHasShowDownloadActive = false;

    public static OhayooManager getInstance()
    {
        if (_instance==null)
        {
          _instance = new OhayooManager();
        }
        return _instance;
    }

    /**
     * Must run before loadAd or showAd, since both read mActivity.
     */
    public void initSDK(Activity _activity) {
        this.mActivity = _activity;
    }

    /**
     * Must run before loadAd, which calls loadRewardVideoAd on lgADManager.
     */
    public void initAD()
    {
        lgADManager = LGSDK.getAdManager();
    }

    /**
     * Sends an asynchronous request; success replaces rewardVideoAd, and an error forwards its
     * numeric code as a string to ldSPFail, so code 5 becomes "5".
     */
    public void loadAd()
    {
        LGRewardVideoAdDTO rewardVideoADDTO = new LGRewardVideoAdDTO();

        rewardVideoADDTO.context = mActivity;
        //广告位ID
        rewardVideoADDTO.codeID = "YOUR_AD_CODE_ID";
        //用户ID
        rewardVideoADDTO.userID = PlatformManager.getDeviceID2();
        //期望的图片尺寸
        rewardVideoADDTO.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(1080, 1920);
        //激励名称
        rewardVideoADDTO.rewardName = "金币";
        //激励数量
        rewardVideoADDTO.rewardAmount = 3;
        //视频播放方向
        rewardVideoADDTO.videoPlayOrientation = 1;
        //是否为模板广告
        rewardVideoADDTO.isExpressAd = true;

        //负责广告的请求加载
        lgADManager.loadRewardVideoAd(rewardVideoADDTO, new LGAdManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s)
            {
                Log.e(TAG,"onError---code:"+i+",message:"+s);
                // The failure code sent to the game is the decimal text of the SDK error code.
                PlatformManager.getInstance().ldSPFail(Integer.toString(i));
            }

            @Override
            public void onRewardVideoAdLoad(LGRewardVideoAd lgRewardVideoAd) {
                Log.e(TAG,"onRewardVideoAdLoad");
                rewardVideoAd = lgRewardVideoAd;  //赋值激励视频对象
            }
        });
    }

    public void showAd(String sSpId)
    {
        Log.e(TAG,"showAd type is"+sSpId);
        // With no ad loaded, a load starts and failure is reported at once with the fixed code
        // "000000", so the caller does not wait for this load.
        if (rewardVideoAd==null)
        {
            Log.e(TAG,"rewardVideoAd=null");
            loadAd();
            PlatformManager.getInstance().ldSPFail("000000");

        }else
        {
            // Callbacks are attached again on every show; in this listener only onAdClose changes
            // any state.
            rewardVideoAd.setInteractionCallback(new LGRewardVideoAd.InteractionCallback() {
                @Override
                public void onAdShow() {
                    Log.e(TAG,"rewardVideoAd show");

                }

                @Override
                public void onAdVideoBarClick() {
                    Log.e(TAG,"rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.e(TAG,"rewardVideoAd close");

                    // Starting the next load on close means the following showAd can find an ad
                    // ready.
                    loadAd();

                    PlatformManager.getInstance().spComplete();

                    // After this, a later showAd takes the failure branch unless
                    // onRewardVideoAdLoad has assigned a new ad after this line ran.
                    rewardVideoAd = null;
                }

                @Override
                public void onVideoComplete() {
                    Log.e(TAG,"rewardVideoAd complete");
                }

                @Override
                public void onVideoError() {
                    Log.e(TAG,"rewardVideoAd error");

                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Log.e(TAG,"verify:"+rewardVerify+" amount:"+rewardAmount+" name:"+rewardName);
                }

                @Override
                public void onSkippedVideo() {
                    Log.e(TAG,"onSkippedVideo");
                }
             });

              rewardVideoAd.setDownloadCallback(new LGAppDownloadCallback()
              {

                @Override
                public void onIdle() {
                    // Idle resets the flag, so the next active download logs again.
                    mHasShowDownloadActive = false;
                    Log.e(TAG,"onIdle");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!mHasShowDownloadActive) {
                        mHasShowDownloadActive = true;
                        Log.e(TAG,"onDownloadActive");

                    }

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(TAG,"onDownloadPaused");

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(TAG,"onDownloadFailed");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.e(TAG,"onDownloadFinished");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.e(TAG,"onInstalled");
                }
            });

            // The runnable reads the rewardVideoAd field when it runs on the UI thread, not when
            // it is posted.
            mActivity.runOnUiThread(new Runnable() { //注意在主线程展示激励视频
                @Override
                public void run() {
                    // sSpId is passed to the SDK as the custom scene name.
                    rewardVideoAd.showRewardVideoAd(mActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES,sSpId);
                }
            });

        }
    }
}
