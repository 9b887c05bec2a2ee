/*
 * Keeps the current game user's login state in memory and mirrors it to the private preferences
 * file "LG_USER_INFO". Each user's JSON is stored under its open id, and the last open id and
 * mobile are stored under fixed keys. One shared instance is installed with setInstance and
 * fetched with getInstance, and its constructor reloads the last user through loadData. updateUser
 * and clearLoginState change the fields and persist them through saveUser, which also passes guest
 * users to saveUserToSdCard; readUserFromSdCard reads that encrypted copy back. Device id changes
 * reported through onDidChanged are forwarded to the registered AppDataListeners.
 */
package com.ss.union.sdk.article.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.WebJsBridge;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.applog.AppLogManager;
import com.ss.union.gamecommon.util.CallbackList;
import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.VideoFileUtils;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.model.UserTokenResult;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.common.AppContext;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.sdk.realname.RealNameManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储当前游戏用户数据
 */
public class AppData implements AppLogManager.DidListener {

    public static final AtomicLong sequenceCounter = new AtomicLong();

    protected final Context context;
    private static AppData instance;
    private final AppContext appContext;
    /**
     * Key under which the current user's JSON is stored in preferences; it is empty when no user
     * is known, and saveUser copies it to LAST_OPEN_ID.
     */
    private String openId;
    /**
     * True only while the stored or updated user has both a login type and a token; loadData
     * clears it otherwise, and updateUser sets it whatever its isLogin argument says.
     */
    private boolean loggedIn;
    private String token;
    /**
     * Last known phone number; loadData falls back to LAST_MOBILE when the stored user has none,
     * and saveUser uses it to blank the number's own key when the user is cleared.
     */
    private String mobile;
    private User user;
    private final CallbackList<AppDataListener> listeners = new CallbackList<AppDataListener>();
    private boolean initialized = false;
    private boolean dialogEnabled = false;
    private String pendingTag = null;
    private String loginType = "";
    private boolean identifyValidated = true;
    /**
     * Set once in the constructor and compared against the LGConfig.LoginMode constants by the
     * three isLoginMode methods.
     */
    private int loginMode;
    private boolean adult = false;
    private boolean showFailToast;
    private boolean showDefaultLogo;

    public AppData(AppContext context, int loginMode) {
        this.appContext = context;
        this.context = context.getContext();
        this.loginMode = loginMode;
        // Reading LAST_OPEN_ID before loadData restores the user written by the last saveUser
        // call; an empty value leaves the instance logged out.
        this.openId = this.getPreferences().getString("LAST_OPEN_ID", "");
        loadData(this.openId);
    }

    public User getUser() {
        return user;
    }

    public String getLastMobile() {
        return this.getPreferences().getString("LAST_MOBILE", "");
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return this.token;
    }

    public String getLoginType() {
        return this.loginType;
    }

    public boolean isGuestLogin() {
        // An empty login type, as after clearLoginState, counts as not a guest.
        return !StringUtils.isEmpty(this.loginType) && this.loginType.equals(ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel());
    }

    public boolean isIdentifyValidated() {
        return identifyValidated;
    }

    public boolean isLoginModeNone() {
        return loginMode == LGConfig.LoginMode.NO_USE_LOGIN;
    }

    public boolean isLoginModeSilent() {
        return loginMode == LGConfig.LoginMode.LOGIN_SILENT;
    }

    public boolean isLoginModeNormal() {
        return loginMode == LGConfig.LoginMode.LOGIN_NORMAL;
    }

