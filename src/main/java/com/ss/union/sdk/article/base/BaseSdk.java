/*
 * Holds process-wide SDK state built from an LGConfig and drives the startup of the libraries the
 * SDK depends on. The constructor loads preferences and config, and decodes the stored or
 * configured appId into a JSON object of per-service ids. setup records package info and, when
 * MiuiUtils.isMiui is false, installs the AppData instance, wires the shared modules and runs
 * onContextReady. updateConfig reads the decoded ids to start the open API, AppLog, the ad SDK
 * with its OAID, the network callback, one-key login, data collection and crash reporting. Later,
 * onIdLoad reacts to a device id, and onResult appends common request parameters.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.d_2;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.ResultCallback;
import com.ss.union.gamecommon.app.AppCallbacks;
import com.ss.union.gamecommon.applog.AppLogInitializer;
import com.ss.union.gamecommon.net.AppIdReporter;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.DecodeUtils;
import com.ss.union.gamecommon.util.DeviceManager;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.common.AppContext;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.DebugTools;
import com.ss.union.sdk.download.DownloadManager2;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.vapp.VAppUserRefresher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sdk基类
 */
public abstract class BaseSdk implements AppCallbacks.AppInitListener, AppData.AppDataListener, ResultCallback, AppContext {
    /**
     * 上下文
     */
    private final Context appContext;
    /**
     * One private preferences file serves loadConfig, which reads "appID" and writes
     * "local_appID", and is returned as the same instance by all three preference getters.
     */
    protected final SharedPreferences sdkPreferences;
    /**
     * Assigned in loadConfig after getLogin_mode, so it stays null if that call throws.
     * reportInitInfo, setBlockPersonalizedAds, initDataCollect and onIdLoad all read it later.
     */
    private LGConfig config;
    /**
     * 版本名字
     */
    private String versionName;
    /**
     * 版本号
     */
    private int versionCode = -1;
    /**
     * 是否开启广告调试模式
     */
    private boolean adDebug;
    private boolean showToast;
    /**
     * These five ids come from the decoded JSON keys "dy_appID", "ad_appID", "ap_appID",
     * "tt_appID" and "douyin_platform_app_id". optString gives an empty string for a missing key,
     * and the ids stay null if decoding or parsing throws.
     */
    private String dyAppId;
    private String adAppId;
    private String apAppId;
    private String ttAppId;
    private String douyinPlatformAppId;
    /**
     * Passed to createHelper when setup builds the AppData instance.
     */
    private int loginMode;
    private String apChannel;

    /**
     * 穿山甲sdk是否被初始化了
     */
    private boolean sdkInitialized = false;
    /**
     * Starts empty, is seeded from AppData in initOaid and is overwritten whenever the identifier
     * listener receives a value.
     */
    private String oaid = "";

    /**
     * appContext keeps the application context rather than the passed one. onekeyLoginConfig is
     * read here and used only later by initOneKeyLogin, and loadConfig must run before
     * updateConfig, which reads the ids it decodes.
     */
    protected BaseSdk(Context context, LGConfig params) {
        appContext = context.getApplicationContext();
        sdkPreferences = appContext.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
        //抖音一键登录配置
        onekeyLoginConfig = params.getOnekeyLoginConfig();
        DebugLog.logInitStart();
        loadConfig(params);
        DeviceManager.init(context);
    }

    /**
     * onResult sends this value as client_key_douyin, and updateConfig passes it to
     * TikTokOpenConfig.
     */
    public String getClientKeyDouyin() {
        return dyAppId;
    }

    @Override
    public String getChannel() {
        return apChannel;
    }

    /**
     * Exposed publicly through getTtAppIdValue, and sent by onResult as client_key.
     */
    private String getTtAppId() {
        return ttAppId;
    }

    public String getDouyinPlatformAppId() {
        return douyinPlatformAppId;
    }

    /**
     * 是否开启广告调试模式
     */
    public boolean isDebug() {
        return adDebug;
    }

