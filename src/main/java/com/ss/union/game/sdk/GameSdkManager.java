/*
 * Runs the SDK's client side as a singleton. init creates the instance, and when BaseSdk reports
 * the device id through onIdLoad, a one-time startup fetches cross-promotion material,
 * announcements and the game config; the config request ends in onInitSuccess. Game-facing calls
 * for login, account switch, guest binding, payment, sharing and feedback store the current
 * activity in one shared weak reference and a callback in a field, then open an SDK screen. Those
 * screens answer through onActivityResult, which routes on the result_code extra, calls the stored
 * callback and clears it. Background work (auto login, order creation, pay support checks, the
 * device-id wait) reports back through the CallbackHelper handler to handleMsg, keyed by message
 * code.
 */
package com.ss.union.game.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.app.ActivityTracker;
import com.ss.union.gamecommon.model.VideoMaterial;
import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.AsyncTaskUtils;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.gamecommon.util.VideoFileUtils;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGPaySupportCallback;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.LoginErrorHelper;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.model.UserTokenResult;
import com.ss.union.login.sdk.module.user.callback.UserActionCallback;
import com.ss.union.login.sdk.module.user.nickname.NickNameDialogHelper;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.TokenResult;
import com.ss.union.login.sdk.result.UserInfoResult;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.BaseSdk;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.base.ui.MainHandler;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.debug.AdDebugHelper;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.report.RealNameLogger;
import com.ss.union.sdk.video.NetworkState;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGHighQualityVideoShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.util.VideoCacheStore;
import com.ss.union.sdk.views.SplashToast;
import com.ss.union.vapp.VAppUserRefresher;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallbackHelper.Callback2 so that messages sent to its own handler field come back
 * through handleMsg. The same handler is given to AutoLoginHelper and CreateOrderTask, which is
 * how their results reach this object.
 */
public class GameSdkManager extends BaseSdk implements CallbackHelper.Callback2 {
    /**
     * Process-wide singleton. It is assigned once by init under a class lock and read by
     * getInstance, which throws until it is set.
     */
    @SuppressLint("CI_StaticFieldLeak")
    private static GameSdkManager instance;
    /**
     * Shared by every flow below: login, switch, bind, pay, share and feedback each replace it,
     * and result handlers read or clear it. Because there is only one reference, starting a new
     * flow replaces the activity an earlier flow stored. It stays null until one of those calls or
     * setActivity runs, and handlers such as onAuthResult and clearPayState call methods on it
     * directly.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set once in onIdLoad when the device id arrives. It is read by login, loginByAccount and
     * onActivityResult-driven retries to choose between logging in now and waiting through
     * scheduleInitCheck. It is volatile so that a write from the thread running onIdLoad is
     * visible to the thread calling login.
     */
    private volatile boolean initialized = false;
    /**
     * Handler whose messages are delivered to handleMsg of this object. It is also passed to
     * AutoLoginHelper and CreateOrderTask, and it is used to post upload and pay-support answers
     * back to the game.
     */
    private CallbackHelper handler = new CallbackHelper(this);
    /**
     * Filled only when a -1002 message opens the pay page. onPayResult2 consumes it and
     * clearPayState nulls it.
     */
    private LGPayCallback payCallback;
    /**
     * Receives the results of login (scene 1), bind (scene 2) and switch (scene 3). The -1001
     * retry, onSwitchSuccess, onLoginSuccess and the switch branch of onActivityResult skip their
     * main work when it is null.
     */
    private LGGlobalLoginCallback globalLoginCallback;
    /**
     * Callback of the pending quick share. shareToDouYin sets it, and onShareFail,
     * onDouYinShareFail or onDouYinShareSuccess clears it.
     */
    private LGDouYinShareCallback douYinShareCallback;
    /**
     * DTO of the pending quick share. It is nulled together with its callback when the share ends
     * through onActivityResult.
     */
    private LGDouYinShareDTO douYinShareDto;
    /**
     * Set by openUserFeedback. onFeedbackSuccess or onFeedbackFail nulls it after the first
     * answer, so each stored callback fires at most once.
     */
    private LGUserFeedbackCallback userFeedbackCallback;
    /**
     * Set true on each login call. It is reset only in onLoginSuccess when a user is delivered to
     * a global callback, so a failed login leaves it true.
     */
    private boolean loginInProgress;
    /**
     * Pending high-quality share callback. It is cleared on each precheck failure and on the
     * server's answer after the upload.
     */
    private LGHighQualityVideoShareCallback highQualityShareCallback;
    /**
     * onAuthResult reports the authentication result to this callback and then nulls it.
     */
    private LGRealNameAuthCallback realNameCallback;
    /**
     * Time in milliseconds of the last call accepted by isQuickClick from login, switchAccount or
     * visitorBindAccount.
     */
    private long lastClickTime = 0L;

    /**
     * Protected so that instances come from init. After the base constructor has run, the
     * sdkPreferences inherited from BaseSdk are passed to the GameStatsStore singleton.
     */
    protected GameSdkManager(Context context, LGConfig config) {
        super(context, config);
        initSdkPreferences(context, sdkPreferences);
    }

    /**
     * Double-checked creation: only the first call constructs the instance. Every call, including
     * later ones with a different config, still runs setup and updateConfig on the existing
     * instance and prints the init info.
     */
    public static void init(Context context, LGConfig config) {
        if (instance == null) {
            synchronized (GameSdkManager.class) {
                if (instance == null) {
                    instance = new GameSdkManager(context, config);
                }
            }
        }
        instance.setup(context, config);
        instance.updateConfig(config);
        DebugLog.printInitInfo();
    }