    public boolean isShowFailToast() {
        return this.showFailToast;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isShowDefaultLogo() {
        return showDefaultLogo;
    }

    public static AppData getInstance() {
        // Callers must run setInstance first; until then every access fails fast instead of
        // returning null.
        if (instance == null)
            throw new IllegalStateException("LGAppData not init");
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public void setShowFailToast(boolean showFailToast) {
        this.showFailToast = showFailToast;
    }

    void setShowDefaultLogo(boolean showDefaultLogo) {
        this.showDefaultLogo = showDefaultLogo;
    }

    public static void setInstance(AppData inst) {
        if (inst == null)
            throw new IllegalArgumentException("LGAppData can not be null");
        instance = inst;
        if (LogUtil.isDebug())
            LogUtil.debug("Process", " AppData = " + instance.toString() + " pid = " + android.os.Process.myPid());
    }

    public void loadData(String openId) {
        // An empty id only clears loggedIn; user, token and the other fields keep whatever they
        // held.
        if (TextUtils.isEmpty(openId)) {
            Log.e("LGAppLog", "loadData: no user is login");
            this.loggedIn = false;
            return;
        }

        SharedPreferences preferences = getPreferences();
        String cache = preferences.getString(openId, "");
        JSONObject data;
        try {
            // A missing entry reads back as an empty string, which JSONObject rejects, so the
            // catch below leaves all fields unchanged; the blank entry saveUser writes for a
            // cleared user behaves the same way.
            data = new JSONObject(cache);
            user = User.parseUser(data);
            this.loggedIn = data.optBoolean("is_login", false);
            this.loginType = user.login_type;
            this.token = user.token;
            this.mobile = user.mobile;
            this.identifyValidated = user.is_identify_validated;
            this.adult = user.is_adult;
            // Falls back to LAST_MOBILE and copies it into the user so later toJson calls keep the
            // number.
            if (StringUtils.isEmpty(this.mobile)) {
                this.mobile = preferences.getString("LAST_MOBILE", "");
                user.mobile = this.mobile;
            }
            // A stored is_login flag is overridden when the login type or token is empty; for
            // example, is_login true with token "" still gives loggedIn false.
            if (StringUtils.isEmpty(this.loginType) || TextUtils.isEmpty(this.token)) {
                this.loggedIn = false;
            }
            user.mIsLogin = this.loggedIn;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void initOnce(Context context) {
        if (LogUtil.isDebug()) {
            LogUtil.error("LGAppLog", "" + this);
        }

        // The flag makes DeviceInfo.init run at most once per instance, however often initOnce is
        // called.
        if (!this.initialized) {
            this.initialized = true;
            initSdkCommon(context);
        }
    }

    private void initSdkCommon(Context context) {
        DeviceInfo.init(context);
    }

    @Override
    public void onDidChanged(String newDid) {
        this.notifyListeners(newDid);
    }

    public void setOaid(String oaid) {
        // The value is stored only in encrypted form under KEY_OAID, and getOaid reverses this.
        oaid = CryptoUtils.encrypt(oaid, "");
        this.getPreferences().edit().putString("KEY_OAID", oaid).apply();
    }

    public String getOaid() {
        String encrypted = this.getPreferences().getString("KEY_OAID", "");
        // A null or empty decryption result becomes "", so callers never get null.
        return this.nullToEmpty(CryptoUtils.decrypt(encrypted, ""));
    }

    private String nullToEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public WebJsBridge createJsBridge(Context activity) {
        return new WebJsBridge(this, activity);
    }

    public void addListener(AppDataListener listener) {
        this.listeners.add(listener);
    }

    private void notifyListeners(String did) {
        for (AppDataListener listener : this.listeners) {
            // Null entries are skipped; each other listener gets the new device id through
            // onUserChanged.
            if (listener == null) continue;
            listener.onUserChanged(did);
        }
    }

    private boolean shouldUseCustomDialog() {
        return true;
    }

    public AlertDialog.Builder buildDialog(Context context) {
        // shouldUseCustomDialog returns true, so the builder always comes from AppUtil2 with the
        // current dialogEnabled flag.
        return !this.shouldUseCustomDialog() ? new AlertDialog.Builder(context) : AppUtil2.createAlertDialogBuilder(context, this.dialogEnabled);
    }

    public boolean isDialogEnabled() {
        return this.dialogEnabled;
    }

    public AppContext getAppContext() {
        if (appContext == null) {
            LogUtil.error("AppData", "appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }

        return this.appContext;
    }

    public boolean supportsOfflineMode() {
        return true;
    }

    public boolean supportsGuestMode() {
        return true;
    }

    public void clearLoginState() {
        this.loggedIn = false;
        this.token = "";
        this.loginType = "";
        this.user = null;
        // saveUser runs while openId still holds the old id, so the old id's entry is blanked and
        // LAST_OPEN_ID keeps that id, and the next loadData finds an empty entry and stays logged
        // out. Clearing openId first would write under the empty key instead.
        this.saveUser(null);
        this.openId = "";
    }

    public void updateUser(User user, boolean isLogin) {
        if (user == null) {
            return;
        }

        // Records whether any field differs; only then is the passed user kept and persisted.
        boolean alert = false;
        String token = user.token;
        // An empty token counts as a change even when the stored one is empty too, so a user
        // without a token is always saved; the login type and open id checks below work the same
        // way.
        if (StringUtils.isEmpty(token) || !token.equals(this.token)) {
            this.token = token;
            alert = true;
        }

        String loginType = user.login_type;
        if (StringUtils.isEmpty(loginType) || !loginType.equals(this.loginType)) {
            this.loginType = loginType;
            alert = true;
        }

        String openId = user.open_id;
        if (StringUtils.isEmpty(openId) || !openId.equals(this.openId)) {
            this.openId = openId;
            alert = true;
        }
        // Runs on every call, whether anything changed or not, and passes the user's open id even
        // when it is empty.
        GameProtectHelper.setUserInfo(openId);
        String mobile = user.mobile;
        // Unlike the fields above, an empty mobile is not a change and never erases the known
        // number.
        if (!StringUtils.isEmpty(mobile) && !mobile.equals(this.mobile)) {
            this.mobile = mobile;
            alert = true;
        }

        boolean identifyValidated = user.is_identify_validated;
        if (this.identifyValidated != identifyValidated) {
            this.identifyValidated = identifyValidated;
            alert = true;
        }
        boolean adult = user.is_adult;
        if (this.adult != adult) {
            this.adult = adult;
            alert = true;
        }
        // loggedIn becomes true regardless of isLogin, which is only recorded on the user object.
        this.loggedIn = true;
        user.mIsLogin = isLogin;
        // Example: a second call with the same token, login type, open id and flags and no mobile
        // leaves alert false, so this.user stays the earlier object and nothing is written.
        if (alert) {
            this.user = user;
            this.saveUser(user);
        }

        RealNameManager.getInstance().updateAppLogHeader();
    }

    public void setAdultAndIdentify(boolean isAdult, boolean identifyVal) {
        this.adult = isAdult;
        this.identifyValidated = identifyVal;
        // Without a current user only the fields change; with one, its JSON is rewritten under the
        // current open id, and LAST_OPEN_ID and LAST_MOBILE are left as they were.
        if (user != null) {
            user.is_adult = isAdult;
            user.is_identify_validated = this.identifyValidated;
            getPreferences().edit().putString(openId, user.toJson().toString()).apply();
        }
    }

    private void saveUser(User user) {
        if (this.context != null) {
            SharedPreferences.Editor editor = this.getPreferences().edit();
            // A null user writes an empty string, which loadData later fails to parse and so
            // treats as no user.
            editor.putString(this.openId, user == null ? "" : user.toJson().toString());
            editor.putString("LAST_OPEN_ID", this.openId);
            if (user != null && !StringUtils.isEmpty(user.mobile)) {
                editor.putString("LAST_MOBILE", user.mobile);
                // For cloud-phone logins the number itself becomes a key pointing to the open id;
                // when the user is null, the branch below blanks that key.
                if (user.login_type.equals(ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel())) {
                    editor.putString(user.mobile, this.openId);
                }
            } else if (user == null && !StringUtils.isEmpty(this.mobile)) {
                editor.putString(this.mobile, "");
            }

            editor.apply();
            // With a null user the wrapped result fails isValidUser, so nothing reaches external
            // storage.
            UserTokenResult userTokenResult = new UserTokenResult(user, true);
            saveUserToSdCard(this.context, userTokenResult);
        }

    }

    /**
     * 将游客用户信息保存在sd卡中
     */
    public void saveUserToSdCard(Context context, UserTokenResult userTokenResult) {
        // Writes happen only for a user with a token and an open id, mounted external storage, the
        // write permission and the guest login type; if any of these is missing the method returns
        // silently.
        if (!isValidUser(userTokenResult))
            return;
        String sdPath = Environment.getExternalStorageState();
        if (!sdPath.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (!DimenUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }

        if (!ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(userTokenResult.user.login_type))
            return;

        try {
            // The path depends only on the package name, so each save overwrites the previous
            // guest copy.
            String fileName = getVisitorFilePath(context);
            // 密文保存到sd卡
            VideoFileUtils.writeFile(CryptoUtils.encrypt(userTokenResult.toJson().toString(), ""), fileName);
            LogUtil.debug("LGAppLog", "saveUserData2SD():filePath" + fileName + ",user:" + userTokenResult.user.nick_name);
        } catch (Exception e) {
            LogUtil.error("LGAppLog", "Exception:" + e);
        }
    }

    /**
     * 从sd卡中读取用户信息
     */
    public UserTokenResult readUserFromSdCard(Context context) {
        // Stays null when storage is unmounted, the read permission is missing, the file is empty,
        // decryption yields nothing, the parsed user lacks a token or open id, or any step throws.
        UserTokenResult userTokenResult = null;
        String sdPath = Environment.getExternalStorageState();
        if (!sdPath.equals(Environment.MEDIA_MOUNTED) || !DimenUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            return null;
        }
        LogUtil.debug("LGAppLog", "readUserDataFromSD()");
        try {
            // 从sd卡中读取出加密的数据
            String encryptData = VideoFileUtils.readFile(getVisitorFilePath(context));
            if (!TextUtils.isEmpty(encryptData)) {
                // 数据解密
                String privateKey = "";
                String content = CryptoUtils.decrypt(encryptData, privateKey);
                if (!TextUtils.isEmpty(content)) {
                    UserTokenResult latestUserTokenResult = UserTokenResult.parse(new JSONObject(content));
                    userTokenResult = isValidUser(latestUserTokenResult) ? latestUserTokenResult : null;
                }
            }
        } catch (Exception e) {
            LogUtil.error("LGAppLog", "Exception:" + Log.getStackTraceString(e));
        }
        return userTokenResult;
    }

    private static String getVisitorFilePath(Context context) {
        // Hashing the package name with a fixed suffix gives each app its own file name inside the
        // hidden .light_game folder at the external storage root.
        String fileName = HashUtils.hash(context.getPackageName() + "_visitor_account_info");
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ".light_game" + File.separator + fileName;
    }

    private static boolean isValidUser(UserTokenResult userTokenResult) {
        // Both token and open id must be non-empty; the same check guards both writing and reading
        // the stored copy.
        return userTokenResult != null && userTokenResult.user != null && !TextUtils.isEmpty(userTokenResult.user.token) && !TextUtils.isEmpty(userTokenResult.user.open_id);
    }

    public SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("LG_USER_INFO", Context.MODE_PRIVATE);
    }

    public interface AppDataListener {
        void onUserChanged(String did);
    }
}