    /**
     * Returns the same flag as isDebug.
     */
    public boolean isDebugEnabled() {
        return adDebug;
    }

    /**
     * Stays false until updateConfig has run initTtAdSdk successfully.
     */
    public boolean isAdSdkInitSuccess() {
        return sdkInitialized;
    }

    /**
     * 读配置
     */
    private void loadConfig(LGConfig params) {
        // All steps share one try block. A failure at any point, such as text from DecodeUtils
        // that is not JSON, leaves the fields after it unset and is only printed.
        try {
            loginMode = params.getLogin_mode();
            this.config = params;
            showToast = params.isShowToast();
            apChannel = params.getAp_channel();
            adDebug = params.isAd_isDebug();
            // Verbose logging is switched on only when ad debugging is enabled, and nothing in
            // this class lowers the level again.
            if (adDebug) {
                LogUtil.setLogLevel(Log.VERBOSE);
            }
            String appIdFromSpKey = "appID";
            appId = sdkPreferences.getString(appIdFromSpKey, "");//先从sp中获取；
            if (StringUtils.isEmpty(appId)) {
                appId = params.getAppID();//如果sp中读不到，从配置文件中获取
            }
            // Whichever appId was chosen is passed through DecodeUtils.decode, and the result must
            // be JSON text. Otherwise the JSONObject constructor throws and none of the ids below
            // are set.
            String localAppJson = DecodeUtils.decode(appId);
            DebugLog.logInfo("LightGameLog", "local appid json：" + localAppJson);
            JSONObject tmpObj = new JSONObject(localAppJson);
            dyAppId = tmpObj.optString("dy_appID");
            adAppId = tmpObj.optString("ad_appID");
            apAppId = tmpObj.optString("ap_appID");
            ttAppId = tmpObj.optString("tt_appID");
            douyinPlatformAppId = tmpObj.optString("douyin_platform_app_id");
            jsonAppId = tmpObj.optString("appID");//直接使用配置文件中的appid
            // Only a non-empty "appID" entry from the JSON is persisted, under "local_appID";
            // loadConfig reads the "appID" preference but never writes it.
            if (!TextUtils.isEmpty(jsonAppId)) {
                sdkPreferences.edit().putString("local_appID", jsonAppId).apply();//把本地的appid持久化
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This getter and the next two all return the same sdkPreferences instance.
     */
    public SharedPreferences getSharedPreferences() {
        return sdkPreferences;
    }

    public SharedPreferences getPreferences() {
        return sdkPreferences;
    }

    public SharedPreferences getSdkPreferences() {
        return sdkPreferences;
    }

    /**
     * The open-API init has its own try, so its failure still lets the other steps run. The
     * remaining steps share one try, so an exception in one skips those after it, although
     * initTtAdSdk catches its own exceptions. The final log line is written even when steps
     * failed.
     */
    public void updateConfig(LGConfig params) {
        DebugLog.logInitThirdPartSdk();
        try {
            TikTokOpenConfig tikTokOpenConfig = new TikTokOpenConfig(dyAppId);
            TikTokOpenApiFactory.init(tikTokOpenConfig);
        } catch (Exception e) {
            Log.e("AdsSdk", "TikTok init error : " + Log.getStackTraceString(e));
        }
        try {
            //初始化appLog
            AppLogInitializer.init(appContext, apAppId, params.getAp_channel(), params.isAp_enablePlay());
            //初始化穿山甲
            initTtAdSdk(params);
            //网络回调
            initNetworkCallback();
            //初始化一键登录
            initOneKeyLogin();
            //初始化数据采集
            initDataCollect();
            initAnalytics();
            DebugLog.logInitThirdPartSdkDone();
        } catch (Exception e) {
            DebugLog.logInfo("LightGameLog", "AdsSdk: init " + Log.getStackTraceString(e));
        }
        Log.e("AdsSdk", "initThirdPartSDK: done !");
    }

    /**
     * Builds an implementation of com.ss.android.a_2 and registers it through
     * com.ss.android.a.c.a. Its methods return the current domain from AppConstant and this
     * object's context, and each c() call returns a new d_2 HTTP adapter.
     */
    private void initNetworkCallback() {
        com.ss.android.a_2 mNetworkCallback = new com.ss.android.a_2() {//数据接口回调
            @Override
            public String a() {
                return AppConstant.GetCurrentDomain();
            }

            @Override
            public Context b() {
                return BaseSdk.this.getContext();
            }

            @Override
            public d_2 c() {
                return new d_2() {
                    @Override
                    public String a(int requestMethod, String url) throws Exception {
                        // A GET first appends the common parameters to the URL, and the
                        // requestMethod argument is not read.
                        url = NetworkUtils2.appendCommonParams(url, true, false);
                        return HttpClientHolder.getInstance().httpGet(url, null);
                    }

                    @Override
                    public String a(int requestMethod, String url, Map<String, String> form) throws Exception {
                        // A POST turns the form map into NameValuePair entries in the map's
                        // iteration order. A null or empty form sends an empty list, and unlike
                        // GET no common parameters are appended.
                        List<NameValuePair> params = new ArrayList<>();
                        if (form != null && !form.isEmpty()) {
                            for (Map.Entry<String, String> entry : form.entrySet()) {
                                params.add(new NameValuePair(entry.getKey(), entry.getValue()));
                            }
                        }
                        return HttpClientHolder.getInstance().httpPost(url, params);
                    }


                    @Override
                    public int a(final Context context, final Throwable ex) {
                        return 0;
                    }
                };
            }

            @Override
            public boolean d() {
                return true;
            }

            @Override
            public boolean e() {
                return false;
            }

            @Override
            public com.bytedance.sdk.account.c_2 f() {
                return null;
            }

        };
        com.ss.android.a.c.a(mNetworkCallback);
    }

    private com.bytedance.sdk.account.platform.onekey.e onekeyLoginConfig = null;

    /**
     * Needs the constructor's onekeyLoginConfig and the current Activity from ActivityHolder, and
     * registers one g wrapper around the config. Then, if a platform api object is returned, it
     * applies the JSON in CarrierConfig.carrierConfig. A failure in that last step is caught on
     * its own, so the registration stands.
     */
    private void initOneKeyLogin() {
        if (onekeyLoginConfig == null) {
            DebugLog.logInfo("LightGameLog", "一键登录参数配置为null，跳过initOneKeyLoginConfig");
        } else {
            try {
                com.bytedance.sdk.account.platform.b.c.a(ActivityHolder.getActivity(),
                        new com.bytedance.sdk.account.platform.onekey.g[]{new com.bytedance.sdk.account.platform.onekey.g(onekeyLoginConfig)});
                com.bytedance.sdk.account.platform.a.a_2 platformApi = com.bytedance.sdk.account.d.d.c(appContext);
                if (platformApi != null) {
                    try {
                        JSONObject platformEnableConfig = new JSONObject(CarrierConfig.carrierConfig);
                        platformApi.a(platformEnableConfig);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("LightGameLog", "initOneKeyLoginConfig() exception:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Runs only in ad-debug mode and is called from onIdLoad, so it reports each time a device id
     * arrives. It sends five debug events in one sendBatch call, and only the "parameter" event
     * carries data: the app name and channel from config.
     */
    private void reportInitInfo() {
        if (adDebug) {
            try {
                HashMap<String, Object> data = new HashMap<>(2);
                data.put("app_name", config.getAd_appName());
                data.put("channel", config.getAp_channel());
                JSONObject app = EventReporter.buildDebugEvent("init", "parameter", data);
                JSONObject sdk = EventReporter.buildDebugEvent("init", "aweme_sdk", null);
                JSONObject mediation = EventReporter.buildDebugEvent("init", "pangolin_sdk", null);
                JSONObject bytecompany = EventReporter.buildDebugEvent("init", "deep_conversion_sdk", null);
                JSONObject permission = EventReporter.buildDebugEvent("init", "permission", null);

                JSONArray array = new JSONArray();
                array.put(sdk);
                array.put(mediation);
                array.put(bytecompany);
                array.put(app);
                array.put(permission);

                EventReporter.sendBatch(array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs the AppData instance set in init(), which is skipped in a side process. initTtAdSdk
     * catches any Throwable from here, so ad init still proceeds. The seeded value covers the case
     * where the listener never fires. Per the 1008614 log text, the listener may run later on a worker
     * thread, and it then also stores the value in AppData. Return codes are only logged.
     */
    private void initOaid() {
        oaid = AppData.getInstance().getOaid();
        // startTime lets the listener log how long the identifier lookup took.
        final long startTime = System.currentTimeMillis();
        int ret = MdidSdkHelper.InitSdk(ActivityHolder.getActivity(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // A null supplier leaves the seeded oaid in place. If getOAID throws, the failure
                // is logged and both the field and AppData keep their previous value.
                if (supplier != null) {
                    try {
                        oaid = supplier.getOAID();
                        DebugLog.logInfo("LightGameLog", "MdidSdkHelper::getOAIDSuc: " + oaid
                                + ",cost:" + (System.currentTimeMillis() - startTime));
                        AppData.getInstance().setOaid(oaid);
                    } catch (Throwable e) {
                        DebugLog.logInfo("LightGameLog", "MdidSdkHelper::getOAID::fail," + e.getMessage());
                    }
                }
            }
        });

        // Codes other than these five produce no log line.
        if (ret == 1008612) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，不支持的设备");
        } else if (ret == 1008613) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，加载配置文件出错");
        } else if (ret == 1008611) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，不支持的设备厂商");
        } else if (ret == 1008614) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (ret == 1008615) {
            DebugLog.logInfo("LightGameLog", "MdidSdkHelper::InitSdk，反射调用出错");
        }
    }

    /**
     * sdkInitialized becomes true only after TTAdSdk.init returns without an exception.
     * setBlockPersonalizedAds checks it.
     */
    private void initTtAdSdk(LGConfig params) {
        try {
            initOaid();
        } catch (Throwable e) {
            DebugLog.logInfo("LightGameLog", "initTTAdSDK  initOaid," + e.getMessage());
            e.printStackTrace();
        }
        try {
            //穿山甲配置
            TTAdConfig.Builder configBuilder = new TTAdConfig.Builder()
                    .appId(adAppId)
                    .appName(params.getAd_appName())
                    .paid(params.isAd_paid())
                    .supportMultiProcess(params.isAd_isSupportMultiProcess())
                    .useTextureView(params.isAd_isUseTextureView())
                    .debug(params.isAd_isDebug())
                    .allowShowPageWhenScreenLock(params.isAd_allowShowPageWhenScreenLock())
                    .allowShowNotify(params.isAd_allowShowNotify())
                    .asyncInit(params.isAsyncInit())
                    .titleBarTheme(params.getAd_titleBarTheme());
            // data, keywords and directDownloadNetworkType are set only when non-empty, so the
            // builder keeps its defaults otherwise; an empty network-type array counts as unset.
            if (!StringUtils.isEmpty(params.getAd_data())) {
                configBuilder.data(params.getAd_data());
            }
            if (!StringUtils.isEmpty(params.getAd_keywords())) {
                configBuilder.keywords(params.getAd_keywords());
            }
            //允许直接下载的网络状态集合
            if (params.getAd_directDownloadNetworkType() != null && params.getAd_directDownloadNetworkType().length > 0) {
                configBuilder.directDownloadNetworkType(params.getAd_directDownloadNetworkType());
            }
            // getDevOaid reads the oaid field when it is called, so a value the listener stores
            // later is returned on later calls.
            TTCustomController ttCustomController = new TTCustomController() {
                @Override
                public String getDevOaid() {
                    return oaid;
                }
            };
            configBuilder.customController(ttCustomController);
            TTAdConfig ttAdConfig = configBuilder.build();
            // DownloadManager2 receives the same TTAdConfig instance before TTAdSdk.init, and
            // keeps it even if init then throws.
            DownloadManager2.getInstance(appContext).setAdConfig(ttAdConfig);
            TTAdSdk.init(appContext, ttAdConfig);
            DebugLog.logInitTtAdSdkDone();
            sdkInitialized = true;
        } catch (Exception e) {
            sdkInitialized = false;
            DebugLog.logInfo("LightGameLog", "initTTAdSDK() exception:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Before a successful ad init this only logs an error. Otherwise each call builds a new
     * GameTTAdHelper and passes vertical through unchanged.
     */
    public void setBlockPersonalizedAds(boolean vertical) {
        if (!sdkInitialized) {
            DebugLog.logError("AdsSdk", "Please init sdk...");
        } else {
            new GameTTAdHelper().init(appContext, config, vertical);
        }
    }


    /**
     * 数据收集初始化
     */
    private void initDataCollect() {
        // Data collection and crash reporting both use apAppId. onIdLoad initializes
        // GameProtectHelper a second time, adding device info.
        GameProtectHelper.init(appContext, config, apAppId);
    }

    private void initAnalytics() {
        CrashReportHelper.init(appContext, apAppId);
    }

    /**
     * 初始化相关的内容
     *
     * @param context
     * @param params
     */
    public void setup(Context context, LGConfig params) {
        // In a side process everything after loadPackageInfo is skipped: no AppData instance, listener,
        // share modules or host provider. The AppData instance must exist before initShareModules,
        // which passes it to DeviceInfo, and before onContextReady calls initOnce.
        loadPackageInfo(context);
        // This check gates all remaining setup; when MiuiUtils.isMiui returns true, only the
        // version info has been loaded.
        if (!MiuiUtils.isMiui(context)) {
            // createHelper receives the loginMode read in loadConfig, and this object registers as
            // a listener, so onUserChanged leads to onIdLoad.
            AppData.setInstance(createHelper(loginMode));
            AppData.getInstance().addListener(this);
            AppData.getInstance().setShowFailToast(showToast);
            AppData.getInstance().setShowDefaultLogo(params.isShowDefaultLogo());
            initShareModules();

            AppUtil2.setAppContext(context.getApplicationContext());
            NetworkUtils2.setHostProvider(this);

            // An API level below 8 turns off HTTP keep-alive through the system property.
            if (Build.VERSION.SDK_INT < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            // The refresher starts only when the float ball is enabled, but initVDevice below
            // calls VAppUserRefresher.init in every case.
            if (params.isEnableFloatBall()) {
                VAppUserRefresher.start();
            }
            onContextReady(context);
            initVDevice(context);
            DebugTools.init();
        }
    }

    /**
     * Any Throwable from the refresher init is logged and swallowed, so DebugTools.init still runs
     * afterwards.
     */
    private void initVDevice(final Context context) {
        try {
            VAppUserRefresher.init(context);
        } catch (Throwable e) {
            DebugLog.logInfo("LightGameLog", "initVDeviceInfo() Exception" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onUserChanged(String did) {
        onIdLoad(did);
    }

    /**
     * Reached directly or through onUserChanged. The did argument is only logged:
     * GameProtectHelper instead receives AppLog.getDid() and getIid() as read at this moment.
     * AppIdReporter gets appId, the stored or configured raw string, not the decoded jsonAppId.
     */
    public void onIdLoad(String did) {
        DebugLog.logError("AdsSdk", "onIdLoad: did ==" + did);
        RealNameManager.getInstance().updateAppLogHeader();
        reportInitInfo();
        AppIdReporter.report(appId);
        GameProtectHelper.initWithDeviceInfo(appContext, config, apAppId, AppLog.getDid(), AppLog.getIid());
    }

    /**
     * appId holds the raw stored or configured string before decoding, while jsonAppId is the
     * "appID" entry inside the decoded JSON.
     */
    private String appId;
    private String jsonAppId;//本地配置文件中的appID
    /**
     * Set only by setDeviceId and read only by getDeviceId in this class, with no link to appId.
     */
    private String customAppId;

    /**
     * 初始化通用模块的参数
     */
    private void initShareModules() {
        DeviceInfo.setLocalAppId(jsonAppId);
        DeviceInfo.setAppId(appId);
        DeviceInfo.setApChannel(apChannel);
        AppCallbacks.setListener(this);
        DeviceInfo.setDataProvider(AppData.getInstance());
    }

    /**
     * On NameNotFoundException the version falls back to name "-1" and code 1. A null PackageInfo
     * leaves versionName null and versionCode at -1.
     */
    private void loadPackageInfo(Context context) {
        try {
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (null != mPackageInfo) {
                versionName = mPackageInfo.versionName;
                versionCode = mPackageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "-1";
            versionCode = 1;
        }
    }

    /**
     * Subclasses can override this to supply their own AppData, and setup calls it with loginMode.
     */
    protected AppData createHelper(int mode) {
        return new AppData(this, mode);
    }

    public LGConfig getConfig() {
        return config;
    }

    /**
     * onResult sends this value as sdk_version only when it is positive.
     */
    public int getSdkVersion() {
        return AppConstant.LG_SDK_VERSION_CODE;
    }


    @Override
    public void onContextReady(Context context) {
        AppData.getInstance().initOnce(context);
    }


    /**
     * @return 上下文
     */
    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * @return sdk名字
     */
    public String getSdkName() {
        // getName delegates here, so a subclass override changes both.
        return "AbsSdk";
    }

    @Override
    public String getName() {
        return getSdkName();
    }

    @Override
    public String getAppName() {
        // Loads the label from the application info through the package manager on each call.
        return String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 版本名字
     *
     * @return 版本名字
     */
    @Override
    public String getVersionName() {
        return versionName;
    }

    /**
     * 版本号
     *
     * @return 版本号
     */
    @Override
    public int getVersionCode() {
        return versionCode;
    }


    public String getDeviceId() {
        return customAppId;
    }


    public void setDeviceId(String appId) {
        customAppId = appId;
    }

    public String getTtAppIdValue() {
        return getTtAppId();
    }

    public String getLocalAppId() {
        return jsonAppId;
    }

    /**
     * Appends to the caller's list in place. client_key_douyin and client_key are added only when
     * non-empty, and sdk_version only when positive, followed by version name, SDK type and
     * package name. Nothing checks for duplicates, so two calls on one list add every entry twice,
     * and a failure getting the package name is ignored.
     */
    @Override
    public void onResult(List<NameValuePair> params, boolean isSecure) {
        String douyinAppId = getClientKeyDouyin();
        if (!StringUtils.isEmpty(douyinAppId)) {
            params.add(new NameValuePair("client_key_douyin", douyinAppId));
        }
        String ttAppId = getTtAppId();
        if (!StringUtils.isEmpty(ttAppId)) {
            params.add(new NameValuePair("client_key", ttAppId));
        }
        int sdkVersion = getSdkVersion();
        if (sdkVersion > 0) {
            params.add(new NameValuePair("sdk_version", String.valueOf(sdkVersion)));
        }
        params.add(new NameValuePair("sdk_version_name", AppConstant.LG_SDK_VERSION_NAME));
        params.add(new NameValuePair("sdk_type", AppConstant.LG_SDK_TYPE_U_SDK));
        try {
            Context context = getContext();
            if (null != context) {
                params.add(new NameValuePair("package", context.getPackageName()));
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns apAppId, the same id used for AppLog, data collection and crash reporting.
     */
    public String getGameProtectAppId() {
        return apAppId;
    }
}
