package com.reyun.game.sdk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.game.common.CommonUtil;
import com.reyun.game.common.DataContextUtil;
import com.reyun.game.utils.AppUtil;
import com.reyun.game.utils.HttpNetworkUtil;
import com.reyun.game.utils.IDeepLinkListener;
import com.reyun.game.utils.SDKDataSyncer;
import com.reyun.game.utils.SDKDatabaseUtil;
import com.reyun.game.utils.SDKExceptionHandler;
import com.reyun.game.utils.SDKHttp;
import com.reyun.game.utils.SDKScreenObserver;
import com.reyun.game.utils.SDKSpTool;
import com.reyun.game.utils.TrackingHttpListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so there is one SDK state per process; initWithKeyAndChannelId must run
 * before the event methods, which otherwise return early on a null context or an invalid key.
 */
@SuppressLint("InlinedApi")
public class Tracking {
    /**
     * GENDER M : 男
     * GENDER F : 女
     * GENDER O : 未知
     * GENDER UNKOWN : 未知
     */
    public enum Gender {
        /**
         * The register and login wrappers send the constant's name(), so F arrives as the string
         * "F"; callers must pass a non-null Gender, because name() is called on it before any
         * check.
         */
        M, F, O, UNKNOWN
    }

    /**
     * Currency Type
     */
    public enum CurrencyType {
        /**
         * Each name has three characters, within the length limit that setPayment and
         * setPaymentStart enforce on the currency string; callers pass name(), since those methods
         * take a String.
         */
        CNY, HKD, JPY, CAD, KRW, GBP, TWD, USD, EUR, VND, BRL
    }

    /**
     * 支付方式
     */
    public enum PymentType {
        /**
         * The payment methods take the type as a free string and check only that it is present, so
         * name() of a constant is one valid value among others.
         */
        UNIONPAY, APPLE, FREE, GOOGLE
    }

    /**
     * Quest Status
     */
    public enum QuestStatus {
        /**
         * setQuest sends name(), so the server receives the status as "a", "c" or "f".
         */
        a,
        c,
        f
    }

    private static final String TAG = "GameSDK";
    /**
     * Default that CommonUtil.checkStringValue returns for a missing argument; the callers compare
     * its result with this value to reject required fields, and the getters return it when nothing
     * is set.
     */
    private static final String STR_UNKNOWN = "unknown";
    private static final String VALUE_FROM = "game";

    private static Application mApplication;
    /**
     * Application context set by initWithKeyAndChannelId, also replaced by whatever context
     * startHeartBeat receives, and set to null by exitSdk's delayed task; most public methods
     * return early while it is null.
     */
    private static Context m_context = null;
    /**
     * Assigned before the key is checked, so a rejected key is still kept here and returned by
     * getAppId, while later event methods re-run checkAppid on it and stop.
     */
    private static String m_appid = null;
    /**
     * Holds "_default_" until initWithKeyAndChannelId replaces it with the given channel or with
     * "unknown".
     */
    private static String m_channelid = "_default_";
    /**
     * Polling thread that watches for the app leaving the foreground on API 14 and above; each
     * login creates and starts a new one and stores it here.
     */
    private static CatchHomeBtnThread m_catchHomeBtnThread = null;
    /**
     * Volatile because exitSdk's task sets it on the worker thread while CatchHomeBtnThread reads
     * it on its own thread; while true, the thread skips sending the background message.
     */
    private static volatile boolean isSdkExit = false;
    /**
     * Receiver for the close-system-dialogs broadcast, registered only below API 14 by
     * sdkListenerHomeBtn.
     */
    private static HomeBtnBroadcastReceiver my_homeBtnReceiver = null;

    /**
     * Java rejects rescheduling a TimerTask that was cancelled or already scheduled, so
     * stopHeartBeat nulls this field and startHeartBeat builds a fresh task each time.
     */
    private static TimerTask my_timerTask1 = null;

    /**
     * Daemon timer, so it does not keep the process alive; a cancelled Timer accepts no new tasks,
     * which is why startHeartBeat replaces it instead of reusing it.
     */
    private static Timer m_heartBeatTimer1 = new Timer(true);

    /**
     * 30000 ms (30 s) in debug mode, otherwise 5 × 60000 = 300000 ms (5 min); it is fixed when the
     * class loads, so a later setDebugMode call does not change the period.
     */
    private static final int HEART_BEAT_TIME = SDKConst.DebugMode ? 30000 : 5 * 60000;

    public static final String XML_CACHE = "game_cache";
    /**
     * Preferences file holding the time of the last installed-app list send, under KEY_TIME_TRACK.
     */
    public static final String XML_PKG_INFO = "game_pkgInfo";
    /**
     * Preferences file keyed by app key; a missing entry, read back as "_default_", means install
     * has not been sent for that key.
     */
    public static final String XML_INSTALL = "game_install";
    /**
     * Preferences file holding the server-minus-device clock offset in milliseconds under
     * KEY_INTERVAL.
     */
    public static final String XML_INTERVAL = "game_interval";
    /**
     * Name of a further preferences file; the methods of this class do not read or write it.
     */
    public static final String XML_LOGIN = "game_login";

    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_TIME_TRACK = "time_track";
    /**
     * When true, sendOrSava only stores events, and they go out when a heartbeat tick calls
     * sendFailureRecord rather than one by one.
     */
    public static boolean SEND_DATA_WITH_HEARTBEAT = false;
    // SDK是否已经流程初始化
    private static boolean isSDKInited = false;

    private static IDeepLinkListener deepLinkListener;

    public static IDeepLinkListener getDeepLinkListener() {
        // Returns whatever was last set, or null; this class only stores the listener and does not
        // call it.
        return deepLinkListener;
    }

    public static void setDeepLinkListener(IDeepLinkListener deepLinkListener) {
        Tracking.deepLinkListener = deepLinkListener;
    }

    /**
     * These names are the "what" column of stored rows and, apart from setEvent and
     * getApplistData, the event name put into the base JSON.
     */
    public interface EventName {
        String REGISTER = "register";
        String LOGGEDIN = "loggedin";
        String PAYMENT = "payment";
        String ECONOMY = "economy";
        String QUEST = "quest";
        String USER_EVENT = "userEvent";
        String AD_SHOW = "adshow";
        String AD_CLICK = "adclick";
        String INSTALL = "install";
        String STARTUP = "startup";
        String HEARTBEAT = "heartbeat";
        String PAGE_DURATION = "pageduration";
        String APP_DURATION = "appduration";
    }

    /**
     * Numeric codes returned by mapApi2Byte; ORDER, FORM and PROFILE have no matching path in API,
     * so mapApi2Byte never returns them.
     */
    public interface API_CODE {
        byte BATCH = 1;
        byte INSTALL = 2;
        byte STARTUP = 3;
        byte REGISTER = 4;
        byte LOGGEDIN = 5;
        byte PAYMENT = 6;
        byte EVENT = 7;
        byte ORDER = 8;
        byte FORM = 9;
        byte ADSHOW = 10;
        byte ADCLICK = 11;
        byte PROFILE = 12;
        byte DPQUERY = 13;
        byte PAGEDURATION = 14;
        byte GETTIME = 0;// 获取服务器时间
        byte APPDURATION = 16;
        byte PKGINFO = 17;  // 装机列表
        byte HEARTBEAT = 18;
        byte ECONOMY = 19;
        byte QUEST = 20;
    }

    /**
     * Paths relative to the reporting host, passed to HttpNetworkUtil; DPQUERY is the one without
     * the "receive/" prefix.
     */
    public interface API {
        String BATCH = "receive/batch";
        String INSTALL = "receive/install";
        String STARTUP = "receive/startup";
        String REGISTER = "receive/register";
        String LOGGEDIN = "receive/loggedin";
        String PAYMENT = "receive/payment";
        String ECONOMY = "receive/economy";
        String QUEST = "receive/quest";
        String EVENT = "receive/event";
        String ADSHOW = "receive/adshow";
        String ADCLICK = "receive/adclick";
        String DPQUERY = "dpquery";
        String PAGEDURATION = "receive/viewend";
        String GETTIME = "receive/gettime";  // 获取服务器时间
        String APPDURATION = "receive/appduration";
        String PKGINFO = "receive/pkginfo";  // 装机列表
        String HEARTBEAT = "receive/heartbeat";
    }

    /**
     * Compares by reference with ==, so a match needs the very String instance from API
     * (compile-time literals are interned, so an equal literal also matches); a string built at
     * run time, or any other path, yields -1.
     */
    public static byte mapApi2Byte(String api) {
        byte apicode = -1;
        if (api == API.BATCH) {
            apicode = API_CODE.BATCH;
        } else if (api == API.STARTUP) {
            apicode = API_CODE.STARTUP;
        } else if (api == API.REGISTER) {
            apicode = API_CODE.REGISTER;
        } else if (api == API.INSTALL) {
            apicode = API_CODE.INSTALL;
        } else if (api == API.LOGGEDIN) {
            apicode = API_CODE.LOGGEDIN;
        } else if (api == API.PAYMENT) {
            apicode = API_CODE.PAYMENT;
        } else if (api == API.EVENT) {
            apicode = API_CODE.EVENT;
        } else if (api == API.GETTIME) {
            apicode = API_CODE.GETTIME;
        } else if (api == API.PKGINFO) {
            apicode = API_CODE.PKGINFO;
        } else if (api == API.DPQUERY) {
            apicode = API_CODE.DPQUERY;
        } else if (api == API.APPDURATION) {
            apicode = API_CODE.APPDURATION;
        } else if (api == API.PAGEDURATION) {
            apicode = API_CODE.PAGEDURATION;
        } else if (api == API.ADSHOW) {
            apicode = API_CODE.ADSHOW;
        } else if (api == API.ADCLICK) {
            apicode = API_CODE.ADCLICK;
        } else if (api == API.HEARTBEAT) {
            apicode = API_CODE.HEARTBEAT;
        } else if (api == API.QUEST) {
            apicode = API_CODE.QUEST;
        } else if (api == API.ECONOMY) {
            apicode = API_CODE.ECONOMY;
        }
        return apicode;
    }

