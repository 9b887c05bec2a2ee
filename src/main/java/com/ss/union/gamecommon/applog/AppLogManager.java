/*
 * Builds a JSON header describing the app and device, and routes analytics events from callers to
 * an EventUploader through two queues and two threads. Callers' events become QueueItems posted as
 * messages to a msg_dispatcher handler thread, which moves them into queue. The EventWorker thread
 * first runs setupReaper to fill the header and start the uploader, then takes each item and turns
 * it into a record on eventQueue, which the uploader consumes. Device and install ids arrive later
 * through the AppLog observer callbacks; they go into the header, the uploader and the did
 * listener, and trigger replay of events cached before that. Random fallback ids are kept in
 * shared preferences and in a locked file on external storage, where a valid stored value wins
 * over a newly made one.
 */
package com.ss.union.gamecommon.applog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.sdk.openadsdk.TTGameAdapter;
import com.ss.union.gamecommon.reflect.ReflectInvoker;
import com.ss.union.gamecommon.util.DeviceManager;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.debug.DebugLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the handler callback for the msg_dispatcher thread and the AppLog data observer;
 * handleMessage runs on the handler thread, dispatchItem on the EventWorker thread, and the
 * observer callbacks on the thread AppLog uses.
 */
public class AppLogManager implements Handler.Callback, IDataObserver {
    /**
     * Shared by formatTime and parseTime: second precision, in the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * When set, dispatchItem discards every item for every instance, while the queues still accept
     * them.
     */
    protected static volatile boolean sDisabled = false;
    /**
     * Last user agent saved or restored; saveUserAgent compares against it to skip repeated
     * preference writes, and restoreCachedState fills it from preferences only while it is still
     * null.
     */
    private static String sLastUserAgent = null;
    /**
     * Held weakly, so a listener that nothing else references stops getting did changes once it is
     * collected.
     */
    private static WeakReference<AppLogManager.DidListener> sDidListener = null;
    /**
     * Events kept by cacheEvent until this manager can log them; flushCachedEvents replays them
     * with their original timestamps and then empties the list.
     */
    private static List<PendingEvent> sPendingEvents = new ArrayList();
    /**
     * Filled by handleMessage on the msg_dispatcher thread and drained by EventWorker.run; with no
     * capacity given, put blocks only after Integer.MAX_VALUE items pile up.
     */
    private final BlockingQueue<AppLogManager.QueueItem> queue = new LinkedBlockingQueue();
    /**
     * Records for the uploader: handleEvent and handleDebugEvent put into it, and setupReaper
     * hands this same queue to the EventUploader.
     */
    private final BlockingQueue<AppLogEvents.EventBase> eventQueue = new LinkedBlockingQueue();
    /**
     * Common request fields written by initCommonParams, prepareUdid, restoreCachedState,
     * addHeaders and storeIds; it must already hold local_app_id when setup runs, or
     * initCommonParams fails.
     */
    private final JSONObject header;
    protected final Context context;
    /**
     * Starts at 1 and is replaced by the package's version code once fetchPackageInfo reads it.
     */
    private int versionCode;
    /**
     * Current MAC value, from NetworkUtils2 in initCommonParams or from preferences in
     * restoreCachedState.
     */
    private String macAddr;
    /**
     * Null until setupReaper creates it; each path that forwards ids, headers or the OAID checks
     * for null, so values set earlier reach it only if they were in the header copied at setup.
     */
    private EventUploader reaper;
    protected AppLogManager.EventWorker worker;
    public String openUdid;
    private String did;
    private String oaid;
    /**
     * Set by setupReaper from initCommonParams; while false, logEventAt drops events, dispatchItem
     * drops items and flushCachedEvents keeps the cache.
     */
    private volatile boolean initOk;
    protected volatile boolean enabled;
    /**
     * Cached network type whose code is added as nt to each event's extras.
     */
    private NetworkUtils2.NetworkType networkInfo;
    private final AtomicBoolean started;
    /**
     * Flush policy read by handleEvent for stored events.
     */
    private int netState;
    private Handler handler;
    /**
     * Remaining delayed OAID re-requests; starting from 3, message 2 is handled at most four
     * times.
     */
    private int retries;

    /**
     * Takes the did from AppLog.getDid() rather than from the did argument, and acts only when
     * both that value and iid are non-empty; the field is set before onIdsReady so syncDid's
     * direct call sends the new value.
     */
    @Override
    public void onIdLoaded(String did, String iid, String ssid) {
        LogUtil.d("LGAppLog", "onIdLoaded did:" + did + " iid:" + iid + " ssid:" + ssid, null);
        LogUtil.i("LGAppLog", "axx:onIdLoaded：DID " + AppLog.getDid());
        if (!TextUtils.isEmpty(AppLog.getDid()) && !TextUtils.isEmpty(iid)) {
            this.did = AppLog.getDid();
            onIdsReady(AppLog.getDid(), iid);
        }
    }

