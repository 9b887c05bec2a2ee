/*
 * Bridges the Cocos2d-x script layer and Android. Static methods answer script-side queries
 * (device ID, notch, memory, network, signature) and forward analytics events to the Reyun,
 * Tracking and AppLog SDKs. Instance methods send results back by evaluating
 * PlatformManager.a_co_* calls on the GL thread, some after a main-Looper delay. _context must be
 * set through initPlatformManager before the methods that read it, and fangChanNumber from
 * setFangChan becomes the level reported by getDeviceID. A device ID is the Build-derived pseudo
 * ID, a '#', and the MD5 hex of a MAC address chosen by API level.
 */
package org.cocos2dx.javascript.platform;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.reyun.tracking.sdk.Tracking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.NetworkUtils;
import org.cocos2dx.javascript.SignTool;
import org.cocos2dx.javascript.sdk.OhayooManager;
import org.cocos2dx.javascript.sdk.reyun.ReyunManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class PlatformManager {
    static PlatformManager _instance;
    /**
     * Set only by initPlatformManager; the context-based methods read it, so initPlatformManager
     * must run before them.
     */
    static Context _context = null;
    private static String m_did = "";
    public String _tag = "ffyxzWarn";
    private int nowPayMoney = 6;
    /**
     * Feature codes for FtFeature.isFeatureSupport; hasNotchAtVivo passes VIVO_NOTCH.
     */
    public static final int VIVO_FILLET = 0x00000008;
    public static final int VIVO_NOTCH = 0x00000020;
    /**
     * Level passed to setLoginWithAccountID by getDeviceID; it stays 0 until setFangChan changes
     * it.
     */
    private static int fangChanNumber = 0;

    public static PlatformManager getInstance() {
        if (_instance == null) {
            _instance = new PlatformManager();
        }
        return _instance;
    }

    public void initPlatformManager(Context context) {
        _context = context;
    }
    //获取当前登录用户AccountID
    public static String getAccountInfo() {
        // Sends the script a login-succeeded call with the account number unquoted, so the script
        // gets a number literal, and returns the same digits as a string.
        String accountStr = "12345";
        String str = "PlatformManager.a_co_loginSucceed(" + accountStr + ")";
        Cocos2dxJavascriptJavaBridge.evalString(str);
        return "12345";
    }

    public static String getPesudoUniqueID() {
        // Builds "35" plus 13 digits, each the last digit of a Build field's length; a six-letter
        // BRAND contributes 6 and a 12-character MODEL contributes 2, giving a 15-character string
        // that depends only on build strings.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        return m_szDevIDShort;
    }

    /**
     * Path used before API M: asks WifiManager for the connection's MAC and upper-cases it;
     * returns the placeholder when context or the service is missing, but null when no connection
     * info could be read.
     */
    private String getMacDefault(Context context) {
        String mac = "02:00:00:00:00:00";
        if (context == null) {
            return mac;
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * Path used on exactly API M: reads the first line of the wlan0 sysfs address file, keeping
     * the placeholder if reading fails; a file with no lines yields null.
     */
    private static String getMacAddress() {
        String WifiAddress = "02:00:00:00:00:00";
        try {
            WifiAddress = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WifiAddress;
    }

    /**
     * Path used above API M: finds the interface named wlan0 (any case) and formats its hardware
     * address as upper-case hex pairs joined by colons.
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // wlan0 present but without a hardware address gives an empty string, not the
                // placeholder.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits and a colon, e.g. bytes 0x0A 0xBC give
                    // "0A:BC:" before the trailing colon is cut; %02X prints a negative byte as
                    // its unsigned value.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface is named wlan0 or any exception occurs.
        return "02:00:00:00:00:00";
    }

    /**
     * The three branches cover every SDK_INT, so the initial placeholder is always replaced by the
     * chosen helper's result, which may be null or empty.
     */
    public String getMacAddress(Context context) {
        String mac = "02:00:00:00:00:00";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            mac = getMacAddress();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mac = getMacFromHardware();
        }
        return mac;
    }

    /**
     * Returns the lower-case hex MD5 of the string's default-charset bytes, 32 characters, or an
     * empty string for null or empty input.
     */
    public String getMd5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        String md5 = "";
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            byte[] bytes = algorithm.digest(string.getBytes());
            for (byte b : bytes) {
                // Masking with 0xff makes the byte unsigned; a result like "5" for 0x05 is padded
                // to "05" so each byte takes two characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                md5 += temp;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Same value as getDeviceID2, but also reports a login with that ID to Reyun and Tracking,
     * using fangChanNumber as the level.
     */
    public static String getDeviceID() {
        String deviceID = PlatformManager.getInstance().getMacAddress(_context);
        String pesudoUniqueID = PlatformManager.getPesudoUniqueID();
        deviceID = PlatformManager.getInstance().getMd5(deviceID);
        PlatformManager.setLoginWithAccountID(pesudoUniqueID + "#" + deviceID, fangChanNumber);
        return pesudoUniqueID + "#" + deviceID;
    }

    /**
     * Side-effect-free form of the device ID, e.g. "35" + 13 digits + "#" + 32 hex characters;
     * with an empty or null MAC the part after '#' is empty.
     */
    public static String getDeviceID2() {
        String deviceID = PlatformManager.getInstance().getMacAddress(_context);
        String pesudoUniqueID = PlatformManager.getPesudoUniqueID();
        deviceID = PlatformManager.getInstance().getMd5(deviceID);

        return pesudoUniqueID + "#" + deviceID;
    }

    public void setDid(String did) {
        m_did = did;
    }

    public static void loginGoogle() throws Exception {
    }

    public static void googlePay(String itemID, String orderID) {
    }

    public static void loginFacebook() throws Exception {
    }

    /**
     * Returns 1 if getInt("ro.miui.notch") is 1 or any of hasNotchAtHuawei, hasNotchAtOPPO or
     * hasNotchAtVivo is true, else 0.
     */
    public static int getIsLiuHai() throws Exception {
        // 先各调用一次全部检测
        hasNotchAtOPPO();
        hasNotchAtHuawei();
        getInt("ro.miui.notch");
        hasNotchAtVivo();
        int isLiuHai = 0;
        // The condition evaluates the checks again, stopping at the first true one; hasNotchAtOPPO
        // can throw when _context is null, and that exception passes to the caller.
        if (getInt("ro.miui.notch") == 1 || hasNotchAtHuawei() || hasNotchAtOPPO()
                || hasNotchAtVivo()) {
            isLiuHai = 1;
        }
        return isLiuHai;
    }

    /**
     * Reads an integer system property through reflection on SystemProperties.getInt with default
     * 0, only when isXiaomi is true; elsewhere, or when a caught reflection step fails, the result
     * is 0.
     */
    public static int getInt(String key) {
        int result = 0;
        if (isXiaomi()) {
            try {
                Class SystemProperties = _context.getClassLoader().
                        loadClass("android.os.SystemProperties");
                //参数类型
                Class[] paramTypes = {String.class, int.class};
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = {new String(key), new Integer(0)};
                // getInt is static, so the Class object is passed as the receiver; the returned
                // Integer is unboxed into result.
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Calls HwNotchSizeUtil.hasNotchInScreen by reflection; the return in finally yields false for
     * any failure, including a missing class.
     */
    public static boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            ClassLoader classLoader = _context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }

    /**
     * vivo判断是否有刘海
     */
    public static boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            ClassLoader classLoader = _context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // Calls FtFeature.isFeatureSupport(VIVO_NOTCH) statically; a missing class or any
            // other failure leaves false through the return in finally.
            ret = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }

    /**
     * OPPO判断是否有刘海
     */
    public static boolean hasNotchAtOPPO() {
        // Unlike the other checks this one has no try, so a null _context throws to the caller.
        return _context.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断设备是否为小米
     */
    public static boolean isXiaomi() {
        // Exact, case-sensitive match of Build.MANUFACTURER against the literal.
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }
    //复制
    public static void copyText(String text) {
        final String _text = text;
        // The clipboard work runs on a new thread that prepares its own Looper before reaching the
        // clipboard service, then enters Looper.loop.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ClipboardManager cm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", _text);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                Looper.loop();
            }
        }.start();

    }
    //获取内存大小
    public static long getMemory() {
        ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // totalMem is in bytes, so this returns kilobytes; 4 GiB (4294967296) gives 4194304.
        return memInfo.totalMem / 1024;
    }

    //跳转谷歌商店
    public static void jumpGoogleShop(String location) {
            // Any URI the caller passes is opened with ACTION_VIEW through _context.
            Uri uri = Uri.parse(location);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            _context.startActivity(intent);
    }

    public static void youmengLogin(String userName) {
    }

    public static void youmengPay(String money, String gold, String order) {
    }

    //SP播放完成回调
    public void spComplete() {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.e("spComplete","spComplete");
                // Script calls are evaluated on the GL thread, so each callback in this class goes
                // through runOnGLThread.
                String str = "PlatformManager.a_co_spComplete()";
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    public static void playCsjMobHF() {
    }

    public static void playCsjMobSP() {
    }

    //抖音SP播放完成回调
    public void csjSPComplete() {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Differs from spComplete only in the script function it calls.
                String str = "PlatformManager.a_co_csjSPComplete()";
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    //完成快用SP播放
    public static void playldMobSP(final String type) {
        // Forwards the ad type to OhayooManager.showAd after logging it.
        Log.e("playldMobSP",type);
        OhayooManager.getInstance().showAd(type);
    }

    //快用SP播放完成回调
    public void ldSPComplete() {
        Log.e("ldSPComplete","ldSPComplete");
        // The 200 ms delay runs on the main Looper before the callback is handed to the GL thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same script callback as spComplete, reached only after the delay.
                        String str = "PlatformManager.a_co_spComplete()";
                        Cocos2dxJavascriptJavaBridge.evalString(str);
                    }
                });
            }
        };
        mHandler.postDelayed(r, 200);//延迟200毫秒
    }

    //快用SP播放失败回调
    public void ldSPFail(final String code) {

        Log.e("ldSPFail","ldSPFail");
        // The failure code reaches the script 500 ms later, wrapped in single quotes as a string
        // argument.
        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String str = "PlatformManager.a_co_spFail('" + code + "')";
                        Cocos2dxJavascriptJavaBridge.evalString(str);
                    }
                });
            }
        };
        mHandler.postDelayed(r, 500);//延迟500毫秒
    }

    //快用SP播放失败回调
    public void ldSPFail2() {
        // Immediate variant with no delay and no code, so the script's a_co_spFail gets no
        // argument.
        Log.e("ldSPFail2","ldSPFail2");

        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String str = "PlatformManager.a_co_spFail()";
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    /**
     * Returns 0 when NetworkUtils reports type 0 and 1 for any other value.
     */
    public static int getNetState() {
        int netState = NetworkUtils.getNetWorkType(_context);
        if (netState == 0) {
            return 0;
        }
        return 1;
    }

    public static void pay(String payMoney,String id, String name, String miaoshu , String bili, String order, String playerID, String playerName,
                           String lv, String serverID, String serverName, String ext) {

        // Only logs; no argument is read.
        Log.e("SDKPay", "payBegin");
    }

    public void payState(String state) {

        // The state reaches the script side 200 ms later, wrapped in single quotes.
        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String str = "PlatformManager.a_co_payFinish('" + state + "')";
                        Cocos2dxJavascriptJavaBridge.evalString(str);
                    }
                });
            }
        };
        mHandler.postDelayed(r, 200);//延迟200毫秒

    }

    //注册
    public static void setRegisterWithAccountID(String accountId, String accountType, String gender, String age, String serverId, String roleName) {
        // Registration goes to Reyun with the account type and to Tracking with the ID only; the
        // other parameters are not read.
        ReyunManager.getInstance().setRegisterWithAccountID(accountId, accountType);
        Tracking.setRegisterWithAccountID(accountId);
    }

    //登录成功
    public static void setLoginWithAccountID(String accountId, int level) {
        Log.e("setLoginWithAccountID",accountId);
        // Reyun gets the account ID with the level; Tracking gets only the account ID.
        ReyunManager.getInstance().setLoginWithAccountID(accountId, level);
        Tracking.setLoginSuccessBusiness(accountId);
    }

    //经济系统
    public static void setEconomy(String itemName, int itemAmount, float itemTotalPrice) {
        Log.e("setEconomy", "itemName:" + itemName + "---itemAmount:" + itemAmount + "---itemTotalPrice:" + itemTotalPrice);
        ReyunManager.getInstance().setEconomy(itemName, itemAmount, itemTotalPrice);
    }

    //任务系统
    public static void setQuest(String questId, String status, String questType) {
        // Status "0", "1" and "2" map to QuestStatus a, c and f; any other string sends nothing,
        // and a null status throws.
        if (status.equals("0")) {
            ReyunManager.getInstance().setQuest(questId, com.reyun.game.sdk.Tracking.QuestStatus.a, questType);
        } else if (status.equals("1")) {
            ReyunManager.getInstance().setQuest(questId, com.reyun.game.sdk.Tracking.QuestStatus.c, questType);
        } else if (status.equals("2")) {
            ReyunManager.getInstance().setQuest(questId, com.reyun.game.sdk.Tracking.QuestStatus.f, questType);
        }
    }
    //事件埋点
    public static void setTrackEvent(String eventName) {
        // Logs a fixed text rather than the name; only Tracking receives the event.
        Log.e("Plantfor","eventName");
        Tracking.setEvent(eventName);
    }

    //事件埋点
    public static void setEvent(String eventName, String extra) {
        Log.e("setEvent","eventName:" + eventName);
        // Reyun receives the name with an empty map; extra is not read.
        Map extraMap1 = new HashMap<>();
        ReyunManager.getInstance().setEvent(eventName, extraMap1);
    }

    public static void setFangChan(int fangchan) {
        fangChanNumber = fangchan;
    }

    public static void wxShare() {
    }

    //获取签名
    public static String getAndroidSign() {
        // getSignature is called twice, once for the log and once for the result.
        Log.e("getAndroidSign",SignTool.getSignature(_context));
        return SignTool.getSignature(_context);
    }

    public static void login() {
    }

    //登陆完成后回调
    public void loginFinish(final String info) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // info is quoted as a string argument, while logout passes its state as a bare
                // number.
                String str = "PlatformManager.a_co_loginFinish('" + info + "')";
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    public static void playerInfo(String scType, String playerID, String playerName, String lv, String serverID, String serverName,
                                  String vipLv, String bpName, String creatorTime) {

        Log.e("playerInfo", "scType:" + scType + "playerID:" + playerID + "playerName:" + playerName + "lv:" + lv + "serverID:" + serverID + "serverName:" + serverName
        + "vipLv:" + vipLv+ "bpName:" + bpName+ "creatorTime:" + creatorTime);
    }

    public void logout(final int state) {

        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String str = "PlatformManager.a_co_logout(" + state + ")";
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    public static void logoutSDK() {
    }

    public static void setUserData(String uid, String name, int lv, String serverID, String serverName, String extData) {
    }

    public static void setLoginUserData(String name, int lv, String serverID) {
    }

    public static void setRegisterUserData(String name, String serverID) {
        // Registers the getDeviceID2 value with Reyun as "registered" and with Tracking; the name
        // and server arguments are not read.
        ReyunManager.getInstance().setRegisterWithAccountID(getDeviceID2(), "registered");
        Tracking.setRegisterWithAccountID(getDeviceID2());
    }

    public static String getSubPackageId() {
        // The channel comes from AppActivity's static g_Channel.
        return AppActivity.g_Channel;
    }

    public static void putCrashUserData(String value) {
        Throwable ee = new Throwable(value + "---uid---" + getDeviceID2());
    }

    /**
     * Parses "event@key:value|key:value" and sends the event name plus a JSON object of the pairs
     * to AppLog; initid and onlinetime values become integers, e.g. "lvup@initid:3|name:x" gives
     * {"initid":3,"name":"x"}.
     */
    public static void tongjiOhayoo(String value) {
        Log.e("解析前", value);
        String[] eventAndParams = value.split("@");
        // Without an '@', params is empty; splitting "" gives one empty pair whose missing value
        // throws at once, so an empty object is sent.
        String params = eventAndParams.length > 1 ? eventAndParams[1] : "";
        Log.e("第一次解析", params);
        String[] pairs = params.split("\\|");
        Log.e("解析长度", String.valueOf(pairs.length));
        JSONObject paramsObj = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i++) {
                Log.e("第二次解析", pairs[i]);
                // Only the text between the first and second ':' is kept as the value; a pair
                // without ':' or a non-numeric initid throws and ends the loop, but pairs already
                // added are still sent.
                String[] keyValue = pairs[i].split(":");
                Log.e("结果1", "结果1" + keyValue[0] + "结果2" + keyValue[1]);
                if (keyValue[0].equals("initid") || keyValue[0].equals("onlinetime")){
                    paramsObj.put(keyValue[0], Integer.parseInt(keyValue[1]));
                }else {
                    paramsObj.put(keyValue[0], keyValue[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("22222", paramsObj.toString());
        // The event name is the text before the first '@', or the whole value when there is none.
        AppLog.onEventV3(eventAndParams[0], paramsObj);
    }

    // 实名认证接口
    public void fangchengmi() {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Always reports 0 to the script.
                String str = "PlatformManager.a_co_fangchengmi(0)";
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    public static  String getDid(){
        // AppLog.getDid is read twice, once for the log and once for the return.
        Log.e("getDid","AppLog.getDid()is" + AppLog.getDid());
        return AppLog.getDid();
    }

}