    /**
     * Package-private getter; returns null before init and after exitSdk's delayed task.
     */
    static Context getContext() {
        return m_context;
    }

    public static String getAppId() {
        // Null or empty gives "unknown", so callers cannot tell an unset key from a key that
        // really is "unknown".
        if (m_appid == null || "".equals(m_appid)) {
            return STR_UNKNOWN;
        }
        return m_appid;
    }

    public static String getChannelId() {
        if (m_channelid == null || "".equals(m_channelid)) {
            return STR_UNKNOWN;
        }
        return m_channelid;
    }

    /**
     * 获取设备标示符
     *
     * @return 获取设备标示符
     */
    public static String getDeviceId() {
        // Without a context, as before init or after exit, the identifier is reported as "unknown"
        // and no device lookup is made.
        if (m_context == null) {
            return STR_UNKNOWN;
        }
        return CommonUtil.getDeviceID(m_context);
    }

    /**
     * 获取第二手机标识
     */
    public static String getImei2() {
        // Same null-context fallback as getDeviceId, for the second phone identifier.
        if (m_context == null) {
            return STR_UNKNOWN;
        }
        return CommonUtil.getImei2(m_context);
    }

    /**
     * 获取码号(用于支持cdma网络制式的手机上获得设备识别码的功能)
     */
    public static String getMeid() {
        // Same null-context fallback, for the code used on CDMA phones.
        if (m_context == null) {
            return STR_UNKNOWN;
        }
        return CommonUtil.getMeid(m_context);
    }

