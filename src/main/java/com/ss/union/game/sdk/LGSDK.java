/*
 * Static entry points the game calls; most of them check the volatile isSdkInitSuccess flag before
 * delegating to GameSdkManager, ShareManager, FloatViewManager or other singletons. When the flag
 * is false they log an error and return a default, report ERRNO_SDK_HAS_NOT_INITIALIZED through
 * the supplied callback, or do nothing. Required arguments that are null throw before that check.
 * The package-private sdkInitSuccess sets the flag and runs callbacks queued by
 * addSdkInitCallback, and setGlobalLoginCallback uses that queue to defer itself until
 * initialisation. generateSign builds a signed order JSON and does not depend on the init state.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.floatUtil.FloatViewManager;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGPaySupportCallback;
import com.ss.union.login.sdk.callback.LGPrivacyPolicyCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.adapter.LGAdManagerImpl;
import com.ss.union.sdk.article.base.CrashReportHelper;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.common.audio.manager.AudioPlayerManager;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.customer_system.CustomerSystemManager;
import com.ss.union.sdk.customer_system.ICustomerSystemService;
import com.ss.union.sdk.debug.DebugSwitch;
import com.ss.union.sdk.mail.MailManager;
import com.ss.union.sdk.mail.api.MailApi;
import com.ss.union.sdk.push.PushManager;
import com.ss.union.sdk.push.callback.IPushService;
import com.ss.union.sdk.realname.LGRealNameManager;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGHighQualityVideoShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LGSDK {

    /**
     * Volatile so a value set on one thread is seen by callers on others; in this class only
     * sdkInitSuccess assigns it, always to true.
     */
    private static volatile boolean isSdkInitSuccess = false;
    /**
     * Holds callbacks registered before initialisation; sdkInitSuccess runs them once and then
     * empties the list.
     */
    private static List<LGSdkInitCallback> sdkInitCallbacks = new ArrayList<>();

    //------------------------ 分享回流抖音 start ------------------------//
    public static boolean checkSupDouYinShare(Context context) {
        // Returns false without asking ShareManager, so false can mean either unsupported or not
        // yet initialised.
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return false;
        }
        return ShareManager.isDouYinSupported(context);
    }

    /**
     * 分享视频到抖音
     */
    public static void douYinShare(LGDouYinShareCallback douYinShareCallback, LGDouYinShareDTO shareDTO) {
        // Argument checks come before the init check, so missing arguments throw even when the SDK
        // is not ready.
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        if (douYinShareCallback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        // The callback gets a result carrying only the not-initialised errno.
        if (!isSdkInitSuccess) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED);
            douYinShareCallback.onFail(result);
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }

        ShareManager.getInstance().shareToDouYin(douYinShareCallback, shareDTO);
    }

    /**
     * Quick share to Douyin
     */
    public static void quickShareToDouYin(Activity activity, LGDouYinShareDTO shareDTO, LGDouYinShareCallback douYinShareCallback) {
        // Same checks as douYinShare but with the activity passed on its own; the work goes to
        // GameSdkManager instead of ShareManager.
        if (activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        if (douYinShareCallback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }

        if (!isSdkInitSuccess) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED);
            douYinShareCallback.onFail(result);
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }

        GameSdkManager.getInstance().shareToDouYin(activity, shareDTO, douYinShareCallback);
    }


    public static void highQualityVideoShare(Activity activity, LGHighQualityVideoShareCallback callback) {
        // The callback is checked first because the init failure below is reported through it.
        if (callback == null) {
            throw new IllegalStateException("LGHighQualityVideoShareCallback can't be null, please init");
        }
        if (activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }

        if (!isSdkInitSuccess) {
            callback.onFail(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            Log.e("LGSDK", "SDK has not yet been initialized");
            return;
        }

        GameSdkManager.getInstance().shareHighQualityVideo(activity, callback);
    }

    //------------------------ 分享回流抖音 END ------------------------//

    /**
     * 获取SDK版本号
     */
    public static String getSDKVersion() {

        // Joins this SDK's version constant and the ad SDK's version with " - ".
        return AppConstant.LG_SDK_VERSION_CODE + " - " + TTAdSdk.getAdManager().getSDKVersion();
    }

    public static LGScreenRecordResult checkSupScreenRecord() {
        // A result object is returned in both cases; before init it carries only the
        // not-initialised errno.
        if (!isSdkInitSuccess) {
            LGScreenRecordResult result = new LGScreenRecordResult();
            result.setErrno(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED);
            Log.e("LGSDK", "SDK has not yet been initialized");
            return result;
        }
        return ShareManager.checkScreenRecordSupport();
    }

    public static void screenRecordOperate(Activity activity, LGScreenRecordOperate operate, LGScreenRecordCallback screenRecordCallback) {

        // screenRecordCallback may be null; before init, a null callback means nothing is reported
        // beyond the log.
        if (!isSdkInitSuccess) {
            LGScreenRecordResult result = new LGScreenRecordResult();
            result.setErrno(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED);
            if (screenRecordCallback != null) {
                screenRecordCallback.onFail(result);
            }
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            ShareManager.getInstance().handleScreenRecord(activity, operate, screenRecordCallback);
        }
    }

    // 在 Application 中初始化
    public static void initWithApplication(Application application) {
        // Only initialises push; it neither calls init nor sets isSdkInitSuccess.
        PushManager.getInstance().init(application);
    }

    /**
     * 外部API入口,必须先调用该方法
     */
    public static void init(Context context, LGConfig config) {
        // Throws NullPointerException here, unlike the IllegalArgumentException used elsewhere.
        // Returning from this method does not set isSdkInitSuccess; that happens only in
        // sdkInitSuccess.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (config == null) {
            throw new NullPointerException("config is null");
        }
        SdkInitializer.init(context, config);
    }

    /**
     * 开心浮窗调用点,必须在SDK初始化完成后调用
     *
     * @param activity 设置浮窗需要依附的Activity,包括可以控制浮窗的展开状体和收起状体
     * @param x        浮窗初始位置,x轴坐标
     * @param y        浮窗初始位置,y轴坐标
     */
    public static void create(final Activity activity, final int x, final int y) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't pass null object");
        }
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            // FloatViewManager.show must run on the UI thread. It runs directly when already there
            // and is otherwise posted with runOnUiThread, which is why the parameters are final.
            if (isMainThread()) {
                FloatViewManager.show(activity, x, y);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatViewManager.show(activity, x, y);
                    }
                });
            }
        }
    }

    /**
     * 开心浮窗销毁调用点, 销毁浮窗
     */
    public static void destroy() {
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            FloatViewManager.hide();
        }
    }

    /**
     * 是否为UI线程
     */
    private static boolean isMainThread() {
        // True when the calling thread is the thread owning the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 获取广告管理入口
     */
    public static LGAdManager getAdManager() {
        // No init check; the manager singleton is returned at any time.
        return LGAdManagerImpl.getInstance();
    }

    /**
     * 权限请求,用于获取穿山甲SDK需要的权限
     */
    public static void requestPermissionIfNecessary(Context context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }


    /**
     * 普通登入
     */
    public static void loginNormal(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null.");
        }
        // Before init, the global login callback is told of the failure only if GameSdkManager
        // already exists and has a callback. The second argument identifies the action: 1 here, 3
        // for switchAccount, 2 for visitorBindAccount.
        if (!isSdkInitSuccess) {
            if (!GameSdkManager.isNotInitialized()) {
                LGGlobalLoginCallback globalLoginCallback = GameSdkManager.getInstance().getGlobalLoginCallback();
                if (globalLoginCallback != null) {
                    globalLoginCallback.onFail(new LGException(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED), 1);
                }
            }
            Log.e("LGSDK", "SDK has not yet been initialized");

        } else {
            GameSdkManager.getInstance().login(activity);
        }
    }


    /**
     * 切换账号
     */
    public static void switchAccount(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null.");
        }
        if (!isSdkInitSuccess) {
            if (!GameSdkManager.isNotInitialized()) {
                LGGlobalLoginCallback globalLoginCallback = GameSdkManager.getInstance().getGlobalLoginCallback();
                if (globalLoginCallback != null) {
                    globalLoginCallback.onFail(new LGException(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED), 3);
                }
            }
            Log.e("LGSDK", "SDK has not yet been initialized");

        } else {
            GameSdkManager.getInstance().switchAccount(activity);
        }
    }

    /**
     * 游客绑定
     */
    public static void visitorBindAccount(Activity activity) {
        // Unlike loginNormal and switchAccount, a null activity is not rejected here and is passed
        // on as is.
        if (!isSdkInitSuccess) {
            if (!GameSdkManager.isNotInitialized()) {
                LGGlobalLoginCallback globalLoginCallback = GameSdkManager.getInstance().getGlobalLoginCallback();
                if (globalLoginCallback != null) {
                    globalLoginCallback.onFail(new LGException(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED), 2);
                }
            }
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            GameSdkManager.getInstance().visitorBindAccount(activity);
        }
    }

    /**
     * 判断是否为游客
     */
    public static boolean isVisitor() {
        // Returns false before initialisation.
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
            return false;
        } else {
            return GameSdkManager.getInstance().isUserLoggedIn();
        }
    }

    /**
     * 设置全局登陆回调
     */
    public static void setGlobalLoginCallback(final LGGlobalLoginCallback globalLoginCallback) {
        // Before init, the callback is queued and applied when sdkInitSuccess runs, so it can be
        // set before calling init.
        if (!isSdkInitSuccess()) {
            LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
                @Override
                public void onInitSuccess() {
                    GameSdkManager.getInstance().setGlobalLoginCallback(globalLoginCallback);
                }
            });
        } else {
            GameSdkManager.getInstance().setGlobalLoginCallback(globalLoginCallback);
        }
    }

    /**
     * 实名认证
     */
    public static LGRealNameManager getRealNameManager() {
        return RealNameManager.getInstance();
    }

    /**
     * 查询是否支持支付
     *
     * @param total_amount 金额
     * @param callback     支付回调
     */
    public static void queryPaySupport(Context context, long total_amount, LGPaySupportCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("activity == null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback == null.");
        }
        // The amount check comes before the init check, so an amount of 0 gets code 4 even when
        // the SDK is not initialised.
        if (total_amount <= 0L) {
            callback.onResponse(4, "输入金额必须大于0");
            return;
        }
        if (!isSdkInitSuccess) {
            callback.onResponse(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            GameSdkManager.getInstance().checkPaySupport(context, total_amount, callback);
        }
    }

    /**
     * 调用支付
     *
     * @param activity
     * @param out_order_payload 中间数据透传参数
     * @param payCallback       支付回调
     */
    public static void tryPay(Activity activity, String out_order_payload, LGPayCallback payCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null.");
        }
        if (payCallback == null) {
            throw new IllegalArgumentException("payCallback == null.");
        }
        // Both nulls are rejected first, so every other outcome is reported through payCallback.
        if (!isSdkInitSuccess) { // 获取SDK初始化的状态
            payCallback.onPayResult(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            GameSdkManager.getInstance().createOrder(activity, out_order_payload, payCallback);
        }
    }

    public static void playBackgroundMusic() {
        // Neither music method checks the init flag.
        AudioPlayerManager.getInstance().play();
    }

    public static void stopBackgroundMusic() {
        AudioPlayerManager.getInstance().stop();
    }

    /**
     * 创建订单上传的 json 字符串
     *
     * @param open_id              游戏内的账号 ID
     * @param order_no             游戏订单号
     * @param subject              游戏内的商品名字
     * @param total_amount         游戏开计费点的价格
     * @param notify_url           游戏内商品的服务器回调
     * @param product_id           商品ID
     * @param body                 游戏内商品的描述    可以为空
     * @param trade_time           时间戳             可以为空  不传为当前时间
     * @param valid_time           有效时间           可以为空 600
     * @param custom_callback_info 游戏内部的服务器所需的自定义数据   可以为空
     * @param sign_type            加密方式           可以为空 MD5
     * @param secretKey            加密所携带的 secrete_key   可以为空 如果填写了就会自动加密
     */
    public static String generateSign(@NonNull String open_id, @NonNull String order_no, @NonNull String subject,
                                      String total_amount, @NonNull String notify_url, @NonNull String product_id,
                                      String body, long trade_time, int valid_time, String custom_callback_info,
                                      String sign_type, String secretKey) {
        // Optional keys are added only when non-empty. Defaults are body "", trade_time the
        // current time in milliseconds, valid_time 600, custom_callback_info "" and sign_type
        // "MD5".
        JSONObject jsonObject = new JSONObject();

        try {
            if (!TextUtils.isEmpty(open_id)) {
                jsonObject.put("open_id", open_id);
            }
            if (!TextUtils.isEmpty(order_no)) {
                jsonObject.put("order_no", order_no);
            }
            if (!TextUtils.isEmpty(subject)) {
                jsonObject.put("subject", subject);
            }
            if (!TextUtils.isEmpty(total_amount)) {
                // total_amount is parsed as a long, so a value like "9.9" throws
                // NumberFormatException, which is caught below and makes the method return null.
                jsonObject.put("total_amount", Long.parseLong(total_amount));
            }
            if (!TextUtils.isEmpty(notify_url)) {
                jsonObject.put("notify_url", notify_url);
            }
            if (!TextUtils.isEmpty(product_id)) {
                jsonObject.put("product_id", product_id);
            }
            if (!TextUtils.isEmpty(body)) {
                jsonObject.put("body", body);
            } else {
                jsonObject.put("body", "");
            }
            if (trade_time > 0) {
                jsonObject.put("trade_time", trade_time);
            } else {
                jsonObject.put("trade_time", System.currentTimeMillis());
            }
            if (valid_time > 0) {
                jsonObject.put("valid_time", valid_time);
            } else {
                jsonObject.put("valid_time", 600);
            }
            if (!TextUtils.isEmpty(custom_callback_info)) {
                jsonObject.put("custom_callback_info", custom_callback_info);
            } else {
                jsonObject.put("custom_callback_info", "");
            }
            if (!TextUtils.isEmpty(sign_type)) {
                jsonObject.put("sign_type", sign_type);
            } else {
                jsonObject.put("sign_type", "MD5");
            }
            if (!TextUtils.isEmpty(secretKey)) {
                // The sign is computed after every other field is in place and before "sign" is
                // added, so it does not cover itself; without a secret key no sign field appears.
                String sign = DimenUtils.buildSignFromJson(jsonObject, secretKey);
                jsonObject.put("sign", sign);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any failure returns null rather than partially built JSON.
            return null;
        }
        return jsonObject.toString();
    }

    // 返回一个空list
    public static ArrayList<String> getPaths() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    /**
     * 打开网页
     */
    public static void startBrowser(Activity activity, String url) {
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            GameSdkManager.getInstance().showMobilePage(activity, url);
        }
    }

    /**
     * 启动反馈界面
     */
    public static void openUserFeedback(Activity activity) {
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            // No feedback-specific data is passed; the second argument is always null here.
            GameSdkManager.getInstance().openUserFeedback(activity, null);
        }
    }

    /**
     * 是否展示个性化广告
     *
     * @param block 是否禁用个性化广告
     */
    public static void blockPersonalizedAds(boolean block) {
        if (!isSdkInitSuccess) {
            Log.e("LGSDK", "SDK has not yet been initialized");
        } else {
            GameSdkManager.getInstance().setBlockPersonalizedAds(block);
        }
    }

    /**
     * 设置隐私政策回调
     *
     * @param callback 隐私政策点击回调
     */
    public static void setPrivacyPolicyCallback(LGPrivacyPolicyCallback callback) {
        // No init check; the callback goes straight to the SdkInitializer singleton.
        SdkInitializer.getInstance().setPrivacyPolicyCallback(callback);
    }

    public static void addSdkInitCallback(LGSdkInitCallback callback) {
        // A null callback is ignored. The callback runs at once on the calling thread if the SDK
        // is already initialised; otherwise it waits in the list for sdkInitSuccess.
        if (callback != null) {
            if (isSdkInitSuccess) {
                callback.onInitSuccess();
            } else {
                sdkInitCallbacks.add(callback);
            }
        }
    }

    static void sdkInitSuccess() {
        // The flag is set before the queued callbacks run, so a callback that calls back into
        // LGSDK sees the SDK as initialised and runs immediately. Clearing the list afterwards
        // ensures each queued callback runs once.
        isSdkInitSuccess = true;

        if (sdkInitCallbacks != null) {
            for (LGSdkInitCallback callback : sdkInitCallbacks) {
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }
            sdkInitCallbacks.clear();
        }
    }

    /**
     * Synchronized getter over a field that is also volatile.
     */
    public static synchronized boolean isSdkInitSuccess() {
        return isSdkInitSuccess;
    }

    public static IPushService getPushService() {
        return PushManager.getInstance();
    }

    public static MailApi getMailManager() {
        return MailManager.getInstance();
    }

    public static ICustomerSystemService getCustomerSystemService() {
        return CustomerSystemManager.getInstance();
    }

    /**
     * 异常检测，业务方不必关心
     * */
    public static void triggerCrash() {
        // Throws only when the debug switch is on and the app is the demo app; otherwise it does
        // nothing.
        if (DebugSwitch.crashTriggerEnabled && AppUtil2.isDemoApp()) {
            throw new NullPointerException("test crash");
        }
    }

    /**
     * 异常检测，业务方不必关心
     * */
    public static void reportException(String type, String stackTrace) {
        CrashReportHelper.reportCustomCrash(type, stackTrace);
    }

    /**
     * hidden方法，debug使用
     * */
    public static void showSdkVersion(Activity activity) {
        OperationDispatch.Launcher.showSdkVersion(activity);
    }

    public static void onEventV3(String label, String param) {
        try {
            // param must be JSON object text. Invalid text is caught and printed, and no event is
            // sent.
            AppLog.onEventV3(label, new JSONObject(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