    /**
     * Unlike onIdLoaded, applies the ids with no emptiness check and whether or not changed is
     * true, passing the new install id.
     */
    @Override
    public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {
        LogUtil.d("LGAppLog", "changed :" + changed + " onIdChanged did:" + oldDid + " newDid:" + newDid + " iid:" + oldIid + " newIid:" + newIid + " ssid:" + oldSsid + " newSsid:" + newSsid, null);
        LogUtil.i("LGAppLog", "axx:onRemoteIdGet：DID " + AppLog.getDid());
        did = AppLog.getDid();
        onIdsReady(did, newIid);
    }

    /**
     * Remote config, A/B config and vid changes are only logged; nothing here feeds them into the
     * header or the queues.
     */
    @Override
    public void onRemoteConfigGet(boolean changed, JSONObject config) {
        LogUtil.i("LGAppLog", "onRemoteConfigGet()");
    }

    @Override
    public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {
        LogUtil.i("LGAppLog", "onRemoteAbConfigGet()");
    }

    @Override
    public void onAbVidsChange(String vids, String extVids) {
        LogUtil.i("LGAppLog", "onAbVidsChange  " + vids + "[]" + extVids);
    }

    /**
     * Pushes the did to the ad SDK, by a direct call with the field value and, if that throws, by
     * reflection with the argument; both callers set the field to the argument first, so the two
     * agree.
     */
    private void syncDid(String did) {
        try {
            TTGameAdapter.setDid(this.did);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to reflection when the ad SDK class cannot be called directly
            ReflectInvoker.forClass("com.bytedance.sdk.openadsdk.TTGameAdapter").invoke("setDid", new Object[]{did});
        }
    }

    /**
     * Order: ad SDK first, then header and uploader (storeIds also replays cached events), then
     * the listener.
     */
    private void onIdsReady(String did, String iid) {
        syncDid(did);
        this.storeIds(did, iid);
        this.notifyDidListener(did);
    }