    /**
     * Throws IllegalArgumentException until init has run. CreateOrderTask and the upload callbacks
     * call it, so those paths require init first.
     */
    public static GameSdkManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("GameSdk not init");
        }
        return instance;
    }

    /**
     * Package-level check that lets callers detect the pre-init state without triggering the
     * exception that getInstance throws.
     */
    static boolean isNotInitialized() {
        return instance == null;
    }

    @Override
    public String getSdkName() {
        return "light_game_sdk";
    }

    @Override
    public int getVersionCode() {
        return AppConstant.LG_SDK_VERSION_CODE;
    }

    /**
     * Primes the GameStatsStore singleton with these preferences. Later code in this class calls
     * GameStatsStore.getInstance() with no arguments and works on the store created here.
     */
    private void initSdkPreferences(Context context, SharedPreferences preferences) {
        GameStatsStore.getInstance(context, preferences);
    }

    /**
     * Fire-and-forget request with no parameters. A response body is handed to
     * VideoMaterial.parse, and failures are only logged, so startup continues either way.
     */
    private void fetchCrossPromotionInfo() {
        DebugLog.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo()");
        UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.CROSS_PROMOTION_URL);
        // The catch covers exceptions thrown while the request is being issued. Errors reported
        // later arrive in onFailure instead.
        try {
            HttpClientHolder.getInstance().request(urlBuilder.toString(), null, new HttpCallback() {
                @Override
                public void onFailure(ApiException e) {
                    DebugLog.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    DebugLog.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onResponse: " + response + " currentThread -" + Thread.currentThread().getName());
                    VideoMaterial.parse(response);
                }
            });
        } catch (Exception e) {
            DebugLog.error("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() Exception: " + e.getMessage());
        }
    }

    /**
     * BaseSdk factory hook. Each call builds a new AppData bound to this manager and the given
     * provider.
     */
    @Override
    protected AppData createHelper(int provider) {
        return new AppData(this, provider);
    }

    /**
     * Posts device capability data and the app id to the game config endpoint, stores the parsed
     * options in GameStatsStore, then calls onInitSuccess. Both the response and the failure
     * callback end in onInitSuccess, so SDK init completes even when the config cannot be loaded.
     * Only an exception thrown before the request is issued skips it.
     */
    private void checkConfig() {
        try {
            UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.GAME_CONFIG_URL);
            List<NameValuePair> data = new ArrayList<>();
            // Integer division truncates both values. For example, a frequency of 2,016,000
            // becomes 2016, and a memory total of 4,294,967,296 becomes 4096.
            int cpu = VideoCacheStore.getCpuFrequency() / 1000;
            long ram = VideoCacheStore.getTotalMemory(getContext()) / (1024 * 1024);
            // sup_record_screen is sent as the constant "1" on every request.
            data.add(new NameValuePair("sup_record_screen", "1"));
            data.add(new NameValuePair("ram_mem", ram + ""));
            data.add(new NameValuePair("cpu_freq", cpu + ""));
            data.add(new NameValuePair("appID", getAppId()));

            String url = urlBuilder.toString();
            DebugLog.log("LightGameLog", "checkConfig(),cpu:" + cpu + ",ram:" + ram);
            EventReporter.reportDebugEvent("smart_edit", "request", null);
            HttpClientHolder.getInstance().request(url, data, new HttpCallback() {
                @Override
                public void onFailure(ApiException e) {
                    // On failure, the real-name manager still refreshes from the values already
                    // stored, and init is still reported as successful.
                    DebugLog.log("LightGameLog", "checkConfig: onFailure()" + e.getMessage());
                    RealNameManager.getInstance().onDataRefresh();
                    RealNameLogger.reportWindowClosed();
                    onInitSuccess();
                }

                @Override
                public void onResponse(String response) {
                    DebugLog.log("LightGameLog", "checkConfig onResponse:" + response);
                    GameSDKOption option = new GameSDKOption();
                    option.parseOption(response);
                    // The error number and the whole option object are stored first, whatever the
                    // status.
                    GameStatsStore.getInstance().setErrNo(option.status);
                    GameStatsStore.getInstance().setOption(option);
                    // Only status 0 copies the individual fields below into the store. A non-zero
                    // status keeps the previously stored values for them.
                    if (option.status == 0) {
                        GameStatsStore.getInstance().setRecordScreenMsg(option.recordScreenMessage);
                        GameStatsStore.getInstance().setVideoConfig(option.editConfig.toJson().toString());
                        GameStatsStore.getInstance().setRecordScreenEnabled(option.recordScreenEnabled);
                        // handleSplashConfig stores the splash config and reports its group only
                        // when splash ads are enabled and a device id exists. The unconditional
                        // store after handleVideoConfig writes the config in every status-0
                        // response.
                        handleSplashConfig(option.splashAd);
                        handleVideoConfig(option.editConfig);
                        GameStatsStore.getInstance().setRecordScreenCode(option.recordScreenCode);
                        GameStatsStore.getInstance().setSplashAdConfig(option.splashAd.toJsonString());
                        // Real-name popup flags: show and closable for device and account scope,
                        // followed by four CanPlayIn22To8 flags for verified and unverified users
                        // at account and device scope, taken from the ignore fields.
                        GameStatsStore.getInstance().setDeviceShowRealName(option.devicePopupShow);
                        GameStatsStore.getInstance().setDeviceSkipRealName(option.devicePopupClosable);
                        GameStatsStore.getInstance().setAccountShowRealName(option.accountPopupShow);
                        GameStatsStore.getInstance().setAccountSkipRealName(option.accountPopupClosable);
                        GameStatsStore.getInstance().setAccountRealNameCanPlayIn22To8(option.accountIgnoreVerified);
                        GameStatsStore.getInstance().setAccountUnRealNameCanPlayIn22To8(option.accountIgnoreProhibition);
                        GameStatsStore.getInstance().setDeviceRealNameCanPlayIn22To8(option.deviceIgnoreVerified);
                        GameStatsStore.getInstance().setDeviceUnRealNameCanPlayIn22To8(option.deviceIgnoreProhibition);
                        // Real-name state is refreshed only after all the flags are stored, so it
                        // reads the new values.
                        RealNameManager.getInstance().onDataRefresh();
                        RealNameLogger.reportWindowClosed();
                    }
                    // Runs for every parsed response, whether the status was 0 or not.
                    onInitSuccess();
                }
            });
        } catch (Exception e) {
            DebugLog.log("LightGameLog", "checkConfig:" + e.getMessage());
        }
    }

    /**
     * Fetches announcements, filters them through filterAnnounces and, if any remain, opens the
     * announcement screen with request code 13 on the SDK context. The response must contain a
     * data object; a missing one raises JSONException, which is logged, and nothing is shown.
     */
    private void queryAnnounce() {
        try {
            DebugLog.log("LightGameLog", "queryAnnounce() start");
            UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.ANNOUNCE_URL);
            HttpClientHolder.getInstance().request(urlBuilder.toString(), null, new HttpCallback() {
                @Override
                public void onFailure(ApiException e) {
                    DebugLog.log("LightGameLog", "HttpException:" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    DebugLog.log("LightGameLog", "queryAnnounce() response:" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        ArrayList<AnnounceInfo> announceInfos = AnnounceInfo.parseAnnounceInfo(dataObject);
                        announceInfos = filterAnnounces(announceInfos);
                        DebugLog.log("LightGameLog", "announceInfos size:" + announceInfos.size());
                        if (announceInfos.size() > 0) {
                            MobileActivity.startAnnounce(getContext(), 13, announceInfos);
                        }
                    } catch (JSONException e) {
                        DebugLog.log("LightGameLog", "JSONException:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log("LightGameLog", "queryAnnounce() Exception:" + e.getMessage());
        }
    }

    /**
     * Decides which announcements to show from the last show time stored per id in the database
     * and the rate field. An announcement with no stored show time (0 or less) always passes. Rate
     * 1 passes again once the stored time is not today. Rate 2 never passes again once shown. Any
     * other rate passes when more than 7,200,000 ms (two hours) have passed. Update-version
     * notices are dropped unless write-storage permission is held. An empty input list is returned
     * as is.
     */
    private ArrayList<AnnounceInfo> filterAnnounces(ArrayList<AnnounceInfo> announceInfos) {
        if (!announceInfos.isEmpty()) {
            ArrayList<AnnounceInfo> allow = new ArrayList<>();
            for (AnnounceInfo info : announceInfos) {
                long showTime = DatabaseHelper.getInstance(getContext()).queryAnnounceShowTime("" + info.id);
                boolean permission = DimenUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                DebugLog.log("LightGameLog", "filterAnnouncesWithRate(), id:" + info.id
                        + ",rate:" + info.rate + ",type:" + info.noticeType + ",showTime:" + showTime
                        + ",permission:" + permission + "now time" + System.currentTimeMillis());
                // update announcements need storage permission
                if (permission || info.noticeType != AnnounceInfo.AnnounceType.UPDATE_VERSION.code) {
                    if (showTime > 0) {
                        long now = System.currentTimeMillis();
                        // Example: rate 0 shown three hours ago gives now minus showTime of
                        // 10,800,000, which is above 7,200,000, so the item is added; shown one
                        // hour ago gives 3,600,000 and the item is dropped.
                        switch (info.rate) {
                            case 1:
                                if (!DateUtils.isToday(showTime)) {
                                    allow.add(info);
                                }
                                // continue and break both end this item, because nothing follows
                                // the switch inside the loop body.
                                continue;
                            case 2:
                                // Rate 2 means show once, so any stored show time skips the item.
                                continue;
                            default:
                                if (now - showTime > 7200000) {
                                    allow.add(info);
                                }
                                break;
                        }
                    } else {
                        allow.add(info);
                    }
                }
            }
            return allow;
        }
        return announceInfos;
    }

    /**
     * Writes the server edit config only when its JSON text differs from the stored one. The
     * comparison is on the full string, so the key order produced by toJson affects the result.
     */
    private void handleVideoConfig(GameSDKOption.EditingConfig videoConfig) {
        GameSDKOption.EditingConfig localConfig = GameStatsStore.getInstance().getVideoConfig();
        DebugLog.log("LightGameLog", "get local config:" + localConfig.toJson().toString());
        DebugLog.log("LightGameLog", "handleVideoConfig() set local config:" + videoConfig.toJson().toString());
        if (!videoConfig.toJson().toString().equals(localConfig.toJson().toString())) {
            GameStatsStore.getInstance().setVideoConfig(videoConfig.toJson().toString());
        }
    }

    private void handleSplashConfig(GameSDKOption.SplashAdConfig splashConfig) {
        // All three conditions must hold: the config exists, splash ads are enabled, and AppLog
        // already has a device id. Otherwise nothing is stored or reported here.
        if (splashConfig != null && splashConfig.isSplashAdEnabled() && !TextUtils.isEmpty(AppLog.getDid())) {
            GameStatsStore.getInstance().setSplashAdConfig(splashConfig.toJsonString());
            EventReporter.reportEventValue(
                    "Light_GAME", "Splash_ads",
                    "group", splashConfig.getGroupType().toString()
            );
        }
    }

    /**
     * Starts the startup sequence when the device id is loaded. The initialized flag makes the
     * body run once; later calls do nothing, not even super.onIdLoad. Sending -1001 right away
     * lets a login that is waiting in scheduleInitCheck proceed. The three network requests then
     * run independently, and onInitSuccess comes only from the checkConfig callbacks.
     */
    @Override
    public void onIdLoad(String did) {
        DebugLog.log("LightGameLog", "onIdLoad: 回调函数--" + did + " flag =" + initialized + Thread.currentThread().getName());
        if (!initialized) {
            super.onIdLoad(did);
            // Set before the follow-up work so that a second onIdLoad does not repeat it. It also
            // makes the login retried by -1001 take the ready branch in loginByAccount instead of
            // scheduling another wait.
            initialized = true;
            handler.sendEmptyMessage(-1001);
            fetchCrossPromotionInfo();
            queryAnnounce();
            initGameConfig();
            checkConfig();
        }
    }

    /**
     * Resets the video edit status to false, 0 and empty on each startup.
     */
    private void initGameConfig() {
        GameStatsStore.getInstance().setVideoEditStatus(false, 0, "");
    }

    /**
     * True from the first login call until a successful login reaches the global callback.
     */
    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public LGGlobalLoginCallback getGlobalLoginCallback() {
        return globalLoginCallback;
    }

    /**
     * Must be set before login, switch or bind for their results to reach the game. The -1001
     * retry also returns early without it.
     */
    public void setGlobalLoginCallback(LGGlobalLoginCallback lgLoginCallback) {
        this.globalLoginCallback = lgLoginCallback;
    }

    /**
     * Validates the payload, the login state and the required ids, then runs CreateOrderTask in
     * the background with the payload as its only argument. Each failed check reports a code
     * through the callback and returns: 103 for the payload, 101 when not logged in, 105 for a
     * missing id. Each check stops the flow only when both activity and callback are non-null;
     * otherwise execution moves on to the next step.
     */
    void createOrder(final Activity activity, String appPayload, final LGPayCallback callback) {
        EventReporter.reportEvent("Light_GAME", "create_order", "call_server_create_order");
        if (checkPayParams(activity, appPayload, callback)) {
            return;
        }
        String errorMsg;
        if (!AppData.getInstance().isLoggedIn()) {
            if (activity != null && callback != null) {
                EventReporter.reportEventValueCode("Light_GAME", "create_order_result", "client_create_order_result", "fail", 101);
                errorMsg = "无法支付，请登录后再调用支付";
                callback.onPayResult(101, errorMsg);
                return;
            }
        }

        String appId = getInstance().getAppId();
        String userId = AppData.getInstance().getOpenId();
        String token = AppData.getInstance().getToken();
        String deviceId = AppLog.getDid();
        // The first empty value is reported, checked in the order app_id, user_id, token,
        // device_id. For example, an empty token with a non-empty open id produces the message
        // naming token.
        String checkErrParam = null;
        if (TextUtils.isEmpty(appId)) {
            checkErrParam = "app_id";
        } else if (TextUtils.isEmpty(userId)) {
            checkErrParam = "user_id";
        } else if (TextUtils.isEmpty(token)) {
            checkErrParam = "token";
        } else if (TextUtils.isEmpty(deviceId)) {
            checkErrParam = "device_id";
        }
        if (!TextUtils.isEmpty(checkErrParam)) {
            errorMsg = String.format("创建订单参数 %s 获取失败,请稍后重试.", checkErrParam);
            if (activity != null && callback != null) {
                EventReporter.reportEventValueCode("Light_GAME", "create_order_result", "client_create_order_result", "fail", 105);
                callback.onPayResult(105, errorMsg);
                return;
            }
        }
        AsyncTaskUtils.execute(new CreateOrderTask(activity, callback, handler, appId, userId, token, deviceId), new String[]{appPayload});
    }

    /**
     * Carries a successful order from CreateOrderTask to handleMsg as message -1002. The activity
     * and callback are held weakly, so either can be null by the time the message is handled.
     */
    static final class PayOrderInfo {
        final WeakReference<Activity> activityRef;
        final WeakReference<LGPayCallback> callbackRef;
        final String cashDeskUrl;
        /**
         * Filled after construction from the order_no and wx_refer fields of the response.
         */
        String payOrderNo;
        String wxRefer;

        PayOrderInfo(Activity activity, LGPayCallback callback, String cashDeskUrl) {
            this.activityRef = new WeakReference<>(activity);
            this.callbackRef = new WeakReference<>(callback);
            this.cashDeskUrl = cashDeskUrl;
        }
    }

    /**
     * doInBackground posts the order request on a worker thread, and onPostExecute parses the JSON
     * on the thread that AsyncTask delivers results to. Every failure calls the pay callback
     * directly with an error code. Success is sent to the manager's handler as -1002 so that the
     * manager opens the cash desk page. If the activity, callback or handler has been collected,
     * the corresponding report is dropped.
     */
    static final class CreateOrderTask extends AsyncTask {
        final WeakReference<Activity> activityRef;
        final WeakReference<LGPayCallback> callbackRef;
        final WeakReference<CallbackHelper> handlerRef;
        /**
         * Captured when the order starts, so a later login change does not affect this order.
         */
        final String appId, userId, token, deviceId;

        CreateOrderTask(Activity activity, LGPayCallback callback, CallbackHelper handler, String appId,
                        String userId, String token, String deviceId) {

            activityRef = new WeakReference<>(activity);
            callbackRef = new WeakReference<>(callback);
            handlerRef = new WeakReference<>(handler);
            this.appId = appId;
            this.userId = userId;
            this.token = token;
            this.deviceId = deviceId;
        }

        /**
         * params[0] is the game's payload, sent unchanged as external_order_payload. Any exception
         * is printed and becomes a null result, which handleOrderResponse reports as code 106.
         */
        protected String requestOrder(String... params) {
            UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.CREATE_ORDER_URL);
            List<NameValuePair> param = new ArrayList<>();
            param.add(new NameValuePair("app_id", appId));
            param.add(new NameValuePair("user_id", userId));
            param.add(new NameValuePair("token", token));
            param.add(new NameValuePair("bd_did", deviceId));
            param.add(new NameValuePair("external_order_payload", params[0]));
            String orderUrl = urlBuilder.toString();
            String jsonData = null;
            try {
                jsonData = HttpClientHolder.getInstance().execute(orderUrl, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast relies on the array reaching here being the String[] built in createOrder.
            return requestOrder((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            handleOrderResponse(result);
        }

        /**
         * Maps the response to an outcome. An empty result gives 106. Message success with
         * cash_desk_h5_url sends -1002; success without a URL gives 106. Any other message uses
         * error_code and error_msg from data, or 106 with a default text when data is absent. Any
         * throwable during parsing gives 106. The long passed to the reporter is a fixed constant
         * per branch (0, 1, 2 or 3), not a measured time.
         */
        protected void handleOrderResponse(String result) {
            super.onPostExecute(result);
            // A cancelled task reports nothing to the callback.
            if (!isCancelled()) {
                if (TextUtils.isEmpty(result)) {
                    long time = 0;
                    EventReporter.reportEventValueCodeDuration("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, time);
                    notifyPayFail(106, "创建订单接口请求失败,未获取到请求结果");
                } else {
                    if (GameSdkManager.getInstance().isDebug()) {
                        Log.e("GameSDK", "onPostExecute: response ==" + result);
                    }
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.optString("message");
                        JSONObject data = object.optJSONObject("data");
                        if ("success".equals(message)) {
                            // data is read only here. If message is success but data is absent,
                            // the resulting NullPointerException is caught below and reported as
                            // 106.
                            String cashDeskUrl = data.optString("cash_desk_h5_url");
                            String outOrderNo = data.optString("order_no");
                            String wxRefer = data.optString("wx_refer");
                            if (TextUtils.isEmpty(cashDeskUrl)) {
                                long time = 2;
                                EventReporter.reportEventValueCodeDuration("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, time);
                                notifyPayFail(106, "创建订单接口:获取支付 cash_desk_h5_url == null");
                            } else {
                                // When the activity has been collected, a successful order is
                                // dropped without calling the callback.
                                Activity regActivity = activityRef.get();
                                if (regActivity != null) {
                                    if (GameSdkManager.getInstance().isDebug()) {
                                        Log.e("GameSDK", "onPostExecute: cash_desk_h5_url=" + cashDeskUrl);
                                    }
                                    PayOrderInfo orderInfo = new PayOrderInfo(activityRef.get(),
                                            callbackRef.get(), cashDeskUrl);
                                    orderInfo.payOrderNo = outOrderNo;
                                    orderInfo.wxRefer = wxRefer;
                                    if (handlerRef.get() != null) {
                                        // Message code -1002 is handled by handleMsg, which stores
                                        // the callback and opens the pay page.
                                        Message message1 = Message.obtain(handlerRef.get(), -1002, orderInfo);
                                        message1.sendToTarget();
                                    }
                                }
                            }
                        } else {
                            int code;
                            String errMsg = "创建订单接口请求失败,未获取到失败信息!";
                            if (data != null) {
                                errMsg = data.optString("error_msg");
                                // optInt returns 0 when error_code is absent, so such a failure is
                                // reported with code 0.
                                code = data.optInt("error_code");
                            } else {
                                code = 106;
                            }
                            long time = 1;
                            EventReporter.reportEventValueCodeDuration("Light_GAME", "create_order_result", "client_create_order_result", "fail", code, time);
                            notifyPayFail(code, errMsg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        String errMsg = "创建订单接口:解析响应结果异常---" + e.getMessage();
                        long time = 3;
                        EventReporter.reportEventValueCodeDuration("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, time);
                        notifyPayFail(106, errMsg);
                    }
                }
            }
        }

        /**
         * Calls the callback only while both the activity and the callback are still reachable,
         * and returns whether it did.
         */
        private boolean notifyPayFail(int errNo, String errMsg) {
            Activity activity = activityRef.get();
            if (activity != null && callbackRef.get() != null) {
                callbackRef.get().onPayResult(errNo, errMsg);
                return true;
            }
            return false;
        }
    }

    /**
     * Asks the server whether the logged-in user can pay the given amount. When not logged in, it
     * answers 101 at once on the caller's thread. Otherwise the raw answer is parsed in handleMsg
     * under -1003, which reads message and data.can_be_paid.
     */
    void checkPaySupport(final Context context, long amount, final LGPaySupportCallback callback) {
        if (!AppData.getInstance().isLoggedIn()) {
            callback.onResponse(101,
                    "当前未登录，不可支付，请先登录.");
        } else {
            final AppData appData = AppData.getInstance();
            String appId = getAppId();
            String userId = appData.getOpenId();
            String deviceId = AppLog.getDid();
            String packageName = context.getPackageName();
            String token = appData.getToken();
            final UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.PAY_SUPPORT_URL);
            // Capacity 6 matches the six parameters added below.
            final List<NameValuePair> param = new ArrayList<>(6);
            param.add(new NameValuePair("app_id", appId));
            param.add(new NameValuePair("package", packageName));
            param.add(new NameValuePair("user_id", userId));
            param.add(new NameValuePair("bd_did", deviceId));
            param.add(new NameValuePair("token", token));
            param.add(new NameValuePair("total_amount", String.valueOf(amount)));

            // The request runs on its own thread. The raw response is handed to the handler as
            // -1003 and parsed there. An IOException is reported to the callback as -1 through the
            // handler. When a JSONException occurs, the callback is never called.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = null;
                    try {
                        response = HttpClientHolder.getInstance().execute(urlBuilder.toString(), param);
                        Message message = Message.obtain();
                        message.what = -1003;
                        PaySupportResult result = new PaySupportResult();
                        result.callback = callback;
                        result.response = response;
                        message.obj = result;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(-1, "网络请求失败,请稍后重试");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Pairs a raw response with the callback that requested it, so handleMsg answers the right
     * caller when several checks overlap.
     */
    static final class PaySupportResult {
        LGPaySupportCallback callback;
        String response;
    }

    /**
     * Returns true when a failure has already been reported and the caller must stop. String
     * fields are checked in the order open_id, order_no, subject, notify_url, sign, and the first
     * empty one is named. A payload that cannot be parsed as JSON reports the format message. In
     * both cases the report and the true result happen only when activity and callback are
     * non-null.
     */
    private boolean checkPayParams(Activity activity, String appPayload, LGPayCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(appPayload);
            String openId = jsonObject.optString("open_id");
            String outOrderNo = jsonObject.optString("order_no");
            String subject = jsonObject.optString("subject");
            long cp_orderAmount = jsonObject.optLong("total_amount");
            String notifyUrl = jsonObject.optString("notify_url");
            String sign = jsonObject.optString("sign");

            String checkParam = null;
            if (TextUtils.isEmpty(openId)) {
                checkParam = "open_id";
            } else if (TextUtils.isEmpty(outOrderNo)) {
                checkParam = "order_no";
            } else if (TextUtils.isEmpty(subject)) {
                checkParam = "subject";
            } else if (TextUtils.isEmpty(notifyUrl)) {
                checkParam = "notify_url";
            } else if (TextUtils.isEmpty(sign)) {
                checkParam = "sign";
            }
            if (cp_orderAmount <= 0) {
                // Overwrites any missing-field name, so an amount error wins. For example, open_id
                // "a" with every other field empty and total_amount 0 first names order_no, then
                // reports the amount message.
                checkParam = "支付金额必须大于 0";
            }
            if (!TextUtils.isEmpty(checkParam)) {
                String errorMsg = String.format("支付请求参数检查 %s 不能为空,请稍后重试.", checkParam);
                if (activity != null && callback != null) {
                    onPayFail(callback, errorMsg);
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (activity != null && callback != null) {
                onPayFail(callback, "支付参数 out_order_payload 格式错误导致解析JSON出错");
                return true;
            }
        }
        return false;
    }

    /**
     * Every payload check failure is reported with code 103.
     */
    private void onPayFail(LGPayCallback callback, String errorMsg) {
        EventReporter.reportEventValueCode("Light_GAME", "create_order_result", "client_create_order_result", "fail", 103);
        callback.onPayResult(103, errorMsg);
    }

    /**
     * Game login entry. It is ignored within one second of the last accepted login, switch or bind
     * call. Mode none fails at once with the params error. Silent mode logs in automatically, or
     * waits for the device id through scheduleInitCheck if onIdLoad has not run yet. Normal mode
     * goes through loginByAccount. If none of these modes matches, only the debug event is sent.
     */
    void login(Activity activity) {
        if (isQuickClick()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        loginInProgress = true;
        logAccount("loginNormal(), is Slient Mode:" + AppData.getInstance().isLoginModeSilent()
                + ",did ready:" + initialized);
        if (AppData.getInstance().isLoginModeNone()) {
            logAccount("login config isNoUseLogin return");
            onLoginFail(GameSDKResult.ERRNO_PARAMS_ERROR,
                    GameSDKResult.ERRMSG_PARAMS_ERROR);
        } else {
            if (AppData.getInstance().isLoginModeSilent()) {
                if (!initialized) {
                    scheduleInitCheck();
                } else {
                    autoLogin(activity);
                }
            } else if (AppData.getInstance().isLoginModeNormal()) {
                loginByAccount(activity);
            }
            EventReporter.reportDebugEvent("account", "call_login", null);
        }
    }

    /**
     * Shared debounce for login, switchAccount and visitorBindAccount. A rejected call does not
     * move the timestamp. Example: with a call accepted at 10,000, calls at 10,400 and 10,900 are
     * rejected and a call at 11,000 is accepted, since 1000 is not below 1000.
     */
    private boolean isQuickClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            logAccount("click quick in 1 Second");
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    /**
     * Not logged in: opens the login selection screen on the stored activity with request code 9.
     * Logged in: reuses the stored token and login type once the device id is ready, and otherwise
     * waits and retries through -1001.
     */
    private void loginByAccount(final Activity activity) {
        if (!AppData.getInstance().isLoggedIn()) {
            DebugLog.tracePopLogin();
            MobileActivity.startLoginSelect(activityRef.get(), 9);
        } else {
            if (initialized) {
                DebugLog.traceAccountAutoLogin();
                autoLoginWithToken(activity, AppData.getInstance().getToken(), AppData.getInstance().getLoginType(), AppLog.getDid());
            } else {
                scheduleInitCheck();
            }
        }
    }

    /**
     * Silent login tries, in order, the logged-in token, then a user record returned by
     * readUserFromSdCard, then guest login. A null activity does nothing. handleMsg treats
     * messages 10 and 11 carrying a TokenResult or UserInfoResult as the success and failure of
     * these logins.
     */
    private void autoLogin(final Activity activity) {
        if (activity != null) {
            if (AppData.getInstance().isLoggedIn()) {
                DebugLog.traceSilentTokenLogin();
                autoLoginWithToken(activity, AppData.getInstance().getToken(), AppData.getInstance().getLoginType(), AppLog.getDid());
            } else {
                UserTokenResult result = AppData.getInstance().readUserFromSdCard(activity);
                if (result == null) {
                    DebugLog.traceGuestLogin();
                    AutoLoginHelper.guestLogin(activity.getApplicationContext(), handler);
                } else {
                    DebugLog.traceCachedTokenLogin();
                    autoLoginWithToken(activity, result.user.token, AppData.getInstance().getLoginType(), AppLog.getDid());
                }
            }
        }
    }

    /**
     * Reports the auth type derived from the login method, then starts a token login using the
     * activity's application context and this manager's handler.
     */
    private void autoLoginWithToken(final Activity activity, String token, String loginMethod, String did) {
        EventReporter.reportEvent("Light_GAME", "new_auto_login", AbsMobileFragment.getAuthType(loginMethod));
        AutoLoginHelper.autoLogin(activity.getApplicationContext(), handler, token, loginMethod, did);
    }

    /**
     * Logs before the debounce check, so rejected quick calls are still logged. When not logged
     * in, UN_LOGIN is reported through onSwitchAccountFail, which also shows a toast on the stored
     * activity.
     */
    void switchAccount(Activity activity) {
        logAccount("switchAccount()");
        if (!isQuickClick()) {
            EventReporter.reportDebugEvent("account", "call_switch", null);
            activityRef = new WeakReference<>(activity);
            if (AppData.getInstance().isLoggedIn()) {
                MobileActivity.startSwitchAccount(activity, 9);
            } else {
                onSwitchAccountFail(LGAccountSwitchResult.UN_LOGIN.getError_code(), LGAccountSwitchResult.UN_LOGIN.getError_msg());
            }
        }
    }

    /**
     * Prechecks for the high-quality share run in order: network (-3001), stored share config
     * (-3000), remaining share_count (30000). If all pass, the preview opens with type 2 and
     * request code 16. share_count is read with a default of 0, so with no stored count the share
     * is refused. It is decremented after a server success and set to 0 on server code 30000.
     */
    void shareHighQualityVideo(final Activity activity, LGHighQualityVideoShareCallback callback) {
        EventReporter.reportEvent("Light_GAME", "share_douyin", "call_good_video_share_douyin");
        boolean isNetWorkConnected = NetworkState.isNetworkConnected(activity);
        if (!isNetWorkConnected) {
            callback.onFail(-3001, "请连接网络再分享");
        } else {
            activityRef = new WeakReference<>(activity);
            highQualityShareCallback = callback;
            GameSDKOption.VideoShareConfig config = DatabaseHelper.getInstance(activity.getApplicationContext()).queryShareVideoConfig();
            if (config == null) {
                callback.onFail(-3000, "您当前没有优质视频需要分享");
                highQualityShareCallback = null;
                activityRef.clear();
                return;
            }
            SharedPreferences sp = GameSdkManager.getInstance().getSdkPreferences();
            int shareCount = sp.getInt("share_count", 0);
            Log.e("GameSDK", "highQualityShare: shareCount--" + shareCount);
            if (shareCount <= 0) {
                highQualityShareCallback.onFail(30000, "本日分享次数已经用完,请明日再分享");
                highQualityShareCallback = null;
                activityRef.clear();
                return;
            }
            VideoPreviewActivity.startHiQVideoPreview(activity, 2,
                    config, 16);
        }
    }

    /**
     * Quick share. Non-video types and videos with several paths go straight to LGSDK.douYinShare.
     * A single video is checked in order: share support in the TikTok open API (split into not
     * installed or not supported), empty path list, storage permission, empty path, missing file.
     * A video shorter than 60 s and under 314,572,800 bytes (300 MiB) opens the in-app preview
     * with type 1 and request code 16. Anything else is shared directly.
     */
    void shareToDouYin(final Activity activity, LGDouYinShareDTO dto, LGDouYinShareCallback callback) {
        EventReporter.reportEvent("Light_GAME", "share_douyin", "call_quick_share_douyin");
        boolean isNetWorkConnected = NetworkState.isNetworkConnected(activity);
        if (!isNetWorkConnected) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(LGDouYinShareResult.ERRNO_NO_NETWORK);
            result.setErrMsg("请连接网络再分享");
            callback.onFail(result);
        } else {
            activityRef = new WeakReference<>(activity);
            douYinShareCallback = callback;
            douYinShareDto = dto;
            // Fills in the activity when the game left it null; this writes into the caller's DTO
            // object.
            if (douYinShareDto.activity == null) {
                douYinShareDto.activity = activity;
            }

            if (dto.type != LGDouYinShareDTO.Type.VIDEO) {
                douYinShare(callback, dto);
            } else {
                // An empty pathList falls to the single-video branch and is reported there as
                // ERRNO_NO_PATH.
                if (dto.pathList.size() > 1) {
                    douYinShare(callback, dto);
                } else {
                    TiktokOpenApi douYinApi = TikTokOpenApiFactory.create(activity, 1);
                    LGDouYinShareResult result = new LGDouYinShareResult();
                    boolean appSupport = douYinApi.isAppSupportShare();
                    if (!appSupport) {
                        // The package check only decides which of the two error codes is reported
                        // when sharing is unsupported.
                        if (!MiuiUtils.isAppInstalled(activity, "com.ss.android.ugc.aweme")) {
                            result.setErrno(LGDouYinShareResult.ERRNO_NOT_INSTALLED);
                            onShareFail(result, "douyin_app_un_installed");
                        } else {
                            result.setErrno(LGDouYinShareResult.ERRNO_NOT_SUPPORTED);
                            onShareFail(result, "douyin_app_un_sup");
                        }
                    } else {
                        if (dto.pathList.isEmpty()) {
                            result.setErrno(LGDouYinShareResult.ERRNO_NO_PATH);
                            onShareFail(result, "douyin_error_other");
                        } else {
                            String path = dto.pathList.get(0);
                            boolean storagePermissionDenied = !hasStoragePermission(activity);
                            if (storagePermissionDenied) {
                                result.setErrno(LGDouYinShareResult.ERRNO_NO_STORAGE_PERMISSION);
                                onShareFail(result, "douyin_error_other");
                            } else if (TextUtils.isEmpty(path)) {
                                result.setErrno(LGDouYinShareResult.ERRNO_NO_FILE);
                                onShareFail(result, "douyin_error_other");
                            } else {
                                boolean exists = VideoFileUtils.exists(path);
                                if (!exists) {
                                    result.setErrno(LGDouYinShareResult.ERRNO_NO_FILE);
                                    onShareFail(result, "douyin_error_other");
                                } else {
                                    VideoCacheStore.VideoInfo meta = VideoCacheStore.getVideoInfo(path);
                                    long durationThresholdMs = 60 * 1000L;
                                    // Example: durationMs 45,000 is below 60,000, so this is true
                                    // and a 50,000,000-byte file opens the preview; 90,000 ms
                                    // makes it false and the video is shared directly.
                                    boolean andThenBreak = meta.durationMs < durationThresholdMs;
                                    File file = new File(path);
                                    // only short, small videos go through the in-app preview
                                    if (!andThenBreak || file.length() >= 314572800L) {
                                        douYinShare(callback, dto);
                                    } else {
                                        VideoPreviewActivity.startVideoPreview(activity, 1,
                                                path, 16);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void douYinShare(LGDouYinShareCallback callback, LGDouYinShareDTO dto) {
        LGSDK.douYinShare(callback, dto);
    }

    /**
     * Reports the error code under the given key, then delivers the failure once and clears the
     * callback and activity. When the callback is already null, nothing is delivered and the
     * activity is left set. The debug event reports status 0 in every case.
     */
    private void onShareFail(LGDouYinShareResult result, String key) {
        EventReporter.reportEventCode("Light_GAME", "share_douyin_error_code", key, result.getErrNo());
        if (douYinShareCallback != null) {
            douYinShareCallback.onFail(result);
            douYinShareCallback = null;
            activityRef.clear();
        }
        if (getInstance().isDebug()) {
            final HashMap<String, Object> params = new HashMap<>(1);
            params.put("status", 0);
            EventReporter.reportDebugEvent("share", "share_result", params);
        }
    }

    /**
     * Both read and write storage permissions are required. TargetApi(16) covers
     * READ_EXTERNAL_STORAGE, which exists from API level 16.
     */
    @TargetApi(16)
    private boolean hasStoragePermission(Activity activity) {
        return DimenUtils.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") &&
                DimenUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Scene 3 failure. The toast uses the stored activity set by switchAccount, and the failure is
     * reported even when no global callback is set.
     */
    private void onSwitchAccountFail(int errno, String errmsg) {
        logAccount("onSwitchAccountFail() errno:" + errno + ",errmsg:" + errmsg);
        AbsMobileFragment.showToast(activityRef.get(), errno, errmsg);
        if (globalLoginCallback != null) {
            globalLoginCallback.onFail(new LGException(errno, errmsg), 3);
        }
        reportResult("switch_result", 0);
    }

    /**
     * With no activity nothing happens, not even the report. The user is stored and the callback
     * runs only when both a callback and a user exist. The result is reported as success either
     * way.
     */
    private void onSwitchSuccess(Activity activity, User user) {
        if (activity != null) {
            if (globalLoginCallback != null) {
                if (user != null) {
                    SplashToast.showSplashAnimation(activity);
                    EventReporter.reportEventValue("Light_GAME", "Light_GAME", "show_login_tips", "welcome_tips");
                    AppData.getInstance().updateUser(user, true);
                    globalLoginCallback.onSuccess(user, 3);
                    refreshVUserInfo();
                }
            }
            logAccount("onSwitchSuccess() user:" + (user != null ? user.open_id : ""));
            reportResult("switch_result", 1);
        }
    }

    /**
     * Only a logged-in guest may bind. No user, or a user not logged in, gives -4001; a non-guest
     * login type gives -4002; otherwise the bind screen opens with request code 9. A null activity
     * throws, but only after the debounce check has accepted the call.
     */
    public void visitorBindAccount(Activity activity) {
        if (!isQuickClick()) {
            if (activity == null) {
                throw new IllegalArgumentException("activity can't be null, please init it");
            }
            logAccount("visitorBindAccount()");
            EventReporter.reportDebugEvent("account", "call_bind", null);
            activityRef = new WeakReference<>(activity);
            User user = AppData.getInstance().getUser();
            if (user == null || !user.mIsLogin) {
                onBindFail(new LGException(-4001, "当前未登录，无须绑定帐号"));
            } else if (!ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.login_type)) {
                onBindFail(new LGException(-4002, "绑定失败，当前不是游客身份，无须绑定"));
            } else {
                MobileActivity.startVisitorBind(activity, 9);
            }
        }
    }

    /**
     * Opens the web page on the given activity and leaves activityRef unchanged.
     */
    public void showMobilePage(Activity activity, String url) {
        MobileActivity.startWebValidate(activity, url);
    }

    /**
     * Lets the game set the activity used by result handlers and toasts without starting a flow.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Single return point for the SDK's screens. The result_code extra names the flow, and
     * error_code (default 0, meaning success) and error_msg carry the outcome. requestCode is not
     * read; routing uses result_code only. A null Intent or an unknown result_code does nothing.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (data != null) {
            // May be null if the stored activity has been collected; the login success branch then
            // does nothing.
            Activity activity = activityRef.get();
            String typeSign = data.getStringExtra("result_code");
            int code = data.getIntExtra("error_code", 0);
            String msg = data.getStringExtra("error_msg");
            if ("result_pay".equals(typeSign)) {
                onPayResult2(data, code);
            } else if ("authentication".equals(typeSign)) {
                onAuthResult(data, code);
            } else if ("login".equals(typeSign)) {
                if (code == 0) {
                    onLoginSuccess(activity, (User) data.getParcelableExtra("user"));
                } else {
                    onLoginFail(code, LoginErrorHelper.getErrorMsg(msg));
                }
            } else if ("visitor_bind".equals(typeSign)) {
                String errorMsg = data.getStringExtra("error_msg");
                LGException result = new LGException(code, errorMsg);
                if (code == 0) {
                    User user = (User) data.getParcelableExtra("user");
                    // The bound user replaces the stored one before the bind callback runs.
                    AppData.getInstance().updateUser(user, true);
                    onBindSuccess(user, code, errorMsg);
                } else {
                    onBindFail(result);
                }
            } else if ("switch_account".equals(typeSign)) {
                // Switch results, including the failure toast, are dropped entirely when no global
                // callback is set.
                if (globalLoginCallback != null) {
                    if (code == 0) {
                        onSwitchSuccess(activity, (User) data.getParcelableExtra("user"));
                    } else {
                        onSwitchAccountFail(code, data.getStringExtra("error_msg"));
                    }
                }
            } else if ("dy_share_success".equals(typeSign)) {
                onDouYinShareSuccess(data);
            } else if ("dy_share_fail".equals(typeSign)) {
                onDouYinShareFail(data, code);
            } else if ("guest_fail_real_name_suc".equals(typeSign)) {
                LogUtil.debug("GameSDK", "ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC : errCode:" + code);
                if (code == 0) {
                    // On code 0, guest login is retried with the handler, so its result returns
                    // through handleMsg as message 10 or 11.
                    AutoLoginHelper.guestLogin(activity.getApplicationContext(), handler);
                }
            } else if ("activity_result_user_feedback".equals(typeSign) &&
                    userFeedbackCallback != null) {
                if (code == 0) {
                    String type = data.getStringExtra("user_feedback_type");
                    String content = data.getStringExtra("user_feedback_content");
                    onFeedbackSuccess(type, content);
                } else {
                    onFeedbackFail(code, msg);
                }
            }
        }
    }

    /**
     * Needs the activity and payCallback stored by the -1002 step; if either is gone, the result
     * is dropped and the pay state is kept. The message passed on is pay_way, then three dashes,
     * then error_msg; for example, pay_way 2 with msg ok gives 2---ok. pay_way defaults to -1.
     */
    private void onPayResult2(Intent data, int code) {
        if (activityRef == null || activityRef.get() == null || payCallback == null) {
            return;
        }

        String msg = data.getStringExtra("error_msg");
        int payType = data.getIntExtra("pay_way", -1);

        if (code == 0) {
            payCallback.onPayResult(0, ((payType) + "---" + msg));
        } else if (104 == code) {
            payCallback.onPayResult(code, (payType) + "---" + msg);
        } else {
            payCallback.onPayResult(code, (payType) + "---" + msg);
        }
        clearPayState();
    }

    /**
     * Also clears the shared activity reference, so a later flow that reads it needs a call that
     * sets it again.
     */
    private void clearPayState() {
        activityRef.clear();
        payCallback = null;
    }

    /**
     * Code 0 stores is_adult (default false) and has_identify_validated (default true) in AppData
     * before notifying. The callback and the shared activity are cleared whether or not a callback
     * was waiting.
     */
    private void onAuthResult(Intent data, int code) {
        String msg = data.getStringExtra("error_msg");
        if (realNameCallback != null) {
            if (code == 0) {
                boolean isAdult = data.getBooleanExtra("is_adult", false);
                boolean hasValidate = data.getBooleanExtra("has_identify_validated", true);
                AppData.getInstance().setAdultAndIdentify(isAdult, hasValidate);
                realNameCallback.onSuccess(isAdult, hasValidate);
            } else {
                realNameCallback.onFail(new LGException(code, msg));
            }
        }
        realNameCallback = null;
        activityRef.clear();
    }

    /**
     * type 1 is the quick share and type 2 the high-quality share, matching the type values passed
     * to VideoPreviewActivity. Any other type only clears the activity.
     */
    private void onDouYinShareFail(Intent data, int errno) {
        int type = data.getIntExtra("type", -1);
        if (type == 1) {
            String msg = data.getStringExtra("error_msg");
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(errno);
            result.setErrMsg(msg);
            douYinShareCallback.onFail(result);
            douYinShareCallback = null;
            douYinShareDto = null;
        } else if (type == 2) {
            String msg = data.getStringExtra("error_msg");
            highQualityShareCallback.onFail(errno, msg);
            highQualityShareCallback = null;
        }
        activityRef.clear();
    }

    /**
     * Type 1 reports success to the game at once, before any upload, then uploads the recorded
     * video in the background. Type 2 uploads first and reports to the game only after the server
     * answers, posting through the handler.
     */
    private void onDouYinShareSuccess(Intent data) {
        int type = data.getIntExtra("type", -1);
        String path = data.getStringExtra("path");
        if (type == 1) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(GameSDKResult.ERRNO_SUCCESS);
            result.setErrMsg("视频上传中，无需等待");
            douYinShareCallback.onSuc(result);
            douYinShareCallback = null;
            douYinShareDto = null;
            activityRef.clear();
            uploadRecordVideo(type, path);
        } else if (type == 2) {
            int videoId = data.getIntExtra("video_id", -1);
            EventReporter.reportEvent("Light_GAME", "share_douyin", "call_server_share_douyin");
            // A missing video_id extra is sent as the string "-1".
            HttpClientHolder.getInstance().uploadVideo(getContext(), ApiUrls.HIGH_QUALITY_VIDEO_SHARE_URL, path, type,
                    String.valueOf(videoId), new HttpCallback() {
                        @Override
                        public void onFailure(ApiException e) {
                            EventReporter.reportEventValueCode("Light_GAME", "share_douyin",
                                    "share_result_from_server", "fail", e.getCode());
                            if (e.getCode() == 30000) {
                                // Server code 30000 sets the local share count to 0, so the next
                                // shareHighQualityVideo is refused. Code 10002 sets the stored
                                // third_party_scope to an empty string.
                                GameSdkManager.getInstance().getSdkPreferences().edit().putInt("share_count", 0).apply();
                            } else if (e.getCode() == 10002) {
                                GameSdkManager.getInstance().getSdkPreferences().edit().putString("third_party_scope", "").apply();
                            }

                            if (handler != null) {
                                // Posted through the handler so that the game callback and the
                                // clearing of shared state run on the handler's thread, like the
                                // other results.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (highQualityShareCallback != null) {
                                            highQualityShareCallback.onFail(e.getCode(), e.getErrorMessage());
                                            highQualityShareCallback = null;
                                        }
                                        if (activityRef != null) {
                                            activityRef.clear();
                                        }
                                        logAccount("视频上传失败---" + "code =" + e.getCode() + " msg=" + e.getErrorMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResponse(String onSuccess) {
                            EventReporter.reportEventValue("Light_GAME", "share_douyin",
                                    "share_result_from_server", "success");
                            SharedPreferences sp = GameSdkManager.getInstance().getSdkPreferences();
                            // Decrements the stored count, for example 3 becomes 2. A missing
                            // value gives -1, which shareHighQualityVideo treats as used up.
                            int shareCount = sp.getInt("share_count", 0) - 1;
                            sp.edit().putInt("share_count", shareCount).apply();
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (highQualityShareCallback != null) {
                                            highQualityShareCallback.onSuccess();
                                            highQualityShareCallback = null;
                                        }
                                        if (activityRef != null) {
                                            activityRef.clear();
                                        }
                                        logAccount("优质视频分享成功");
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * The upload outcome is only reported as events and logged, because the game has already been
     * told of success. Code 30000 also sets share_count to 0 here.
     */
    private void uploadRecordVideo(final int type, String path) {
        EventReporter.reportEvent("Light_GAME", "upload_record_screen_video", "client_start_upload_video_to_douyin");
        String url = ApiUrls.RECORD_VIDEO_UPLOAD_URL;
        HttpClientHolder.getInstance().uploadVideo(getContext(), url, path, type, null, new HttpCallback() {
            @Override
            public void onFailure(ApiException e) {
                EventReporter.reportEventValueCode("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "fail", e.getCode());
                if (e.getCode() == 30000) {
                    GameSdkManager.getInstance().getSdkPreferences().edit().putInt("share_count", 0).apply();
                }
                logAccount("视频上传失败---" + "code =" + e.getCode() + " msg=" + e.getErrorMessage());
            }

            @Override
            public void onResponse(String s) {
                EventReporter.reportEventValue("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "success");
                logAccount("视频上传成功---" + "type =" + type);
            }
        });
    }

    /**
     * Scene 2 failure. The callback is notified before the toast, which uses the activity stored
     * by visitorBindAccount.
     */
    private void onBindFail(LGException result) {
        if (globalLoginCallback != null) {
            globalLoginCallback.onFail(result, 2);
        }
        AbsMobileFragment.showToast(activityRef.get(), result.getError_code(), result.getError_msg());
        logAccount("onBindFail() errno:" + result.getError_code() + ",errmsg:" + result.getError_msg());
        reportResult("bind_result", 0);
    }

    /**
     * The user has already been stored by onActivityResult. The toast text is one of three fixed
     * messages chosen by login type: LOGIN_TYPE_TT, LOGIN_TYPE_DY, or any other type. No toast is
     * shown when the user or its login type is missing.
     */
    private void onBindSuccess(User user, int code, String msg) {
        if (globalLoginCallback != null) {
            globalLoginCallback.onSuccess(user, 2);
        }
        logAccount("onBindSuc() errno:" + code + ",errmsg:" + msg + "user:" +
                (user != null ? user.open_id : ""));
        reportResult("bind_result", 1);
        if (user != null && !TextUtils.isEmpty(user.login_type)) {
            String text;
            if (ApiResult.LoginType.LOGIN_TYPE_TT.getLabel().equals(user.login_type)) {
                text = "成功绑定头条帐号";
            } else if (ApiResult.LoginType.LOGIN_TYPE_DY.getLabel().equals(user.login_type)) {
                text = "成功绑定抖音帐号";
            } else {
                text = "成功绑定手机号";
            }
            AbsMobileFragment.showToast(activityRef.get(), code, text);
        }
    }

    /**
     * The user is stored, the splash shown and scene 1 notified only when there is an activity, a
     * callback and a user; loginInProgress is cleared only in that case. The success report is
     * sent whenever the activity exists, even with a null user.
     */
    private void onLoginSuccess(Activity activity, User user) {
        if (activity != null) {
            if (globalLoginCallback != null) {
                if (user != null) {
                    SplashToast.showSplashAnimation(activity);
                    EventReporter.reportEvent("Light_GAME", "show_login_tips", "welcome_tips");
                    AppData.getInstance().updateUser(user, true);
                    globalLoginCallback.onSuccess(user, 1);
                    loginInProgress = false;
                    refreshVUserInfo();
                }
            }
            reportResult("login_result", 1);
            logAccount("loginSuccess(), user:" +
                    (user != null ? user.open_id + ":" + user.login_type : ""));
        }
    }

    /**
     * Exceptions from the refresh are logged and never affect the login result.
     */
    private void refreshVUserInfo() {
        try {
            VAppUserRefresher.refreshUserInfo(ActivityHolder.getAppContext());
        } catch (Throwable e) {
            DebugLog.log("LightGameLog", "refreshAccountVUserInfo() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Debug builds only: sends status 1 for success or 0 for failure under the account category.
     */
    private void reportResult(String action, int status) {
        if (isDebug()) {
            final HashMap<String, Object> params = new HashMap<>(1);
            params.put("status", status);
            EventReporter.reportDebugEvent("account", action, params);
        }
    }

    /**
     * Starts the wait for the device id: -1000 schedules a -1001 retry 1500 ms later.
     */
    private void scheduleInitCheck() {
        handler.sendEmptyMessage(-1000);
        DebugLog.traceWaitForDeviceId();
    }

    /**
     * Dispatch for handler messages. -1000 and -1001 wait for the device id and retry login, 10
     * and 11 are auto-login success and failure, -1002 opens the pay page, and -1003 answers a pay
     * support check. Other codes are ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case -1000:
                // give the device id time to load before retrying the login
                handler.sendMessageDelayed(Message.obtain(handler, -1001), 1500);
                break;

            case -1001:
                // Removes any other queued -1001, so the immediate one from onIdLoad and a pending
                // delayed retry do not both run the login.
                handler.removeMessages(-1001);
                // The retry is dropped when no activity or global callback is stored.
                if (activityRef == null || activityRef.get() == null || globalLoginCallback == null) {
                    return;
                }

                // If there is still no device id when the retry runs, login fails with -25 instead
                // of waiting again.
                if (StringUtils.isEmpty(AppLog.getDid())) {
                    if (AppData.getInstance().isShowFailToast()) {
                        AbsMobileFragment.showToast(activityRef.get(),
                                -25, "获取初始化信息失败,请稍后重试");
                    }
                    onLoginFail(-25, "获取初始化信息失败,请稍后重试");
                } else {
                    DebugLog.traceDeviceIdReady();
                    Activity activity = activityRef.get();
                    if (AppData.getInstance().isLoginModeSilent()) {
                        autoLogin(activity);
                    } else {
                        loginByAccount(activity);
                    }
                }
                break;

            // Stores the user first, then lets RealNameManager.handleLogin intercept. When it
            // returns false, a token login may first show the nickname dialog and finish the login
            // in its onComplete; otherwise the login finishes at once. A UserInfoResult never
            // shows the nickname dialog.
            case 10:
                User user = null;
                if (msg.obj instanceof TokenResult) {
                    TokenResult result = (TokenResult) msg.obj;
                    EventReporter.reportEventValue("Light_GAME", "login_success",
                            AbsMobileFragment.getAuthType(result.mobile), "auto");
                    user = result.user;
                } else if (msg.obj instanceof UserInfoResult) {
                    UserInfoResult result = (UserInfoResult) msg.obj;
                    user = result.user;
                }
                AppData.getInstance().updateUser(user, true);
                if (!RealNameManager.getInstance().handleLogin(activityRef.get(), user, null, true)) {
                    if ((msg.obj instanceof TokenResult) && NickNameDialogHelper.shouldShowNickNameDialog(user) && user != null) {
                        final User finalUser = user;
                        OperationDispatch.Launcher.showUpdateNickName(activityRef.get(), "nick_name_login", new UserActionCallback() {
                            @Override
                            public void onComplete() {
                                onLoginSuccess(activityRef.get(), finalUser);
                            }
                        });
                    } else {
                        onLoginSuccess(activityRef.get(), user);
                    }
                }
                break;

            case 11:
                if (msg.obj instanceof TokenResult) {
                    TokenResult result = (TokenResult) msg.obj;
                    int code = result.errorCode;
                    String errMsg = result.message;
                    logAccount("handleMsg() auto login fail code:" +
                            code + ",msg:" + errMsg);
                    // these codes mean the stored token can't be used, so the login page is shown
                    if (code == 10000 ||
                            code == 10001 ||
                            code == 10010 ||
                            code == 10012) {
                        if (AppData.getInstance().isShowFailToast()) {
                            // Code 10012 is logged instead of shown as a toast.
                            if (code != 10012) {
                                AbsMobileFragment.showToast(activityRef.get(), code, errMsg);
                            }
                        }
                        if (code == 10012) {
                            DebugLog.log("GameSdk 自动登录 ");
                        }
                        // When no user is in memory, the record from readUserFromSdCard is saved
                        // back with tokenValid false before the login state is cleared.
                        if (AppData.getInstance().getUser() == null) {
                            UserTokenResult userTokenResult = AppData.getInstance().readUserFromSdCard(activityRef.get());
                            if (userTokenResult != null) {
                                userTokenResult.tokenValid = false;
                                AppData.getInstance().saveUserToSdCard(activityRef.get(), userTokenResult);
                            }
                        }
                        AppData.getInstance().clearLoginState();
                        logAccount("handleMsg() auto login fail " +
                                ",token invalid and go to pop login");
                        // For these codes the login page is opened instead of calling onLoginFail,
                        // so the game gets no failure callback at this point.
                        MobileActivity.startLoginSelect(activityRef.get(), 9);
                    } else {
                        if (AppData.getInstance().isShowFailToast()) {
                            AbsMobileFragment.showToast(activityRef.get(), code, errMsg);
                        }
                        onLoginFail(code, errMsg);
                    }
                    // Sent for every TokenResult failure, whichever branch ran above; 6L is a
                    // fixed value.
                    EventReporter.reportEventFull("Light_GAME", "login_fail",
                            AbsMobileFragment.getAuthType(result.mobile), "auto",
                            code, 6L, result.extra);
                } else if (msg.obj instanceof UserInfoResult) {
                    UserInfoResult result = (UserInfoResult) msg.obj;
                    int code = result.errorCode;
                    // Sent before the code is examined, so it covers the 10012 and 50000 cases
                    // too.
                    EventReporter.reportEventValueLogId("Light_GAME", "login_fail",
                            AbsMobileFragment.getAuthType(result.user != null ? result.user.login_type : ""), "auto",
                            code, result.extra);
                    // For a guest login, 10012 restarts guest login, and 50000 hands over to
                    // real-name. Neither calls onLoginFail.
                    if (code == 10012 &&
                            activityRef.get() != null) {
                        DebugLog.log("GameSdk 游客登录 ");
                        AutoLoginHelper.guestLogin(activityRef.get().getApplicationContext(), handler);
                    } else if (code == 50000) {
                        RealNameManager.getInstance().onActivityReady(activityRef.get());
                    } else {
                        String errMsg = result.message;
                        logAccount("handleMsg() visitor login fail code:" +
                                code + ",msg:" + errMsg);
                        if (AppData.getInstance().isShowFailToast()) {
                            AbsMobileFragment.showToast(activityRef.get(), code, errMsg);
                        }
                        onLoginFail(code, errMsg);
                    }
                }
                break;

            // The order's activity and callback become the shared pay state that onPayResult2
            // reads when the pay screen returns.
            case -1002:
                EventReporter.reportEventValue("Light_GAME", "create_order_result",
                        "client_create_order_result", "success");
                PayOrderInfo orderInfo = (PayOrderInfo) msg.obj;
                if (orderInfo != null) {
                    activityRef = new WeakReference<>(orderInfo.activityRef.get());
                    payCallback = orderInfo.callbackRef.get();
                    MobileActivity.startPay(activityRef.get(), orderInfo.cashDeskUrl, orderInfo.payOrderNo, orderInfo.wxRefer);
                }
                break;

            // Success with can_be_paid true answers 0, and success with false answers -1. Any
            // other message passes data.error_code and data.error_msg. A missing data object
            // raises JSONException and answers -1 with the parse message.
            case -1003:
                PaySupportResult result = (PaySupportResult) msg.obj;
                if (result != null) {
                    LGPaySupportCallback callback = result.callback;
                    String response = result.response;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.optString("message");
                        JSONObject data = jsonObject.getJSONObject("data");
                        if ("success".equals(message)) {
                            if (callback != null) {
                                if (data.optBoolean("can_be_paid", false)) {
                                    callback.onResponse(0, "当前用户可支付");
                                } else {
                                    callback.onResponse(-1, "服务端错误,请稍后重试");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResponse(data.optInt("error_code"), data.optString("error_msg"));
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onResponse(-1, "解析服务端响应结果异常,请稍后重试");
                            Log.e("GameSDK", "MSG_PAY_SUPPORT_RESULT: exception is " + Log.getStackTraceString(e));
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Scene 1 failure. Real-name data is cleared for every code except 50000, the code that
     * handleMsg hands over to RealNameManager.onActivityReady.
     */
    private void onLoginFail(int code, String errMsg) {
        if (globalLoginCallback != null) {
            globalLoginCallback.onFail(new LGException(code, errMsg), 1);
        }
        logAccount("onLoginFail(), errno:" + code + ",msg:" + errMsg);
        if (code != 50000) {
            RealNameManager.getInstance().onDataClear();
        }
        reportResult("login_result", 0);
    }

    public boolean isUserLoggedIn() {
        return AppData.getInstance().isGuestLogin();
    }

    public static void logAccount(String msg) {
        DebugLog.log("LightGameLog", "fun_account 帐号", msg);
    }

    /**
     * Same as requestPermissionsWithFlag with isShowDenied true.
     */
    public void requestPermissions(String[] permissions, LGRequestPermissionCallback callback) {
        requestPermissionsWithFlag(permissions, true, callback);
    }

    /**
     * The callback goes into a static field of PermissionFragment, so a second request before the
     * first finishes replaces the first callback. The request is started with the application
     * context rather than an activity.
     */
    void requestPermissionsWithFlag(String[] permissions, boolean isShowDenied,
                                    LGRequestPermissionCallback callback) {
        PermissionFragment.callback = callback;
        InitActivity.requestPermissions(ActivityHolder.getAppContext(),
                isShowDenied, permissions);
    }

    /**
     * Called from both checkConfig callbacks. The work is posted through MainHandler, so
     * LGSDK.sdkInitSuccess, the ad debug flag and the AppLog resume run on that handler's thread.
     */
    private void onInitSuccess() {
        DebugLog.info("GameSDK", "---------------LG InitSuccess--------------");
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LGSDK.sdkInitSuccess();
                AdDebugHelper.setDebug(GameSdkManager.this.getConfig().isAd_isDebug());
                resumeAppLog();
            }
        });
    }

    /**
     * Calls AppLog.onResume for the current top activity, if any, once init has succeeded. Any
     * throwable is printed and ignored.
     */
    private void resumeAppLog() {
        try {
            DebugLog.info("GameSDK", "---------------LG AppLogOnResume--------------");
            Activity topActivity = ActivityTracker.getInstance().getTopActivity();
            if (topActivity != null) {
                AppLog.onResume(topActivity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the callback before checking login, so the not-logged-in path can answer it through
     * onFeedbackFail with -4001 after showing a toast. When logged in, the feedback screen opens
     * with request code 23.
     */
    void openUserFeedback(Activity activity, LGUserFeedbackCallback callback) {
        logAccount("openUserFeedback()");
        activityRef = new WeakReference<>(activity);
        userFeedbackCallback = callback;
        if (AppData.getInstance().isLoggedIn()) {
            MobileActivity.startUserFeedback(activity, 23);
        } else {
            final String msg = "当前未登录，请先登录";
            ToastManager.getInstance().show(msg);
            onFeedbackFail(-4001, msg);
        }
    }

    /**
     * Clears the callback after answering, so a repeated result is ignored.
     */
    private void onFeedbackFail(int code, String msg) {
        if (userFeedbackCallback != null) {
            userFeedbackCallback.onFail(new LGException(code, msg));
            userFeedbackCallback = null;
        }
    }

    /**
     * Clears the callback after answering; the type and content come from the extras read in
     * onActivityResult.
     */
    private void onFeedbackSuccess(String feedbackType, String feedbackContent) {
        if (userFeedbackCallback != null) {
            userFeedbackCallback.onSuccess(feedbackType, feedbackContent);
            userFeedbackCallback = null;
        }
    }
}