    /**
     * 初始化方法
     *
     * @param application 应用
     * @param appkey      appKey
     * @param channelid   渠道 id
     */
    public static void initWithKeyAndChannelId(final Application application, String appkey, String channelid) {

        // Stored before validation on purpose of order: the checks below return without clearing
        // it.
        m_appid = appkey;

        // 校验 appkey
        boolean appkeyFormatCheck = CommonUtil.checkAppid(m_appid);
        // An invalid key stops init before any context is kept, so every later event method finds
        // m_context null and returns.
        if (!appkeyFormatCheck) {
            Log.w(TAG, "Your appKey is incorrect! init failed!");
            return;
        }

        // A null channel (and whatever else checkStringValue treats as empty) becomes "unknown"
        // rather than keeping "_default_".
        m_channelid = CommonUtil.checkStringValue(channelid, STR_UNKNOWN,
                "initWithKeyAndChannelId : channelid is NULL");

        // Key and channel are already stored at this point, so a null application leaves them set
        // but the SDK uninitialised.
        if (application == null || application.getApplicationContext() == null) {
            Log.w(TAG, "appContext can not be null!");
            return;
        }

        mApplication = application;
        m_context = application.getApplicationContext();

        if (m_context == null) {
            Log.e(TAG, "appContext can not be null!");
            return;
        }

        // 判断是否是主进程
        String pkgName = CommonUtil.getPackageName(m_context);
        // The SDK starts only in the process whose name equals the package name; secondary
        // processes of the same app log an error and return.
        String processName = CommonUtil.getProcessName(m_context, android.os.Process.myPid());

        if (processName == null) {
            Log.e(TAG, "processName is null! init FAILED!");
            return;
        }
        if (pkgName.equals(STR_UNKNOWN)) {
            Log.e(TAG, "pkgName is unknown! init FAILED!");
            return;
        }

        // A null process name or an "unknown" package name has already returned above, so this
        // comparison cannot throw on null.
        if (pkgName.equals(processName) == false) {
            Log.e(TAG, "Only main process can init sdk");
            return;
        } else {
            Log.i(TAG, "Initial sdk successful!");
        }

        // Guards against a second init; note that m_appid, m_channelid and m_context are already
        // overwritten by a repeat call before it returns here. exitSdk resets the flag.
        if (!isSDKInited) {
            isSDKInited = true;
        } else {
            return;
        }

        // =========================android Q以上版本获取oaid 开始==========================================
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // 获取IIdentifierListener接口的类对象
                Class<?> IIdentifierListener = Class.forName("com.bun.miitmdid.interfaces" + ".IIdentifierListener");
                // Dynamic proxy implementing the library's listener interface; whichever method
                // the library calls, args[1] is read as the supplier whose getOAID returns the
                // identifier, and both outcomes end in afterInit.
                Object Listener = Proxy.newProxyInstance(IIdentifierListener.getClassLoader(),
                        new Class[]{IIdentifierListener}, new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                try {
                                    // 获取IdSupplier接口的类对象
                                    Class<?> IdSupplier = args[1].getClass();

                                    // 获取 IdSupplier 的 getOAID 方法
                                    Method getOAID = IdSupplier.getMethod("getOAID");

                                    // 反射调用 getOAID 方法
                                    String oaid = (String) getOAID.invoke(args[1]);

                                    // The identifier is stored before afterInit so the base JSON
                                    // built for install and startup can include it.
                                    DataContextUtil.setOaid(oaid, false);
                                    afterInit();
                                } catch (Exception e) {
                                    // Any reflection failure inside the callback, including a
                                    // supplier without getOAID, still records "unknown" and
                                    // continues startup.
                                    DataContextUtil.setOaid(STR_UNKNOWN, false);
                                    afterInit();
                                }
                                return null;
                            }
                        });

                // Timing is taken only for the debug log below.
                long start = System.currentTimeMillis();
                // 获取MdidSdkHelper的类对象
                Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core" + ".MdidSdkHelper");

                // 获取 MdidSdkHelper 的 InitSdk 方法
                Method InitSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);

                // 反射调用 InitSdk 方法
                int nres = (int) InitSdk.invoke(null, m_context, true, Listener);
                long consume = System.currentTimeMillis() - start;

                Class<?> ErrorCode = Class.forName("com.bun.miitmdid.core" + ".ErrorCode");

                // 判断错误码
                if (nres == (int) ErrorCode.getField("INIT_ERROR_DEVICE_NOSUPPORT").get(null)) {
                    Log.e(TAG, "不支持的设备");
                    DataContextUtil.setOaid(STR_UNKNOWN, false);
                    afterInit();
                } else if (nres == (int) ErrorCode.getField("INIT_ERROR_LOAD_CONFIGFILE").get(null)) {
                    Log.e(TAG, "加载配置文件出错");
                    DataContextUtil.setOaid(STR_UNKNOWN, false);
                    afterInit();
                } else if (nres == (int) ErrorCode.getField("INIT_ERROR_MANUFACTURER_NOSUPPORT").get(null)) {
                    Log.e(TAG, "不支持的设备厂商");
                    DataContextUtil.setOaid(STR_UNKNOWN, false);
                    afterInit();
                } else if (nres == (int) ErrorCode.getField("INIT_ERROR_RESULT_DELAY").get(null)) {
                    Log.e(TAG, "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                } else if (nres == (int) ErrorCode.getField("INIT_HELPER_CALL_ERROR").get(null)) {
                    Log.e(TAG, "反射调用出错");
                    DataContextUtil.setOaid(STR_UNKNOWN, false);
                    afterInit();
                }

                Log.d(TAG, "consume time:" + consume + "ms");
                Log.d(TAG, "return value: " + String.valueOf(nres));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                DataContextUtil.setOaid(STR_UNKNOWN, false);
                afterInit();
            }
        } else {
            // =========================android Q以上版本获取oaid 结束==========================================
            afterInit();
        }
    }

    /**
     * Application中cantext接口已获取完毕，开始牵动后续单元
     */
    private static void afterInit() {
        // 请求当前服务器时间
        SDKHttp.ISDKHttpListener jsonhandler = new SDKHttp.ISDKHttpListener() {

            @Override
            public void onFailure(Throwable exception, String responseBody) {
                // A failed time request posts what=1, so the handler skips storing an offset but
                // still sends install and startup and starts the heartbeat.
                if (myTimehandler != null) {
                    Message message = myTimehandler.obtainMessage();
                    message.what = 1;
                    myTimehandler.sendMessage(message);
                }
            }

            @Override
            public void onSuccess(int respCode, Object responseBody) {
                // Only acts while the handler exists; the offset stays 0 when "ts" is absent.
                if (myTimehandler != null) {

                    String serverTime = "";
                    long intervalTime = 0L;

                    try {
                        // "ts" holds the server time in epoch milliseconds; the offset is server
                        // minus phone, e.g. server 1000500 and phone 1000000 give +500.
                        serverTime = ((JSONObject) responseBody).getString("ts");
                    } catch (JSONException e) {
                    }

                    if (serverTime != "") {
                        long serverMillis = Long.parseLong(serverTime);
                        long phoneMillis = System.currentTimeMillis();
                        intervalTime = serverMillis - phoneMillis;
                    }
                    // what=2 tells myTimehandler that obj carries the offset as a boxed Long.
                    Message message = myTimehandler.obtainMessage();
                    message.obj = intervalTime;
                    message.what = 2;
                    myTimehandler.sendMessage(message);
                }

            }
        };

        // The request is asynchronous; the exception handler, battery and sensor watchers below
        // start without waiting for it.
        HttpNetworkUtil.get(m_context, API.GETTIME, jsonhandler,
                SDKConst.BusinessType.Tracking);

        // 设置全局异常捕获器
        SDKExceptionHandler.createExceptionHandler(new SDKExceptionHandler.UncaughtExceptionListener() {

            @Override
            public void onUncaughtException(Map<String, Object> extra) {
                setEvent("exception", extra);
            }
        });

        // 启动设备电量监听器
        CommonUtil.startCheckBatteryHandler(SDKConst.BusinessType.Tracking, m_context);

        CommonUtil.startCheckSensorEvent(m_context);
    }

    /**
     * register
     *
     * @param accountId 登录账户 ID 例如：
     *                  张三
     * @param cType     注册账号类型（具体参照类型参看接口文档） 例如：
     *                  手机
     * @param gender    F 女、M 男、O 未知 例如：
     *                  M
     */
    public static void setRegisterWithAccountID(final String accountId,
                                                final String cType, final Gender gender, final String age, final String serverId, final String role) {
        // custom setNRegister
        setNRegisterWithAccountID(accountId, cType, gender.name(), age, serverId, role);
    }

    /**
     * register(自定义性别)
     *
     * @param accountId 登录账户 ID 例如：
     *                  张三
     * @param cType     注册账号类型（具体参照类型参看接口文档） 例如：
     *                  手机
     * @param gender    F 女、M 男、O 未知 例如：
     *                  M
     */
    public static void setNRegisterWithAccountID(String accountId,
                                                 String cType, String gender, String age, String serverId, String role) {
        // Every tracking call needs the context set by init; without it the call logs a hint and
        // returns.
        if (m_context == null) {
            Log.w(TAG,
                    "setNRegisterWithAccountID Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean appidFormatCheck = CommonUtil.checkAppid(m_appid);
        if (!appidFormatCheck) {
            Log.w(TAG,
                    "setNRegisterWithAccountID Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        // Account id is the only required field; every other field falls back to "unknown" and is
        // still sent.
        String strAccountid = CommonUtil.checkStringValue(accountId,
                STR_UNKNOWN,
                "setNRegisterWithAccountID Warning: param   accountId is NULL");
        if (STR_UNKNOWN.equals(strAccountid)) {
            Log.w(TAG, "accountId can not be null! Upload register data failed!");
            return;
        }
        String strAccountType = CommonUtil.checkStringValue(cType,
                STR_UNKNOWN,
                "setNRegisterWithAccountID Warning: param   accountType is NULL");
        String strServerid = CommonUtil.checkStringValue(serverId,
                STR_UNKNOWN,
                "setNRegisterWithAccountID Warning: param   serverId is NULL");

        String strGender = CommonUtil.checkStringValue(gender,
                STR_UNKNOWN,
                "setNRegisterWithAccountID Warning: param   gender is NULL");

        String strRole = CommonUtil.checkStringValue(role,
                STR_UNKNOWN,
                "setNRegisterWithAccountID Warning: param   roleName is NULL");

        String strAge = CommonUtil.checkStringValue(age,
                STR_UNKNOWN,
                "setNRegisterWithAccountID Warning: param   age is NULL");

        // 缓存数据
        try {
            // write to sdk sp
            SDKSpTool.AddString(m_context, XML_CACHE, KEY_ACCOUNT, strAccountid);
            // These cached values are read back later by payment, economy, quest, setEvent and the
            // heartbeat to fill in the account, server and role, so registering updates what those
            // events report.
            SDKSpTool.AddString(m_context, XML_CACHE, "accountType", strAccountType);
            SDKSpTool.AddString(m_context, XML_CACHE, "gender", strGender);
            SDKSpTool.AddString(m_context, XML_CACHE, "age", strAge);
            SDKSpTool.AddString(m_context, XML_CACHE, "serverid", strServerid);
            SDKSpTool.AddString(m_context, XML_CACHE, "role", strRole);

            JSONObject mydata = null;
            try {
                mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                        EventName.REGISTER, strAccountid, m_channelid);

                // Fields go into the "context" sub-object from createBaseJson; getJSONObject
                // throws if it is missing, and the outer catch then drops the event.
                JSONObject contextData = mydata.getJSONObject("context");
                contextData.put("role", strRole);
                contextData.put("serverid", strServerid);
                contextData.put("accounttype", strAccountType);
                contextData.put("gender", strGender);
                contextData.put("age", strAge);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Saved to the database and, when online, sent at once under the register path.
            sendOrSava(EventName.REGISTER, mydata, API.REGISTER);
        } catch (Exception ex) {
        }
    }

    /**
     * Log in
     *
     * @param accountId 登录账户 ID 例如：
     *                  张三
     * @param level     登录者角色目前的级别 例如：
     *                  8
     * @param serverid  服务器 ID
     * @param roleName  角色名称
     * @param gender    性别
     * @param age       年龄
     */
    public static void setLoginWithAccountID(String accountId, int level,
                                             String serverid, String roleName, Gender gender, String age) {
        // custom loginwithaccount
        setNLoginWithAccountID(accountId, level, serverid, roleName, gender.name(), age);
    }

    /**
     * Log in
     *
     * @param accountId 登录账户 ID 例如：
     *                  张三
     * @param level     登录者角色目前的级别 例如：
     *                  8
     * @param serverid  服务器 ID
     * @param roleName  角色名称
     * @param gender    自定义性别
     * @param age       年龄
     */
    public static void setNLoginWithAccountID(String accountId, int level,
                                              String serverid, String roleName, String gender, String age) {
        // Same precondition as register: init must have set the context and a valid key.
        if (m_context == null) {
            Log.w(TAG,
                    "setNLoginWithAccountID Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean appidFormatCheck = CommonUtil.checkAppid(m_appid);
        if (!appidFormatCheck) {
            Log.w(TAG,
                    "setNLoginWithAccountID Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        String strAccountid = CommonUtil.checkStringValue(accountId,
                STR_UNKNOWN,
                "setNLoginWithAccountID Warning: param accountId is NULL");
        // Login without an account id is rejected before any listener or heartbeat is started.
        if (STR_UNKNOWN.equals(strAccountid)) {
            Log.w(TAG, "accountId can not be null! Upload login data failed!");
            return;
        }

        String strServerId = CommonUtil.checkStringValue(serverid,
                STR_UNKNOWN,
                "setNLoginWithAccountID Warning: param serverId is NULL");
        String strGender = CommonUtil.checkStringValue(gender,
                STR_UNKNOWN,
                "setNLoginWithAccountID Warning: param gender is NULL");

        // Non-positive levels are sent as "-1": level 0 gives "-1", level 8 gives "8".
        String strLevel = level <= 0 ? "-1" : String.valueOf(level);
        String strRole = CommonUtil.checkStringValue(roleName,
                STR_UNKNOWN,
                "setNLoginWithAccountID Warning: param roleName is NULL");
        String strage = CommonUtil.checkStringValue(age,
                STR_UNKNOWN,
                "setNLoginWithAccountID Warning: param age is NULL");

        // On API 14 and above a new daemon polling thread detects the app going to the background;
        // below that a close-system-dialogs receiver does the same.
        if (Build.VERSION.SDK_INT >= 14) {
            m_catchHomeBtnThread = new CatchHomeBtnThread();
            m_catchHomeBtnThread.setDaemon(true);
            m_catchHomeBtnThread.start();
        } else {
            // Android版本小于4.0的
            sdkListenerHomeBtn();
        }

        // 开启屏幕是否打开监听
        SDKScreenObserver.getInstance(SDKConst.BusinessType.Tracking).requestScreenStateUpdate(m_context,
                new SDKScreenObserver.ScreenStateListener() {

                    // Unlocking while in the foreground restarts the heartbeat stopped when the
                    // screen turned off.
                    @Override
                    public void onScreenUnlock() {
                        CommonUtil.printLog(TAG, "=======onScreenUnlock======");
                        if (isAppOnForeground()) {
                            startHeartBeat(m_context);
                        }
                    }

                    @Override
                    public void onScreenOn() {
                        CommonUtil.printLog(TAG, "=======onScreenOn======");
                    }

                    @Override
                    public void onScreenOff() {
                        // Turning the screen off while in the foreground stops the heartbeat so no
                        // ticks run with the screen dark.
                        CommonUtil.printLog(TAG, "=======onScreenOff======");
                        if (isAppOnForeground()) {
                            stopHeartBeat();
                        }
                    }
                });

        // 发送心跳
        startHeartBeat(m_context);

        // Login also refreshes the cached account, server, level and role that later events read.
        try {
            // 缓存数据
            // write to sdk sp
            SDKSpTool.AddString(m_context, XML_CACHE, KEY_ACCOUNT, strAccountid);
            SDKSpTool.AddString(m_context, XML_CACHE, "serverid", strServerId);
            SDKSpTool.AddString(m_context, XML_CACHE, "level", strLevel);
            SDKSpTool.AddString(m_context, XML_CACHE, "role", strRole);

            // Unlike register, login leaves gender and age out of the cache and only sends them in
            // this event.
            JSONObject mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.LOGGEDIN, strAccountid,
                    m_channelid);

            JSONObject contextData = mydata.getJSONObject("context");
            // The account id is repeated inside "context" in addition to what createBaseJson puts
            // in the base object.
            contextData.put("accountid", strAccountid);
            contextData.put("serverid", strServerId);
            contextData.put("level", strLevel);
            contextData.put("role", strRole);
            contextData.put("gender", strGender);
            contextData.put("age", strage);

            // Any exception in caching or JSON building is printed and the login event is dropped.
            sendOrSava(EventName.LOGGEDIN, mydata, API.LOGGEDIN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 支付开始事件
     *
     * @param transactionid  订单 ID 例如：89757
     * @param paymentType    支付类型（具体参照类型参看接口文档） 参看类型枚举类PymentType
     * @param currencyType   货币类型 (具体参照类型参看接口文档) ,参看类型枚举类CurrencyType，长度不超过 3
     * @param currencyamount 订单金额，必须大于 0
     */
    private static void setPaymentStart(final String transactionid,
                                        String paymentType, String currencyType, float currencyamount) {

        // Sent as the custom "paymentStart" event; the checks match setPayment so both events
        // accept the same inputs.
        if (m_context == null) {
            Log.w(TAG,
                    "setPaymentStart Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean appidFormatCheck = CommonUtil.checkAppid(m_appid);
        if (!appidFormatCheck) {
            Log.w(TAG,
                    "setPaymentStart Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        String strTransactionId = CommonUtil.checkStringValue(transactionid,
                STR_UNKNOWN, "调用 setPaymentStart时 transactionId 为空");
        if (STR_UNKNOWN.equals(strTransactionId)) {
            Log.w(TAG, "setPaymentStart Error: param transactionId cannot be NULL");
            return;
        }
        String strPaymenttype = CommonUtil.checkStringValue(paymentType,
                STR_UNKNOWN, "调用 setPaymentStart时 paymentType 为空");
        if (STR_UNKNOWN.equals(strPaymenttype)) {
            Log.w(TAG, "setPaymentStart Error: param paymentType cannot be NULL");
            return;
        }

        // Length is checked before the null fallback: "CNYX" is rejected, "CNY" passes, and a null
        // type reaches the next check as "unknown" and is rejected there.
        if (currencyType != null && currencyType.length() > 3) {
            Log.w(TAG,
                    "setPayment Error:param  currencyType's length cannot bigger than 3");
            return;
        }
        String strcurrencyType = CommonUtil.checkStringValue(currencyType,
                STR_UNKNOWN, "调用 setPaymentStart时 currencyType 为空");
        if (STR_UNKNOWN.equals(strcurrencyType)) {
            Log.w(TAG, "setPaymentStart Error: param currencyType cannot be NULL");
            return;
        }

        // The amount must be strictly positive, so 0.0 is rejected and 0.01 accepted.
        if (currencyamount <= 0) {
            Log.w(TAG, "setPaymentStart Error: param currencyamount cannot <= 0");
            return;
        }
        // Underscore-prefixed keys, passed through setEvent's key check and merged into the
        // payload there.
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("_transactionId", strTransactionId);
        extra.put("_paymentType", strPaymenttype);
        extra.put("_currencytype", strcurrencyType);
        extra.put("_currencyAmount", currencyamount);
        setEvent("paymentStart", extra);

    }

    /**
     * 支付成功事件
     *
     * @param transactionid     订单 ID 例如：89757
     * @param paymentType       支付类型（具体参照类型参看接口文档） ,参看类型枚举类PymentType
     * @param currencyType      货币种类(具体参照类型参看接口文档) ,参看类型枚举类CurrencyType，长度不超过 3
     * @param currencyamount    充值的人名币总量, 必须大于 0
     * @param virtualCoinAmount 抵用金额
     * @param iapName           充值的商品名称
     * @param iapAmount         充值的商品数量
     * @param level             支付者角色级别
     */
    public static void setPayment(final String transactionid,
                                  String paymentType, String currencyType, float currencyamount,
                                  float virtualCoinAmount, String iapName, long iapAmount, int level) {

        // Payment needs an initialised SDK; without a context or valid key it logs and returns.
        if (m_context == null) {
            Log.w(TAG,
                    "setPayment Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean appidFormatCheck = CommonUtil.checkAppid(m_appid);
        if (!appidFormatCheck) {
            Log.w(TAG,
                    "setPayment Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        // Transaction id, payment type and currency are all required; each is rejected when
        // checkStringValue returns "unknown".
        String strTransactionId = CommonUtil.checkStringValue(transactionid,
                STR_UNKNOWN, "调用 setPayment时 transactionId 为空");
        if (STR_UNKNOWN.equals(strTransactionId)) {
            Log.w(TAG, "setPayment Error: param transactionId cannot be NULL");
            return;
        }
        String strPaymenttype = CommonUtil.checkStringValue(paymentType,
                STR_UNKNOWN, "调用 setPayment时 paymentType 为空");
        if (STR_UNKNOWN.equals(strPaymenttype)) {
            Log.w(TAG, "setPayment Error: param paymentType cannot be NULL");
            return;
        }

        // Same three-character limit as setPaymentStart, checked before the null fallback.
        if (currencyType != null && currencyType.length() > 3) {
            Log.w(TAG,
                    "setPayment Error:param  currencyType's length cannot bigger than 3");
            return;
        }
        String strcurrencyType = CommonUtil.checkStringValue(currencyType,
                STR_UNKNOWN, "调用 setPayment时 currencyType 为空");
        if (STR_UNKNOWN.equals(strcurrencyType)) {
            Log.w(TAG, "setPayment Error:param  currencyType cannot be NULL");
            return;
        }

        // Only the currency amount is range-checked; virtual coin amount, item count and level are
        // sent as given.
        if (currencyamount <= 0) {
            Log.w(TAG, "setPayment Error: param currencyAmount cannot <= 0");
            return;
        }

        JSONObject mydata = null;
        try {
            // The account comes from the cache written by register or login and is "unknown" if
            // neither has run.
            mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.PAYMENT, SDKSpTool.GetString(m_context, XML_CACHE, "account",
                            STR_UNKNOWN), m_channelid);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Every value is stringified by concatenation: 6.0f becomes "6.0", and a null iapName
        // becomes the text "null".
        try {
            JSONObject context = mydata.getJSONObject("context");
            if (context != null) {
                context.put("transactionId", strTransactionId);
                context.put("paymentType", strPaymenttype);
                context.put("currencytype", strcurrencyType);
                context.put("currencyAmount", "" + currencyamount);
                context.put("virtualcoinamount", "" + virtualCoinAmount);
                context.put("iapname", "" + iapName);
                context.put("iapamount", "" + iapAmount);
                context.put("level", "" + level);
            }
        } catch (Exception e) {
        }

        // Send only when the base object was built; otherwise the payment is dropped after the
        // exception is printed.
        if (mydata != null) {
            sendOrSava(EventName.PAYMENT, mydata, API.PAYMENT);
        }

    }

    /**
     * 记录订单事件
     *
     * @param transactionId  订单 ID，不能为 null 或者空串，否则仅在控制台输出 WARNING 警告
     * @param currencyType   货币种类，不能为 null 或者空串，否则仅在控制台输出 WARNING 警告
     * @param currencyAmount 人民币总量，必须大于 0，否则仅在控制台输出 WARNING 警告
     */
    public static void setOrder(String transactionId, String currencyType, float currencyAmount) {
        // No context or key check here; setEvent performs both and drops the order silently when
        // the context is null.
        String strTransactionId = CommonUtil.checkStringValue(transactionId,
                STR_UNKNOWN, "调用 setOrder时 transactionId 为空");
        if (STR_UNKNOWN.equals(strTransactionId)) {
            Log.w(TAG, "setOrder Error: param transactionId cannot be NULL");
            return;
        }
        String strCurrencyType = CommonUtil.checkStringValue(currencyType,
                STR_UNKNOWN, "调用 setPayment时 paymentType 为空");
        if (STR_UNKNOWN.equals(strCurrencyType)) {
            Log.w(TAG, "setOrder Error: param currencyType cannot be NULL");
            return;
        }
        // The amount must be strictly positive, as in setPayment.
        if (currencyAmount <= 0) {
            Log.w(TAG, "setOrder Error: param currencyAmount cannot <= 0");
            return;
        }

        Map<String, Object> extras = new HashMap<String, Object>();
        // The raw argument is stored; it equals the checked value whenever the check above passed.
        extras.put("_transactionId", transactionId);
        extras.put("_currencytype", strCurrencyType);
        extras.put("_currencyAmount", currencyAmount);
        // "order" is one of the internal events exempt from the default-event flag.
        setEvent("order", extras);
    }

    /**
     * 经济活动事件
     *
     * @param itemName       物品名称, 不能为空串或者null ，否则仅在控制台输出 WARNING 警告信息
     * @param itemAmount     数量, 必须大于 0， 否则仅在控制台输出 WARNING 警告信息
     * @param itemTotalPrice 人民币总量， 必须大于 -1， 否则仅在控制台输出 WARNING 警告信息
     * @param level          角色等级
     */
    public static void setEconomy(String itemName, int itemAmount, float itemTotalPrice, int level) {

        // Economy needs an initialised SDK; otherwise it logs and returns.
        if (m_context == null) {
            Log.w(TAG,
                    "setEconomy Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean formatCheck = CommonUtil.checkAppid(m_appid);
        if (!formatCheck) {
            Log.w(TAG,
                    "setEconomy Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        String strItem = CommonUtil.checkStringValue(itemName, STR_UNKNOWN,
                " setEconomy Warning: param itemName is NULL");
        if (STR_UNKNOWN.equals(strItem)) {
            Log.w(TAG, "setEconomy Error: itemName cannot be NULL");
            return;
        }
        // At least one item is required: 0 is rejected, 1 accepted.
        if (itemAmount <= 0) {
            Log.w(TAG, "setEconomy Error: itemAmount cannot <= 0");
            return;
        }
        // The limit is strictly above -1, so 0 and -0.5 are accepted while -1 and -2 are rejected.
        if (itemTotalPrice <= -1) {
            Log.w(TAG, "setEconomy Error: itemTotalPrice cannot <= -1");
            return;
        }

        try {
            // Account, server id and role come from the cache written at register or login, each
            // defaulting to "unknown".
            JSONObject mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.ECONOMY, SDKSpTool.GetString(m_context, XML_CACHE, KEY_ACCOUNT,
                            STR_UNKNOWN), m_channelid);
            JSONObject contextJson = mydata.getJSONObject("context");
            contextJson.put("serverid", SDKSpTool.GetString(m_context,
                    XML_CACHE, "serverid", STR_UNKNOWN));
            // Channel here is read from the cached "channelid" key with "unknown" as default, not
            // from m_channelid.
            contextJson.put("channelid", SDKSpTool.GetString(m_context,
                    XML_CACHE, "channelid", STR_UNKNOWN));
            contextJson.put("role", SDKSpTool.GetString(m_context, XML_CACHE,
                    "role", STR_UNKNOWN));
            contextJson.put("level", level + "");

            // The raw item name is sent; it is non-empty, as the check above required.
            contextJson.put("itemname", itemName);
            contextJson.put("itemamount", itemAmount + "");
            // Numbers are sent as strings, e.g. 12.5f becomes "12.5" and level 3 becomes "3".
            contextJson.put("itemtotalprice", itemTotalPrice + "");

            sendOrSava(EventName.ECONOMY, mydata, API.ECONOMY);
        } catch (Exception ex) {
        }
    }

    /**
     * 任务事件
     *
     * @param questId   任务ID, 不能为空串或者null ，否则仅在控制台输出 WARNING 警告信息
     * @param status    任务状态，参看枚举类QuestStatus
     * @param questType 任务类型
     * @param level     角色等级
     */
    public static void setQuest(String questId, QuestStatus status, String questType, int level) {
        // A null status is passed on as null, which setNQuest rejects as a missing status.
        setNQuest(questId, status == null ? null : status.name(), questType, level);
    }

    /**
     * 任务事件
     *
     * @param questId   任务ID, 不能为空串或者null ，否则仅在控制台输出 WARNING 警告信息
     * @param status    任务状态，不能为空串或者null
     * @param questType 任务类型
     * @param level     角色等级
     */
    public static void setNQuest(String questId, String status, String questType, int level) {
        // Quest needs an initialised SDK; otherwise it logs and returns.
        if (m_context == null) {
            Log.w(TAG,
                    "setNQuest Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean formatCheck = CommonUtil.checkAppid(m_appid);
        if (!formatCheck) {
            Log.w(TAG,
                    "setNQuest Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        // Quest id, status and type are all required; level is sent as given.
        String strQuestId = CommonUtil.checkStringValue(questId, STR_UNKNOWN,
                "setNQuest warnning: param questId is NULL or EMPTY");
        if (STR_UNKNOWN.equals(strQuestId)) {
            Log.w(TAG, "setQuest Error: param questId cannot be NULL");
            return;
        }

        String strStatus = CommonUtil.checkStringValue(status, STR_UNKNOWN,
                "setNQuest warnning: param status is NULL or EMPTY");
        if (STR_UNKNOWN.equals(strStatus)) {
            Log.w(TAG, "setQuest Error: param status cannot be NULL");
            return;
        }
        if (!strStatus.equals("0") && !strStatus.equals("1") && !strStatus.equals("2")) {
        }

        String strQuestType = CommonUtil.checkStringValue(questType, STR_UNKNOWN,
                "setNQuest warnning: param questType is NULL or EMPTY");
        if (STR_UNKNOWN.equals(strQuestType)) {
            Log.w(TAG, "setQuest Error: param questType cannot be NULL");
            return;
        }
        try {
            // Account, server id, channel and role are filled from the cache as in setEconomy.
            JSONObject mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.QUEST, SDKSpTool.GetString(m_context, XML_CACHE, KEY_ACCOUNT,
                            STR_UNKNOWN), m_channelid);
            JSONObject contextJson = mydata.getJSONObject("context");
            contextJson.put("serverid", SDKSpTool.GetString(m_context,
                    XML_CACHE, "serverid", STR_UNKNOWN));
            contextJson.put("channelid", SDKSpTool.GetString(m_context,
                    XML_CACHE, "channelid", STR_UNKNOWN));
            contextJson.put("role", SDKSpTool.GetString(m_context, XML_CACHE,
                    "role", STR_UNKNOWN));
            contextJson.put("level", level + "");


            // The raw arguments are sent; each one passed the empty check above.
            contextJson.put("questId", questId);
            contextJson.put("queststatus", status);
            contextJson.put("questtype", questType);

            // Stored and, when online, sent under the quest path.
            sendOrSava(EventName.QUEST, mydata, API.QUEST);
        } catch (Exception ex) {
        }
    }

    /**
     * 用户自定义事件
     *
     * @param eventName 自定义事件 id 例如：领取任务
     */
    public static void setEvent(String eventName) {
        // Same as the two-argument form with no attributes; a default-event flag map is created
        // there.
        setEvent(eventName, null);
    }

    /**
     * 用户自定义事件
     *
     * @param eventName 自定义事件 id 例如：领取任务
     * @param extra     自定义事件属性及其 value 值
     */
    public static void setEvent(String eventName, Map<String, Object> extra) {

        // Returns without logging when uninitialised, unlike the other event methods.
        if (m_context == null) {
            return;
        }
        boolean formatCheck = CommonUtil.checkAppid(m_appid);
        if (!formatCheck) {
            Log.w(TAG,
                    "setEvent Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        // check the key of the map extra
        String checkResult = com.reyun.game.common.CommonUtil.checkMapsKey(extra);
        // A non-null result names the rejected key, and the whole event is dropped.
        if (checkResult != null) {
            Log.w(TAG, "setEvent Error: Invalid key of map " + checkResult);
            return;
        }

        String strEvent = CommonUtil.checkStringValue(eventName,
                STR_UNKNOWN, "调用setEvent时 eventName 为空");
        if (STR_UNKNOWN.equals(strEvent)) {
            Log.w(TAG, "setEvent Error: param eventName cannot be NULL");
            return;
        }

        // Internal events (battery, gyro, paymentStart, exception, order, invoke) are sent as they
        // are; every other name gets the default-event flag set to "1". When the caller passed a
        // map, that same map object receives the entry.
        if ("electricityDataEvent".equals(strEvent) ||
                "gyroDataEvent".equals(strEvent) ||
                "paymentStart".equals(strEvent) ||
                "exception".equals(strEvent) ||
                "order".equals(strEvent) ||
                "invoke".equals(strEvent)) {
            // do nothing
        } else {
            if (extra == null) {
                extra = new HashMap<String, Object>();
            }
            extra.put("_isReyunDefaultEvent", "1");
        }
        try {
            // The caller's event name goes into the base JSON, while the database row and HTTP
            // path use the generic user-event name and event path.
            JSONObject mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                    strEvent, SDKSpTool.GetString(m_context, XML_CACHE, "account",
                            STR_UNKNOWN), m_channelid);
            // The attribute map, flag included, is merged into the payload before it is stored or
            // sent.
            CommonUtil.AddMapToJSONObject(extra, mydata);
            sendOrSava(EventName.USER_EVENT, mydata, API.EVENT);
        } catch (Exception ex) {
        }
    }

    /**
     * 页面统计
     *
     * @param activityName 页面名称，超过 64 个字符时只保留最后 64 个字符
     * @param duration     停留时长（毫秒）
     */
    public static void setPageDuration(String activityName, long duration) {

        // No context check; a null activityName throws inside the try and the event is dropped
        // without a log.
        try {
            String s = activityName;
            // Keeps the last 64 characters: a 70-character name keeps characters 6 to 69.
            if (s.length() > 64) {
                s = s.substring(s.length() - 64);
            }
            JSONObject data = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.PAGE_DURATION, SDKSpTool.GetString(m_context, XML_CACHE,
                            "account", STR_UNKNOWN), m_channelid);
            JSONObject contextJson = data.getJSONObject("context");
            // Session id is the MD5 of the device id joined with the creation timestamp, e.g.
            // "abc" and 1700 hash "abc1700"; missing fields fall back to "unknown" and the current
            // time.
            String did = contextJson.optString("_deviceid", STR_UNKNOWN);
            long createTime = contextJson.optLong("_create_timestamp", System.currentTimeMillis());
            String sessionId = CommonUtil.md5(did + createTime);
            contextJson.put("_sessionid", sessionId);
            contextJson.put("_pageid", s);
            // Milliseconds become whole seconds by integer division: 2500 gives 2 and 999 gives 0.
            contextJson.put("_pageduration", duration / 1000);
            sendOrSava(EventName.PAGE_DURATION, data, API.PAGEDURATION);
        } catch (Exception ex) {
        }
    }

    /**
     * 应用使用时长统计
     *
     * @param duration 使用时长（毫秒）
     */
    public static void setAppDuration(long duration) {
        // No context check; any failure in building or sending is swallowed and the event dropped.
        try {
            JSONObject data = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.APP_DURATION, SDKSpTool.GetString(m_context, XML_CACHE, "account",
                            STR_UNKNOWN), m_channelid);
            JSONObject contextJson = data.getJSONObject("context");
            // Same session-id derivation as setPageDuration, from device id and creation
            // timestamp.
            String did = contextJson.optString("_deviceid", STR_UNKNOWN);
            long createTime = contextJson.optLong("_create_timestamp", System.currentTimeMillis());
            String sessionId = com.reyun.game.common.CommonUtil.md5(did + createTime);
            // Integer division to seconds, e.g. 61500 ms gives 61.
            contextJson.put("_appduration", duration / 1000);
            contextJson.put("_sessionid", sessionId);
            sendOrSava(EventName.APP_DURATION, data, API.APPDURATION);
        } catch (Exception ex) {
        }
    }

    /**
     * 广告展示事件
     *
     * @param adPlatform 广告平台
     * @param adId       广告ID
     */
    public static void setAdShow(String adPlatform, String adId) {
        // Ad events need an initialised SDK; otherwise they log and return.
        if (m_context == null) {
            Log.w(TAG, "setAdShow Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean formatCheck = CommonUtil.checkAppid(m_appid);
        if (!formatCheck) {
            Log.w(TAG, "setAdShow Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        // TextUtils.isEmpty rejects both null and "", so an empty platform or id is never sent.
        if (TextUtils.isEmpty(adPlatform)) {
            Log.w(TAG, "setAdShow Error: adPlatform cannot be NULL");
            return;
        }

        if (TextUtils.isEmpty(adId)) {
            Log.w(TAG, "setAdShow Error: adId cannot be NULL");
            return;
        }

        try {
            JSONObject data = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.AD_SHOW, SDKSpTool.GetString(m_context, XML_CACHE, "account",
                            STR_UNKNOWN), m_channelid);
            JSONObject contextJson = data.getJSONObject("context");
            // Platform and ad id go into "context" under underscore-prefixed keys.
            contextJson.put("_adPlatform", adPlatform);
            contextJson.put("_adId", adId);
            sendOrSava(EventName.AD_SHOW, data, API.ADSHOW);
        } catch (Exception ex) {
        }
    }

    /**
     * 广告点击事件
     *
     * @param adPlatform 广告平台
     * @param adId       广告ID
     */
    public static void setAdClick(String adPlatform, String adId) {
        // Same checks and payload as setAdShow, sent under the click event and path.
        if (m_context == null) {
            Log.w(TAG, "setAdClick Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        boolean formatCheck = CommonUtil.checkAppid(m_appid);
        if (!formatCheck) {
            Log.w(TAG, "setAdClick Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        // Both platform and ad id must be non-empty.
        if (TextUtils.isEmpty(adPlatform)) {
            Log.w(TAG, "setAdClick Error: adPlatform cannot be NULL");
            return;
        }

        if (TextUtils.isEmpty(adId)) {
            Log.w(TAG, "setAdClick Error: adId cannot be NULL");
            return;
        }

        try {
            JSONObject data = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.AD_CLICK, SDKSpTool.GetString(m_context, XML_CACHE, "account",
                            STR_UNKNOWN), m_channelid);
            JSONObject contextJson = data.getJSONObject("context");
            contextJson.put("_adPlatform", adPlatform);
            contextJson.put("_adId", adId);
            // Stored and, when online, sent under the ad-click path.
            sendOrSava(EventName.AD_CLICK, data, API.ADCLICK);
        } catch (Exception ex) {
        }
    }

    /**
     * 自定义事件通过Json字符串转设置
     *
     * @param eventName      自定义事件id
     * @param jsonEventValue 有效的json字符串
     */
    public static void setEventJsonString(String eventName, String jsonEventValue) {
        try {
            // Malformed JSON throws JSONException, which is printed, and no event is sent.
            JSONObject json = new JSONObject(jsonEventValue);
            // Only top-level keys become attributes; nested objects stay as JSON values in the
            // map.
            setEvent(eventName, jsonToMap(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将json类型转换为map
     *
     * @param json 数据
     * @return map
     */
    private static Map<String, Object> jsonToMap(JSONObject json) {
        // Copies only the top level; nested JSONObject and JSONArray values and JSONObject.NULL
        // are kept as they are.
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> it = json.keys();
        try {
            while (it.hasNext()) {
                String key = it.next();
                Object v = json.get(key);
                map.put(key, v);
            }
        } catch (JSONException e) {
            // On failure the keys copied so far are returned, so the map can be partial.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 将数据缓存到数据库
     *
     * @param what     事件名称
     * @param record   数据
     * @param priority 优先级
     * @return 插入记录的 id，失败时为 -1
     */
    public static long addRecordToDbase(String what, JSONObject record,
                                        int priority) {
        // Returns the new row id, or -1 when the insert or the serialization fails.
        long rid = -1;

        try {
            // The record is stored as UTF-8 bytes of its JSON text; a null record gives null
            // bytes.
            byte[] byteDataArr = jsonObjToByteArray(record);

            ContentValues values = new ContentValues();
            values.put("what", what);
            values.put("value", byteDataArr);
            // sendOrSava passes 1 when it also posts the event right away and 0 when it only
            // stores it.
            values.put("priority", priority);

            SDKDatabaseUtil dbUtil = SDKDatabaseUtil.getInstance(m_context, SDKConst.BusinessType.Tracking);
            // The database helper is the shared instance for the tracking business type, the same
            // one sendFailureRecord reads and mydbhandler deletes from.
            rid = dbUtil.insert(values);
        } catch (Exception e) {
            CommonUtil.printWarningLog(TAG, "Exception in addRecordToDbase:" + e.getMessage());

        }

        return rid;
    }

    /**
     * 从数据库读取指定条数的数据
     *
     * @param recordCount * 指定读取多少条数据
     * @return * 返回的结果
     */
    private static SDKDatabaseUtil.QueryData queryRecordFromDatabase(
            int recordCount) {

        // Returns null when the query throws, which sendFailureRecord treats as nothing to resend.
        SDKDatabaseUtil.QueryData queryData = null;
        try {

            SDKDatabaseUtil dbUtil = SDKDatabaseUtil.getInstance(m_context, SDKConst.BusinessType.Tracking);
            queryData = dbUtil.queryDataFromWithLimit(recordCount);
        } catch (Exception e) {
        }

        return queryData;
    }

    /**
     * 历史数据 发送成功后，删除数据库中的数据
     *
     * @param rid 记录 id
     */
    public static void deleteRecordFromDatabase(long rid) {
        // Row ids are passed to the helper as strings; failures are logged and the row stays for a
        // later retry.
        try {
            SDKDatabaseUtil dbUtil = SDKDatabaseUtil.getInstance(m_context, SDKConst.BusinessType.Tracking);
            dbUtil.deleteFromById(String.valueOf(rid));
        } catch (Exception e) {
            CommonUtil.printWarningLog(TAG, "Exception in deleteRecordFromDatabase:" + e.getMessage());
        }
    }

    /**
     * 将JSONObject转化为二进制byte[]
     */
    private static byte[] jsonObjToByteArray(JSONObject json) {
        // Returns null for a null object or when encoding fails.
        byte[] binaryData = null;
        if (json != null) {
            try {
                String jsonStr = json.toString();
                binaryData = jsonStr.getBytes("utf-8");
            } catch (Exception e) {
            }
        }
        return binaryData;
    }

    /**
     * True only when the process named after the package is listed with foreground importance; no
     * context, no process list or an exception all give false.
     */
    public static boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        boolean isOnForeground = false;
        if (m_context != null) {
            try {
                ActivityManager pActivityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
                if (pActivityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = pActivityManager.getRunningAppProcesses();
                    if (appProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                            // A process entry with a null name ends the scan with false even if
                            // the app's own process comes later in the list.
                            if (appProcess.processName != null) {
                                if (m_context != null) {
                                    if (appProcess.processName.equals(m_context
                                            .getPackageName())) {
                                        // The first process whose name equals the package decides
                                        // the result; the loop stops there.
                                        isOnForeground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                                        break;
                                    }
                                } else {
                                    if (SDKConst.DebugMode) {
                                        Log.w(TAG, "=====m_context is null!====");
                                    }
                                    return isOnForeground;
                                }
                            } else {
                                if (SDKConst.DebugMode) {
                                    Log.w(TAG, "appProcess.processName is null!");
                                }
                                return isOnForeground;
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                CommonUtil.printLog(TAG, "isAppOnForeground!"
                        + exception.getMessage());
            }
        }
        return isOnForeground;
    }

    /**
     * Sdk退出调用，释放数据
     */
    public static void exitSdk() {

        // Clearing the flag allows a later initWithKeyAndChannelId to run its full setup again.
        isSDKInited = false;

        // 检查陀螺仪监听并发送一次数据
        CommonUtil.sendGyroDataAndRelease();
        // 检查充电监听
        CommonUtil.sendEleDataAndRelease();
        // 检查同步器并发送一次数据
        SDKDataSyncer.release();

        // Drops a pending server-time reply so install, startup and the heartbeat do not start
        // after exit.
        if (myTimehandler != null) {
            myTimehandler.removeCallbacksAndMessages(null);
        }

        // The rest of the teardown runs 500 ms later on the work handler, after the flush calls
        // above have been made.
        SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableWithDelaySafely(new Runnable() {

            @Override
            public void run() {
                // Removes queued worker tasks, including stored-event writes from sendOrSava that
                // have not yet run.
                SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).clearTasks();

                SDKScreenObserver.getInstance(SDKConst.BusinessType.Tracking).stopScreenStateUpdate(m_context);

                // The receiver exists only below API 14; otherwise the polling thread is stopped.
                if (Build.VERSION.SDK_INT < 14 && my_homeBtnReceiver != null) {
                    m_context.unregisterReceiver(my_homeBtnReceiver);
                    my_homeBtnReceiver = null;
                } else if (m_catchHomeBtnThread != null) {
                    // Interrupt ends the thread's sleep or wait, and close clears its loop flag so
                    // it exits either way.
                    m_catchHomeBtnThread.interrupt();
                    m_catchHomeBtnThread.close();
                    isSdkExit = true;
                    m_catchHomeBtnThread = null;
                }

                // Cancelling the timer stops future heartbeats; startHeartBeat creates a new one
                // if called again.
                if (m_heartBeatTimer1 != null) {
                    m_heartBeatTimer1.cancel();
                    m_heartBeatTimer1 = null;
                }

                my_homeBtnReceiver = null;

                // With the context null, later tracking calls return early until init or
                // startHeartBeat sets it again.
                m_context = null;
                mApplication = null;
            }

        }, 500L);

    }

    /**
     * Below API 14 home presses are detected from the close-system-dialogs broadcast, whose
     * "reason" extra names the cause.
     */
    private static void sdkListenerHomeBtn() {
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        my_homeBtnReceiver = new HomeBtnBroadcastReceiver();
        m_context.registerReceiver(my_homeBtnReceiver, intfilter);
    }

    /**
     * Reacts only while the app is in the foreground; a home press stops the heartbeat and a
     * recent-apps press only logs.
     */
    private static class HomeBtnBroadcastReceiver extends BroadcastReceiver {
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_RECENT_APPS = "recentapps";
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Ignores the broadcast when the app is already in the background, since the heartbeat
            // then needs no change.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && isAppOnForeground()) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        CommonUtil.printLog(TAG, "=========== pressed home button ===========");
                        stopHeartBeat();
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        CommonUtil.printLog(TAG, "=========== long pressed home button ===========");
                    }
                }
            }

        }
    }

    /**
     * Polls every 500 ms while the app is in the foreground; once it is not, and exit has not
     * begun, it sends one message to myhandler to stop the heartbeat and then waits on its own
     * monitor.
     */
    static class CatchHomeBtnThread extends Thread {

        /**
         * Volatile so close(), called from another thread, is seen by the loop.
         */
        private volatile boolean isThreadRun = true;

        @Override
        public void run() {
            synchronized (this) {
                // Without the GET_TASKS permission the thread returns at once, and no heartbeat
                // stop comes from this path.
                if (CommonUtil.checkPermissions(m_context, "android.permission.GET_TASKS") == false) {
                    if (SDKConst.DebugMode) {
                        Log.w(TAG, "======== lost permission android.permission.GET_TASKS =========");
                    }
                    return;
                }

                while (isThreadRun) {
                    try {
                        sleep(500L);
                        // Stays in the sleep loop while the app is in the foreground or exit has
                        // started.
                        if (isAppOnForeground() || isSdkExit) {
                            continue;
                        }
                        // 应用进入后台
                        myhandler.sendMessage(myhandler.obtainMessage());
                    } catch (InterruptedException e) {
                        // An interrupt during sleep, as sent by exitSdk, ends the thread.
                        isThreadRun = false;
                        return;
                    }

                    try {
                        // Parks the thread after reporting the background switch; an interrupt
                        // ends it here too.
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        /**
         * Only clears the loop flag; exitSdk also interrupts the thread, which is what ends a
         * sleep or wait.
         */
        public void close() {
            isThreadRun = false;
        }
    }

    /**
     * Runs on the main looper and receives the server-time result from afterInit: what 2 carries
     * the clock offset, what 1 means the request failed.
     */
    private static Handler myTimehandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {

            // Messages that arrive after exitSdk cleared the context are ignored.
            if (m_context != null) {
                // Only a successful reply stores the offset; a failure keeps whatever offset was
                // saved earlier.
                if (msg.what == 2) {
                    long mintervalTime;
                    mintervalTime = (Long) msg.obj;

                    // write to sdk sp
                    SDKSpTool.AddLong(m_context, XML_INTERVAL, KEY_INTERVAL, mintervalTime);

                }

                // 检查 install 是否已发送
                if (SDKSpTool.GetString(m_context, XML_INSTALL, m_appid, "_default_").equals("_default_")) {

                    // 更新 bdid
                    CommonUtil.updateBdid(m_context);

                    // write to sdk sp
                    SDKSpTool.AddString(m_context, XML_INSTALL, m_appid, "intalled");
                    // The installed marker is written before sending, so install is emitted at
                    // most once per app key even if this send fails; sendOrSava still keeps it in
                    // the database.
                    CommonUtil.printLog(TAG, "============send install event=========");
                    JSONObject mydata = null;

                    // Install is sent with an "unknown" account because no login has happened yet.
                    try {
                        mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                                EventName.INSTALL, STR_UNKNOWN, m_channelid);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mydata != null) {
                        sendOrSava(EventName.INSTALL, mydata, API.INSTALL);
                    }
                }
                // 生成 startup 事件
                JSONObject mydata = null;

                // Startup is emitted on every init that reaches this handler, unlike install.
                try {
                    mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                            EventName.STARTUP, STR_UNKNOWN, m_channelid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mydata != null) {
                    sendOrSava(EventName.STARTUP, mydata, API.STARTUP);
                }
                // 发送装机列表
                SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableSafely(new Runnable() {

                    @Override
                    public void run() {
                        // The app list runs on the worker handler because collecting installed
                        // apps and network counters is slow; setApplist itself limits it to once
                        // per day.
                        setApplist();
                    }

                });
                // 开启心跳
                startHeartBeat(m_context);
            }
        }

        ;
    };

    /**
     * Receives the background signal from CatchHomeBtnThread so the heartbeat is stopped on the
     * main thread.
     */
    private static Handler myhandler = new Handler(Looper.getMainLooper()) {
        // 在方法中处理接收到的Handler
        @Override
        public void handleMessage(android.os.Message msg) {
            // Logs and stops the heartbeat; the message content is not read.
            CommonUtil.printLog(TAG, "4.0 Home is Pressed+++++++++++++++++");

            stopHeartBeat();
        }
    };

    /**
     * Sends a batch of stored rows on the main looper; obj is the query result with the rows' JSON
     * text and their ids.
     */
    private static Handler mydbhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            SDKDatabaseUtil.QueryData data = (SDKDatabaseUtil.QueryData) msg.obj;

            // Batch body is {"appid": key, "data": [stored records]}, built from the rows' JSON
            // array text.
            JSONObject params = new JSONObject();
            try {
                params.put("appid", m_appid);
                params.put("data", new JSONArray(data.jsonStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SDKHttp.ISDKHttpListener jhrh = new SDKHttp.ISDKHttpListener() {
                @Override
                public void onFailure(Throwable exception, String responseBody) {
                    // On failure nothing is deleted, so the same rows are picked up on the next
                    // heartbeat.
                    CommonUtil.printLog(TAG, "############sendFailureRecord  failure ############ " + responseBody);
                }

                @Override
                public void onSuccess(int statusCode, Object obj) {
                    JSONObject response = null;
                    try {
                        response = (JSONObject) obj;
                        // Only a reply with "status" equal to 0 counts as success; a missing or
                        // other status leaves the rows stored.
                        if (response.isNull("status") || response.optInt("status") != 0) {
                            CommonUtil.printErrLog(TAG, "Request Failed:" + response.toString());
                            return;
                        }
                        // 发送成功，则删除这些数据
                        SDKDatabaseUtil dbUtil = SDKDatabaseUtil.getInstance(m_context, SDKConst.BusinessType.Tracking);
                        // Each id in this batch is deleted one at a time after success.
                        for (int i = 0, size = data.idList.size(); i < size; i++) {
                            dbUtil.deleteFromById(data.idList.get(i));
                        }
                        CommonUtil.printLog(TAG, "==============sendFailureRecord  SUCCESS ==========" + response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Posted to the batch path for the tracking business type.
            HttpNetworkUtil.postBatchJson(m_context, API.BATCH, params, jhrh,
                    SDKConst.BusinessType.Tracking);

        }

        ;
    };

    /**
     * Runs on the heartbeat timer thread; reads up to recordCount stored rows and hands them to
     * mydbhandler for sending.
     */
    private static void sendFailureRecord(int recordCount) {
        CommonUtil.printLog("TAG", "发送失败的数据");

        try {
            SDKDatabaseUtil.QueryData data = queryRecordFromDatabase(recordCount);
            // An empty result, no ids or a failed query means there is nothing to resend.
            if (data == null || data.idList == null || data.idList.size() == 0) {
                Log.i(TAG, "There is no more data need to resend.");
                return;
            }

            // The query result travels as obj; what is 1 and arg1 holds the requested count.
            Message msg = mydbhandler.obtainMessage(1, recordCount, 0, data);
            mydbhandler.sendMessage(msg);

        } catch (Exception ex) {
            CommonUtil.printLog(TAG, "sendFailureRecord!" + ex.getMessage());
        }
    }

    public static void startHeartBeat(Context context) {

        // The given context replaces the stored one, so calling this with a non-application
        // context changes what every later call uses.
        m_context = context;

        if (m_context == null) {
            return;
        }

        // stopHeartBeat nulls both the timer and the task, so a fresh daemon Timer and a fresh
        // task are created below each time.
        stopHeartBeat();

        if (m_heartBeatTimer1 == null) {
            m_heartBeatTimer1 = new Timer(true);
        } else {
            m_heartBeatTimer1.cancel();
            m_heartBeatTimer1 = new Timer(true);
        }

        if (my_timerTask1 == null) {
            my_timerTask1 = new java.util.TimerTask() {
                // Each tick sends one heartbeat and then retries up to 10 stored records in a
                // batch.
                public void run() {
                    sendHeartBeatData();
                    sendFailureRecord(10);
                }
            };
        }

        if (m_heartBeatTimer1 != null && my_timerTask1 != null) {

            try {
                // First tick after 1000 ms, then every HEART_BEAT_TIME; scheduling errors are
                // swallowed and no heartbeat runs.
                m_heartBeatTimer1.schedule(my_timerTask1, 1000L, HEART_BEAT_TIME);
            } catch (Exception e) {
            }

        }
    }

    /**
     * After the first call both fields are null, so repeated calls only log.
     */
    public static void stopHeartBeat() {
        CommonUtil.printLog(TAG, "=============停下来了===========");
        if (m_heartBeatTimer1 != null) {
            m_heartBeatTimer1.cancel();
            m_heartBeatTimer1 = null;
        }

        if (my_timerTask1 != null) {
            my_timerTask1.cancel();
            my_timerTask1 = null;
        }
    }

    /* 发送心跳数据 */
    private static void sendHeartBeatData() {
        // Account and server id come from the cache written by register or login, each "unknown"
        // if missing.
        String accountid = SDKSpTool.GetString(m_context, XML_CACHE, KEY_ACCOUNT, STR_UNKNOWN);
        String serverid = SDKSpTool.GetString(m_context, XML_CACHE, "serverid", STR_UNKNOWN);
        try {

            JSONObject mydata = DataContextUtil.createBaseJson(m_context, m_appid,
                    EventName.HEARTBEAT, accountid, m_channelid);
            // Server id, MAC address and a timestamp are added before the post.
            mydata.getJSONObject("context").put("serverid", serverid);
            DataContextUtil.putMacAddress2Json(mydata, m_context);
            DataContextUtil.putTimeStamp2Json(mydata, m_context);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener gets record id 0 because heartbeats are not saved to the
                        // database.
                        HttpNetworkUtil.postJson(m_context, API.HEARTBEAT, mydata,
                                new TrackingHttpListener(EventName.HEARTBEAT, m_context, 0L),
                                SDKConst.BusinessType.Tracking);
                    } catch (Exception e) {
                    }
                }
            };
            // The post runs on the worker handler, not on the timer thread.
            SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableSafely(runnable);
        } catch (Exception e) {
        }
    }

    /**
     * 调试模式
     *
     * @param debug default=false;
     */
    public static void setDebugMode(boolean debug) {
        // Also read in other places for log gating; HEART_BEAT_TIME was already fixed when the
        // class loaded.
        SDKConst.DebugMode = debug;
    }

    /**
     * 设置数据是否为密文
     * true : 使用加密，数据发送为加密数据包
     * false : 不使用加密，数据为明文
     */
    public static void setEncrypt(boolean encrypt) {
        // Read by the sending code to choose between encrypted and plain payloads.
        SDKConst.encryptData = encrypt;
    }

    /**
     * 设置数据上报方式
     * default = false; false: http <br>
     * true: tcp
     */
    public static void setUseTcp(boolean usetcp) {
        // Selects TCP instead of the default HTTP transport in the sending code.
        SDKConst.USE_TCP = usetcp;
    }

    /**
     * 将数据持久化到本地；如果网络可用，同时直接发送数据
     *
     * @param eventName 事件名称
     * @param mydata    数据包
     * @param api       数据包所对应的API
     */
    public static void sendOrSava(final String eventName, final JSONObject mydata,
                                   final String api) {
        // Network state is read on the caller's thread at call time; with SEND_DATA_WITH_HEARTBEAT
        // set, events are never sent here.
        final boolean sendNow = AppUtil.isNetworkAvailable(m_context) && !SEND_DATA_WITH_HEARTBEAT;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Every event is stored first; the row id goes to TrackingHttpListener with
                    // the event when it is also posted right away.
                    long r = addRecordToDbase(eventName, mydata, sendNow ? 1 : 0);

                    if (sendNow) {
                        // 通过http发送
                        HttpNetworkUtil.postJson(m_context, api, mydata,
                                new TrackingHttpListener(eventName, m_context, r),
                                SDKConst.BusinessType.Tracking);

                    }
                } catch (Exception e) {

                }
            }

        };
        // Database and network work leaves the caller's thread; failures inside the runnable are
        // swallowed.
        SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableSafely(runnable);
    }

    /**
     * Sends the installed-app list at most once per calendar day, posting it directly without
     * saving it to the database.
     */
    private static void setApplist() {
        if (m_context == null) {
            Log.w(TAG,
                    "setNLoginWithAccountID Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        long millis = SDKSpTool.GetLong(m_context, XML_PKG_INFO, KEY_TIME_TRACK, -1);
        // No stored time (-1) means the list has never been sent, so it is sent now.
        if (millis != -1) {

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            int lastDayOfYear = c.get(Calendar.DAY_OF_YEAR); // 从前一次记录中取出天
            c.setTimeInMillis(System.currentTimeMillis());
            int nowDayOfYear = c.get(Calendar.DAY_OF_YEAR); // 取出当前天

            // Only the day of the year is compared, e.g. a last send on day 120 skips a run on day
            // 120 and allows one on day 121, whatever the year.
            if (lastDayOfYear == nowDayOfYear) {
                return;
            }
        }

        JSONObject mydata = null;

        try {
            mydata = getApplistData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mydata != null) {
            // The time is stored before the post, so a failed send is not retried until the next
            // day.
            SDKSpTool.AddLong(m_context, XML_PKG_INFO, KEY_TIME_TRACK, System.currentTimeMillis());

            SDKHttp.ISDKHttpListener myJsonResponseHandler = new SDKHttp.ISDKHttpListener() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    CommonUtil.printLog(TAG, "==============SEND SUCCESS ========== setAppList");
                }

                @Override
                public void onFailure(Throwable e, String t) {
                    CommonUtil.printErrLog(TAG, "==============SEND pkgInfo FAILED ========== ," + t);
                }
            };
            // Sent directly to the app-list path; a failure is only logged.
            HttpNetworkUtil.postJson(m_context, API.PKGINFO, mydata,
                    myJsonResponseHandler, SDKConst.BusinessType.Tracking);
        }
    }

    /**
     * Builds a "pkgInfo" event with the cached account and adds device IPs, total, mobile and
     * Wi-Fi traffic counters, actions and the installed-application list.
     */
    private static JSONObject getApplistData() throws Exception {
        String accountid = SDKSpTool.GetString(m_context, XML_CACHE, KEY_ACCOUNT, STR_UNKNOWN);
        JSONObject data = DataContextUtil.createBaseJson(m_context, m_appid,
                "pkgInfo", accountid, m_channelid);
        JSONObject contextData = data.getJSONObject("context");
        contextData.put("device_ips", CommonUtil.getDeviceIps());
        contextData.put("netflow", CommonUtil.getNetflow(m_context));
        contextData.put("netflow_mobile", CommonUtil.getNetflowMobile(m_context));
        contextData.put("netflow_wifi", CommonUtil.getNetflowWifi(m_context));
        contextData.put("actions", CommonUtil.getActions());
        contextData.put("pkglist", CommonUtil.getInstalledApplications(m_context));
        return data;

    }
}