    public boolean handleMessage(Message message) {
        // Message 1 carries a QueueItem from enqueueItem; the caller's thread only posts a
        // message, and the blocking put into queue happens here.
        if (message.what == 1) {
            try {
                AppLogManager.QueueItem item = (AppLogManager.QueueItem) message.obj;
                this.queue.put(item);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (message.what == 2) {
            // A new observer is registered on each run; whichever fires stores the id, forwards it
            // to the uploader if one exists, and cancels any pending retry.
            AppLog.setOaidObserver(new IOaidObserver() {
                @Override
                public void onOaidLoaded(Oaid oaid) {
                    AppLogManager.this.oaid = oaid.id;
                    if (reaper != null) {
                        reaper.updateOaid(AppLogManager.this.oaid);
                    }
                    handler.removeMessages(2);
                }
            });

            // Trace with retries at 3: runs at construction and again after 500, 1000 and 1500 ms
            // while oaid stays empty; the run at 1500 ms finds retries at 0 and stops.
            if (TextUtils.isEmpty(this.oaid) && retries > 0) {
                retries--;
                handler.sendEmptyMessageDelayed(2, 500);
            } else {
                handler.removeMessages(2);
            }
        }

        // Every message counts as handled, including unknown what values, which are ignored.
        return true;
    }

    /**
     * Registers with AppLog and starts the msg_dispatcher thread; since oaid was just set to an
     * empty string, the first OAID request is always posted. The EventWorker is not started here.
     */
    protected AppLogManager(Context context) {
        this.versionCode = 1;
        this.openUdid = "";
        this.did = "";
        this.oaid = "";
        this.initOk = false;
        this.enabled = false;
        this.networkInfo = null;
        this.started = new AtomicBoolean();
        this.netState = 0;
        this.retries = 3;
        this.context = context;
        this.header = new JSONObject();
        AppLog.addDataObserver(this);
        HandlerThread handlerThread = new HandlerThread("msg_dispatcher");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
        if (TextUtils.isEmpty(this.oaid)) {
            this.handler.sendEmptyMessage(2);
        }

    }

    /**
     * Writes only non-empty values that differ from sLastUserAgent; the static is updated before
     * the asynchronous apply, so a repeated value is skipped even before the write lands.
     */
    private void saveUserAgent(String userAgent) {
        if (!StringUtils.isEmpty(userAgent)) {
            if (!userAgent.equals(sLastUserAgent)) {
                sLastUserAgent = userAgent;
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("user_agent", userAgent);
                edit.apply();
            }
        }
    }

    /**
     * Second precision: formatting and then parsing drops milliseconds, e.g. a time ending in 750
     * ms comes back at the start of that same second.
     */
    static String formatTime(long time) {
        return dateFormat.format(new Date(time));
    }

    /** The time that formatTime wrote, or now when the text is not such a time. */
    static long parseTime(String time) {
        // DateFormat.parse(String) may stop before the end of the text, so a valid time followed
        // by extra characters still parses.
        try {
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Used only by setupReaper, as the key names for the header copy given to the uploader.
     */
    protected String[] getFilterKeys() {
        return null;
    }

    /**
     * An exception while writing the header is swallowed, and it also skips the uploader update
     * and the replay for that call.
     */
    private void storeIds(String did, String iid) {
        try {
            this.header.put("install_id", iid);
            this.header.put("bd_did", did);
            if (this.reaper != null) {
                this.reaper.updateDeviceIds(did, iid);
            }

            // Cached events are replayed only once ids are known; if setup has not yet succeeded
            // they stay cached until it does.
            flushCachedEvents(this);

        } catch (Exception e) {

        }
    }

    /**
     * True only when the header holds a non-empty bd_did, which only storeIds writes; the null
     * fallback of optString makes a missing key count as empty.
     */
    protected boolean hasValidDid() {
        boolean flag = true;

        try {
            if (this.header != null && !StringUtils.isEmpty(this.header.optString("bd_did", null))) {
                return flag;
            }
            flag = false;
        } catch (Throwable t) {

        }

        return flag;
    }

    /**
     * Copies entries with a non-empty key and a non-null value into the local header, but forwards
     * the whole map, skipped entries included, to the uploader when one exists; before setup,
     * entries reach the uploader only through the header copy taken then.
     */
    protected void addHeaders(Map<String, Object> map) {
        try {
            if (map != null && !map.isEmpty()) {
                Iterator iterator = map.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = (Map.Entry) iterator.next();
                    String key = next.getKey();
                    Object object = next.getValue();
                    if (!TextUtils.isEmpty(key) && object != null) {
                        this.header.put(key, object);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.i("LGAppLog", "addHeaderInfo()" + Log.getStackTraceString(e));
        }
        LogUtil.i("LGAppLog", "addHeaderInfo:" + reaper);
        if (this.reaper != null) {
            this.reaper.addHeaderInfo(map);
        }

    }

    /**
     * Reconciles the MAC with preferences: nothing saved and none known, no write; nothing saved
     * but one known, save it; one saved but none known, adopt the saved one as mc without writing;
     * both known, write only when they differ.
     */
    private void restoreCachedState() {
        try {
            boolean dirty = true;
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            String saveMacAddr = sharedPreferences.getString("mac_addr", null);
            if (StringUtils.isEmpty(saveMacAddr)) {
                if (StringUtils.isEmpty(this.macAddr)) {
                    dirty = false;
                }
            } else if (StringUtils.isEmpty(this.macAddr)) {
                this.macAddr = saveMacAddr;
                this.header.put("mc", this.macAddr);
                dirty = false;
            } else if (saveMacAddr.equals(this.macAddr)) {
                dirty = false;
            }

            if (dirty) {
                SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
                sharedPrefsEditor.putString("mac_addr", this.macAddr);
                sharedPrefsEditor.apply();
            }

            // Fills sLastUserAgent so a later saveUserAgent with the same value skips the write; a
            // value already held in memory takes precedence.
            String userAgent = sharedPreferences.getString("user_agent", null);
            if (!StringUtils.isEmpty(userAgent)) {
                if (sLastUserAgent == null) {
                    sLastUserAgent = userAgent;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Fails only when package info cannot be read or one of the five required fields is empty.
     * Errors in the later display, locale, MAC, time zone and network blocks are swallowed and the
     * method still returns true.
     */
    protected boolean initCommonParams(JSONObject header, Context context) {
        String[] params = new String[]{"package", "app_version", "os", "os_version", "local_app_id"};
        Map<String, String> commonParams = new HashMap(params.length);
        // fetchPackageInfo returns true on failure.
        if (fetchPackageInfo(header, context, commonParams)) {
            return false;
        }

        try {
            for (String param : params) {
                String paramValue = commonParams.get(param);
                if (StringUtils.isEmpty(paramValue)) {
                    LogUtil.e("LGAppLog", "init fail empty field: " + param);
                    return false;
                }
                header.put(param, paramValue);

            }

            // os_api and device_model come from Build; version_code is written again with the
            // value fetchPackageInfo just read.
            header.put("version_code", this.versionCode);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_model", Build.MODEL);
        } catch (Exception e) {

        }

        Resources resources;
        DisplayMetrics displayMetrics;
        int densityDpi;
        try {
            resources = context.getResources();
            displayMetrics = resources.getDisplayMetrics();
            String dpiStr = "mdpi";
            densityDpi = displayMetrics.densityDpi;
            // Only 120, 240 and 320 get their own names; any other density, e.g. 160 or 480, is
            // reported as mdpi, while density_dpi keeps the raw number.
            switch (densityDpi) {
                case 120:
                    dpiStr = "ldpi";
                    break;
                case 240:
                    dpiStr = "hdpi";
                    break;
                case 320:
                    dpiStr = "xhdpi";
            }

            header.put("display_density", dpiStr);
            header.put("density_dpi", densityDpi);
            // Height comes first: a portrait screen 1080 wide and 1920 high gives 1920x1080.
            String resolution = displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
            header.put("resolution", resolution);
            header.put("device_brand", Build.BRAND.toLowerCase());
            header.put("build_serial", Build.SERIAL);
        } catch (Exception e) {

        }

        try {
            String language = context.getResources().getConfiguration().locale.getLanguage();
            if (!StringUtils.isEmpty(language)) {
                header.put("language", language);
            }

            String macAddress = NetworkUtils2.getMacAddress(context);
            if (!StringUtils.isEmpty(macAddress)) {
                header.put("mc", macAddress);
                this.macAddr = macAddress;
            }

            TimeZone timeZone = TimeZone.getDefault();
            int millisecond = timeZone.getRawOffset();
            // Raw offset in whole hours, which excludes daylight saving, truncated toward zero and
            // clamped to -12..12: +5:30 (19800000 ms) gives 5, -3:30 gives -3, +13:00 gives 12.
            int hour = millisecond / 3600000;
            if (hour < -12) {
                hour = -12;
            }

            if (hour > 12) {
                hour = 12;
            }

            header.put("timezone", hour);
            String networkTypeName = NetworkUtils2.getNetworkTypeName(context);
            if (networkTypeName != null) {
                header.put("access", networkTypeName);
            }
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * Returns true when reading package info fails, the reverse sense of initCommonParams.
     * local_app_id is read with optString, so an absent key gives an empty string and later fails
     * the required-field check.
     */
    private boolean fetchPackageInfo(JSONObject header, Context context, Map<String, String> commonParams) {
        boolean fetchFail = false;

        try {
            String packageName = context.getPackageName();
            commonParams.put("package", packageName);

            commonParams.put("os", "Android");
            commonParams.put("os_version", Build.VERSION.RELEASE);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
            commonParams.put("local_app_id", header.optString("local_app_id"));
            commonParams.put("app_version", versionName);
            header.put("version_code", this.versionCode);

            // display_name is added only when the app label is a string resource; a label stored
            // as plain text is not read.
            if (packageInfo.applicationInfo != null) {
                int labelRes = packageInfo.applicationInfo.labelRes;
                if (labelRes > 0) {
                    header.put("display_name", context.getString(labelRes));
                }
            }
        } catch (Exception e) {
            LogUtil.e("LGAppLog", "init exception: " + e);
            fetchFail = true;
        }

        return fetchFail;
    }

    /**
     * Flag 64 is PackageManager.GET_SIGNATURES; only the first signature is hashed, and any
     * failure leaves sig_hash out of the header. setupReaper calls this only while DeviceManager
     * is not ready.
     */
    private void addSignatureHash() {
        String sigHash = null;

        try {
            PackageManager packageManager = this.context.getPackageManager();
            String packageName = this.context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length >= 1) {
                Signature signature = packageInfo.signatures[0];
                if (signature != null) {
                    sigHash = HashUtils.hash(signature.toByteArray());
                    if (sigHash != null) {
                        this.header.put("sig_hash", sigHash);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("LGAppLog", "failed to get package sianature: " + e);
        }

    }

    /**
     * Gathers telephony values, a ROM string and the two persistent ids, writing each to the
     * header only when non-empty. If reading telephony data throws, udid and carrier are simply
     * left out; a JSONException on any put skips the puts after it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void prepareUdid() {
        String udid = null;
        String carrier = null;

        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            assert telephonyManager != null;
            udid = telephonyManager.getDeviceId();
            carrier = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtil.e("LGAppLog", "failed to get IMEI : " + Log.getStackTraceString(e));
        }

        // On MIUI this gives "MIUI-" followed by Build.VERSION.INCREMENTAL, elsewhere the
        // incremental alone.
        StringBuilder rom = new StringBuilder();

        try {

            if (MiuiUtils.isMiui()) {
                rom.append("MIUI-");
            }

            rom.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable t) {

        }

        String openUdid = getOpenUdid(this.context);
        String clientUdid = getClientUdid(this.context);

        try {

            if (!StringUtils.isEmpty(udid)) {
                this.header.put("udid", udid);
            }

            if (!StringUtils.isEmpty(carrier)) {
                this.header.put("carrier", carrier);
            }

            if (!StringUtils.isEmpty(clientUdid)) {
                this.header.put("clientudid", clientUdid);
            }

            if (!StringUtils.isEmpty(openUdid)) {
                this.openUdid = openUdid;
                this.header.put("openudid", openUdid);
            }

            if (!StringUtils.isEmpty(Build.BRAND)) {
                this.header.put("brand", Build.BRAND);
            }

            if (rom.length() > 0) {
                String romValue = rom.toString();
                this.header.put("rom", romValue);
            }

        } catch (JSONException e) {
            LogUtil.e("LGAppLog", "prepareUDID exception: " + e);
        }

    }

    /**
     * Uses ANDROID_ID unless isInvalidAndroidId rejects it; then it reuses or creates a stored
     * random id. Static synchronized like getClientUdid, so within one process the two id builders
     * run one at a time.
     */
    @SuppressLint("TrulyRandom")
    private static synchronized String getOpenUdid(Context context) {
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            LogUtil.e("LGAppLog", "exception when getting ANDROID_ID: " + e);
        }

        try {
            if (isInvalidAndroidId(android_id)) {
                SharedPreferences sp = context.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
                String openUdid = sp.getString("openudid", null);
                if (!isValidUdid(openUdid)) {
                    SecureRandom random = new SecureRandom();
                    // A random 64-bit value in hex has 1 to 16 digits; shorter results are padded
                    // below.
                    openUdid = (new BigInteger(64, random)).toString(16);
                    if (openUdid.charAt(0) == 45) {
                        openUdid = openUdid.substring(1);
                    }

                    // Pad with 'F' to the minimum valid id length of 13
                    int length = 13 - openUdid.length();
                    // E.g. an 11-digit value gets two leading F's: abcdef01234 becomes
                    // FFabcdef01234.
                    if (length > 0) {
                        StringBuilder sb = new StringBuilder();

                        for (; length > 0; --length) {
                            sb.append('F');
                        }

                        openUdid = sb.append(openUdid).toString();
                    }

                    // A valid id already in the shared file replaces the new one; otherwise the
                    // new one is written there. The file result is used only when it passes
                    // isValidUdid.
                    String wrote = readOrWriteUdidFile("game_openudid.dat", openUdid);
                    if (!isValidUdid(wrote)) {
                        wrote = openUdid;
                    }

                    openUdid = wrote;
                    SharedPreferences.Editor peditor = sp.edit();
                    peditor.putString("openudid", wrote);
                    peditor.apply();
                }

                // A stored id that passes isValidUdid is returned unchanged; an exception anywhere
                // in this block falls through to returning the rejected ANDROID_ID.
                return openUdid;
            }
        } catch (Exception e) {
            LogUtil.e("LGAppLog", "exception when making openudid: " + e);
        }

        return android_id;
    }

    /**
     * Rejects null, one fixed value, and anything shorter than 13 characters, the same minimum
     * length that isValidUdid uses.
     */
    private static boolean isInvalidAndroidId(String androidId) {
        return androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 13;
    }

    /**
     * Same store-then-share steps as getOpenUdid, using a random UUID (36 characters of hex and
     * dashes, so it passes isValidUdid); any exception gives an empty string, which prepareUdid
     * leaves out of the header.
     */
    private static synchronized String getClientUdid(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
            String clientUdid = sp.getString("clientudid", null);
            if (!isValidUdid(clientUdid)) {
                clientUdid = UUID.randomUUID().toString();
                String wrote = readOrWriteUdidFile("game_clientudid.dat", clientUdid);
                if (!isValidUdid(wrote)) {
                    wrote = clientUdid;
                }

                clientUdid = wrote;
                SharedPreferences.Editor peditor = sp.edit();
                peditor.putString("clientudid", wrote);
                peditor.apply();
            }

            return clientUdid;
        } catch (Exception e) {
            LogUtil.e("LGAppLog", "exception when making client_udid: " + e);
            return "";
        }
    }

    /**
     * Accepts 13 to 128 characters of hex digits in either case and '-': a 36-character UUID or a
     * 16-digit hex id passes, while a 12-character value or any 'g' fails.
     */
    private static boolean isValidUdid(String udid) {
        if (udid != null) {
            int len = udid.length();
            if (len >= 13 && len <= 128) {
                for (int i = 0; i < len; ++i) {
                    char ch = udid.charAt(i);
                    if ((ch < '0' || ch > '9') && (ch < 'a' || ch > 'f') && (ch < 'A' || ch > 'F') && ch != '-') {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // Returns the id already stored in the shared external file, or writes the given one there
    private static String readOrWriteUdidFile(String fileName, String UDID) {
        // If external storage is not mounted, the directory cannot be made or any I/O step fails,
        // the given id comes back unchanged.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            String defaultDir = Environment.getExternalStorageDirectory().getPath();
            String cacheDir = defaultDir + "/Android/data/com.snssdk.api/cache";
            String udidPath = cacheDir + "/" + fileName;
            RandomAccessFile file = null;
            FileLock lock = null;

            try {
                File dir = new File(cacheDir);
                if (!dir.exists() && !dir.mkdirs()) {
                    return UDID;
                }

                dir = new File(udidPath);
                file = new RandomAccessFile(dir, "rwd");
                // Blocks until an exclusive lock on the file is held, so this read-then-write is
                // serialized with others taking the same lock; the finally block releases it, also
                // after the early return.
                lock = file.getChannel().lock();
                if (dir.isFile()) {
                    // Mode "rwd" creates a missing file, so a new file reads -1 and is written.
                    // Reading one byte past the 128-character limit means a 129-byte read counts
                    // as too long and is overwritten too.
                    byte[] buffer = new byte[129];
                    int size = file.read(buffer, 0, 129);
                    if (size > 0 && size < 129) {
                        String storedUDID = new String(buffer, 0, size, "UTF-8");
                        if (isValidUdid(storedUDID)) {
                            UDID = storedUDID;
                            return UDID;
                        }
                    }
                }

                byte[] buffer = UDID.getBytes("UTF-8");
                // Truncating first ensures no bytes of a longer old value remain after the new id.
                file.setLength(0L);
                file.write(buffer);
            } catch (Exception e) {
                LogUtil.i("LGAppLog", "load openudid exception " + e);
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception e) {
                    }
                }

                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception e) {

                    }
                }

            }
        }

        return UDID;
    }

    /**
     * Notifies only while the weakly held listener is still reachable, on the thread that
     * delivered the id callback.
     */
    private void notifyDidListener(String did) {
        if (sDidListener != null && sDidListener.get() != null) {
            ((AppLogManager.DidListener) sDidListener.get()).onDidChanged(did);
        }

    }

    /**
     * A null argument is ignored, so this cannot clear the listener; a non-null one replaces the
     * previous one.
     */
    public static void setDidListener(AppLogManager.DidListener listener) {
        if (listener != null) {
            sDidListener = new WeakReference(listener);
        }

    }

    /**
     * Null records are ignored; if the put is interrupted, the stack trace is printed and the
     * record is lost.
     */
    private void enqueueRecord(AppLogEvents.EventBase eventBase) {
        if (eventBase != null) {
            try {
                this.eventQueue.put(eventBase);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stamps the event with the current time.
     */
    public void logEvent(String category, String tag, String label, long num, long value, boolean isBackgroundReport, JSONObject extra) {
        this.logEventAt(category, tag, label, num, value, isBackgroundReport, extra, System.currentTimeMillis());
    }

    /**
     * Events arriving before initOk is set are dropped, not kept; cacheEvent is the path that
     * holds events for replay. Accepted events go to the msg_dispatcher thread and reach
     * dispatchItem on the worker.
     */
    public void logEventAt(String category, String tag, String label, long num, long value, boolean isBackgroundReport, JSONObject extra, long eventTimestamp) {
        if (this.initOk) {
            AppLogEvents.SessionInfo session = new AppLogEvents.SessionInfo();
            session.category = category;
            session.tag = tag;
            session.label = label;
            session.num = num;
            session.value = value;
            this.fillEventExtras(extra, session);
            session.timestamp = eventTimestamp;
            session.isBackgroundReport = isBackgroundReport;
            AppLogManager.QueueItem queueItem = new AppLogManager.QueueItem(EventType.EVENT);
            queueItem.payload = session;
            this.enqueueItem(queueItem);
            if (LogUtil.isDebug()) {
                Log.d("LGAppLog", Thread.currentThread().getName() + "event in queue tag =" + session.tag + " category =" + category);
            }
        }
    }

    /**
     * Unlike logEventAt, queues the batch even before setup; dispatchItem then discards it if
     * initOk is still false.
     */
    public void logDebugEvent(JSONArray jsonArray) {
        AppLogEvents.EventBatch debugEvent = new AppLogEvents.EventBatch();
        debugEvent.events = jsonArray;
        debugEvent.timestamp = System.currentTimeMillis();
        AppLogManager.QueueItem queueItem = new AppLogManager.QueueItem(EventType.DEBUG_EVENT);
        queueItem.payload = debugEvent;
        this.enqueueItem(queueItem);
        if (LogUtil.isDebug()) {
            Log.d("LGAppLog", Thread.currentThread().getName() + "debug event in queue json =" + debugEvent.events);
        }
    }

    /**
     * Adds the network type code as nt and stores the extras as JSON text; the caller's extra
     * object is changed in place. With no extras and no network type, extJson is not set.
     */
    private void fillEventExtras(JSONObject extra, AppLogEvents.SessionInfo session) {
        long currentTime = System.currentTimeMillis();
        if (this.networkInfo == null || currentTime - -1L > 3000L) {
            this.networkInfo = NetworkUtils2.getNetworkType(this.context);
        }

        if (this.networkInfo != null) {
            if (extra == null) {
                extra = new JSONObject();
            }

            try {
                extra.put("nt", this.networkInfo.getCode());
            } catch (Exception e) {

            }
        }

        if (extra != null) {
            session.extJson = extra.toString();
        }

    }

    /**
     * Posts the item as message 1, so this returns at once and items keep their posting order on
     * the way to queue.
     */
    protected void enqueueItem(AppLogManager.QueueItem queueItem) {
        if (queueItem != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1, queueItem));
        }

    }

    /**
     * Items arriving while setup has not succeeded or logging is disabled are discarded, not held.
     * A payload of the wrong class, and the SAVE_ types, fall through with no effect.
     */
    private void dispatchItem(AppLogManager.QueueItem item) {
        if (this.initOk && !sDisabled) {
            switch (item.type) {

                case UA_UPDATE:
                    if (item.payload instanceof String) {
                        this.saveUserAgent((String) item.payload);
                    }

                    return;
                case EVENT:
                    if (item.payload instanceof AppLogEvents.SessionInfo) {
                        this.handleEvent((AppLogEvents.SessionInfo) item.payload);
                    }
                    break;
                case DEBUG_EVENT:
                    if (item.payload instanceof AppLogEvents.EventBatch) {
                        this.handleDebugEvent((AppLogEvents.EventBatch) item.payload);
                    }
            }

        }
    }

    /**
     * Supplies the event database that handleEvent uses for every event that is not a background
     * report.
     */
    protected GameLogDatabase getEventStore(Context context) {
        return null;
    }

    /**
     * Background events skip the database and go straight to the uploader, but only while a
     * network is up; otherwise they are lost. Other events are stored first; if the insert fails,
     * nothing is queued, and after a good insert a missing network or a no from the flush policy
     * leaves them stored.
     */
    private void handleEvent(AppLogEvents.SessionInfo session) {
        if (session.isBackgroundReport) {
            if (!NetworkUtils2.isNetworkAvailable(this.context)) {
                return;
            }
        } else {
            GameLogDatabase eventDB = this.getEventStore(this.context);
            long eventId = eventDB.insertEvent(session);
            DebugLog.i("LGAppLog", "handleEvent: 插入事件 ==" + session.label);
            if (eventId <= 0L) {
                return;
            }
            session.id = eventId;
            if (!NetworkUtils2.isNetworkAvailable(this.context)) {
                return;
            }

            // netState 2 flushes on any network; 0 flushes only on Wi-Fi, so on mobile data the
            // stored event waits; any other value never flushes here.
            boolean shouldFlush = false;
            if (this.netState == 2) {
                shouldFlush = true;
            } else if (this.netState == 0 && NetworkUtils2.isWifiConnected(this.context)) {
                shouldFlush = true;
            }

            if (!shouldFlush) {
                return;
            }
        }

        AppLogEvents.FlushEvent flushEvent = new AppLogEvents.FlushEvent();
        flushEvent.info = session;
        this.enqueueRecord(flushEvent);
    }

    /**
     * Debug batches go to the uploader only while a network is available; otherwise they are
     * dropped, since they are never stored.
     */
    private void handleDebugEvent(AppLogEvents.EventBatch batch) {
        if (NetworkUtils2.isNetworkAvailable(this.context)) {
            AppLogEvents.OaidEvent debugFlushEvent = new AppLogEvents.OaidEvent();
            debugFlushEvent.batch = batch;
            this.enqueueRecord(debugFlushEvent);
        }

    }

    /**
     * Runs on the EventWorker thread before its loop: fills the header, adds device ids and the
     * signature hash, restores cached values, then replaces any existing uploader with a new one
     * on the shared eventQueue. Returns true only once the uploader has started; initOk can be
     * true while this returns false if that step threw.
     */
    private boolean setupReaper() {
        boolean success = false;
        this.initOk = this.initCommonParams(this.header, this.context);
        Log.e("LGAppLog", "setupLogReaper: " + Thread.currentThread().getName() + " mInitOk+" + this.initOk);
        if (this.initOk) {
            this.prepareUdid();
            if (!DeviceManager.getInstance().isReady()) {
                this.addSignatureHash();
            }

            try {
                this.restoreCachedState();
                // The uploader gets a copy of the header at this moment, with the filter keys
                // applied; ids added later reach it only through updateDeviceIds and
                // addHeaderInfo.
                JSONObject obtainHeader = new JSONObject(this.header, this.getFilterKeys());
                Log.e("LGAppLog", "setupLogReaper: getLogReaper");
                if (this.reaper != null) {
                    this.reaper.shutdown();
                }

                this.reaper = new EventUploader(this.context, obtainHeader, this.eventQueue);
                this.reaper.start();
                success = true;
                // Cached events are replayed now only if the did arrived before setup; otherwise
                // storeIds replays them when it comes.
                if (this.hasValidDid()) {
                    flushCachedEvents(this);
                }
            } catch (Exception e) {
                LogUtil.e("LGAppLog", "failed to start LogReaper: " + e);
            }
        }

        return success;
    }

    /**
     * Keeps an event for replay, stamped with the current time; events with an empty category or
     * tag are not kept.
     */
    protected static void cacheEvent(String category, String tag, String label, long num, long value, boolean isBackgroundReport, JSONObject extra) {
        if (!StringUtils.isEmpty(category) && !StringUtils.isEmpty(tag)) {
            AppLogManager.PendingEvent pendingEvent = new AppLogManager.PendingEvent();
            pendingEvent.category = category;
            pendingEvent.tag = tag;
            pendingEvent.label = label;
            pendingEvent.num = num;
            pendingEvent.value = value;
            pendingEvent.isBackgroundReport = isBackgroundReport;
            pendingEvent.extra = extra;
            pendingEvent.timestamp = System.currentTimeMillis();
            sPendingEvents.add(pendingEvent);
        }

    }

    /**
     * Replays through logEventAt, so each event takes the usual queue path with its original
     * timestamp, then empties the list. Without initOk the list is left as is for a later call
     * from storeIds or setupReaper.
     */
    private static void flushCachedEvents(AppLogManager appLogManager) {
        if (appLogManager.initOk && sPendingEvents != null && sPendingEvents.size() > 0) {
            Iterator iterator = sPendingEvents.iterator();

            while (iterator.hasNext()) {
                AppLogManager.PendingEvent event = (AppLogManager.PendingEvent) iterator.next();
                if (event != null) {
                    appLogManager.logEventAt(event.category, event.tag, event.label, event.num, event.value, event.isBackgroundReport, event.extra, event.timestamp);
                }
            }

            sPendingEvents.clear();
        }

    }


    /**
     * dispatchItem acts on EVENT, DEBUG_EVENT and UA_UPDATE; the remaining constants reach no
     * handler there.
     */
    public enum EventType {


        EVENT(2),
        DEBUG_EVENT(3),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9);

        final int code;

        private EventType(int code) {
            this.code = code;
        }
    }

    public interface DidListener {
        void onDidChanged(String did);
    }

    private static class PendingEvent {
        String category;
        String tag;
        String label;
        long num;
        long value;
        boolean isBackgroundReport;
        JSONObject extra;
        long timestamp;

        private PendingEvent() {
        }
    }

    public static class QueueItem {

        public final EventType type;
        public Object payload;

        QueueItem(EventType type) {
            this.type = type;
        }
    }

    /**
     * Runs setup and then consumes queue; if setup fails, the thread ends at once and nothing in
     * queue is dispatched.
     */
    public class EventWorker extends Thread {
        private volatile boolean stopRequested = false;

        public EventWorker() {
            super("ActionReaper");
        }

        boolean initialize() {
            return AppLogManager.this.setupReaper();
        }

        /**
         * The flag is set before the interrupt so the catch in run sees it and exits; an interrupt
         * without the flag only sends run back to waiting.
         */
        public void requestStop() {
            this.stopRequested = true;
            this.interrupt();
        }

        public void run() {
            if (this.initialize()) {
                // The inner loop blocks in take; an interrupt lands in the catch, which leaves
                // only after requestStop and otherwise loops back to take.
                while (true) {
                    try {
                        while (true) {
                            AppLogManager.QueueItem item = (AppLogManager.QueueItem) AppLogManager.this.queue.take();
                            AppLogManager.this.dispatchItem(item);
                        }
                    } catch (InterruptedException e) {
                        if (this.stopRequested) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
