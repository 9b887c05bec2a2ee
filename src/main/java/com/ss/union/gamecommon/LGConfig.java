/*
 * Collects the SDK start-up settings into an object that has no setters and is filled only through
 * the nested Builder. Builder setters for required text values throw NullPointerException as soon
 * as they get an empty value. build() then checks that each required value was actually set and
 * that the login mode is one of the three LoginMode constants. It throws IllegalStateException
 * when a check fails, or NullPointerException for the privacy times. The private constructor
 * copies every builder field and turns the two PrivacyTime values into hyphen-joined year, month
 * and day strings. Optional settings keep the defaults declared on the builder fields when their
 * setters are never called.
 */
package com.ss.union.gamecommon;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.platform.onekey.c;
import com.bytedance.sdk.account.platform.onekey.e;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.gamecommon.util.StringUtils;

import org.json.JSONObject;

/**
 * LG init config
 */
public final class LGConfig {
    /**
     * The only values build() accepts for login_mode; any other int fails there, including the
     * builder's default of 0.
     */
    public interface LoginMode {
        /**
         * 不使用登陆服务
         */
        int NO_USE_LOGIN = -1;
        /**
         * 静默登陆
         */
        int LOGIN_SILENT = 1;
        /**
         * 前置登陆
         */
        int LOGIN_NORMAL = 2;
    }

    /**
     * Lg 分发渠道
     */
    private final String ap_channel;

    /**
     * 应用名称
     */
    private final String ad_appName;

    /**
     * 软件著作权方信息
     */
    private final String ad_appCompanyName;

    /**
     * 版权时间-更新时间
     */
    private final String ad_privacyUpdateTime;

    /**
     * 版权时间-有效时间
     */
    private final String ad_privacyValidTime;

    /**
     * 开发者地址
     */
    private final String ad_companyRegisterAddress;

    /**
     * 软件是否收费(默认false)
     */
    private boolean ad_paid = false;

    /**
     * 适合用户年龄
     */
    private int ad_age;

    /**
     * 关键字
     */
    private String ad_keywords;

    /**
     * 自定义数据
     */
    private String ad_data;

    /**
     * 广告插屏Activity标题栏样式
     */
    private int ad_titleBarTheme = 0;

    /**
     * 广告是否允许执行Notify相关
     */
    private boolean ad_allowShowNotify = true;

    /**
     * 广告是否展示调试日志
     */
    private boolean ad_isDebug = false;

    /**
     * 是否允许广告主展示落地页时区域锁屏(default:false)
     */
    private boolean ad_allowShowPageWhenScreenLock = false;

    /**
     * 是否展示悬浮窗小球
     */
    private boolean mEnableFloatBall;

    /**
     * 支持广告直接下载的网络标识
     */
    private int[] ad_directDownloadNetworkType;

    /**
     * 广告使用TextureView展示视频
     */
    private boolean ad_isUseTextureView = false;

    /**
     * 支持多进程
     */
    private boolean ad_isSupportMultiProcess = false;

    /**
     * 使用的abTest 的version 字段
     */
    private String ap_abTest_version;

    /**
     * 默认开启Play
     */
    private boolean ap_enablePlay = true;

    /**
     * Required; build() guarantees it is a non-empty string before this object exists.
     */
    private final String appID;
    /**
     * 登陆模式，取值见 LoginMode
     */
    private int login_mode;
    /**
     * 登录失败时是否展示toast
     */
    private boolean showToast = true;
    /**
     * 表示是否开启异步初始化
     */
    private boolean mIsAsyncInit = false;
    /**
     * 一键登陆的配置信息
     */
    private e onekeyLoginConfig;
    /**
     * 是否使用默认的Logo
     */
    private boolean showDefaultLogo;
    /**
     * 是否请求nick system 服务
     */
    private boolean requestNickSystem;

    /**
     * Mirrors Builder.asyncInitAD and is false unless that was called with true.
     */
    public boolean isAsyncInit() {
        return mIsAsyncInit;
    }

    /**
     * Reached only from Builder.build() after all its checks pass, so the required strings here
     * are non-empty and both privacy times are non-null. Every field is copied one to one, except
     * the two privacy times, which are formatted.
     */
    private LGConfig(Builder builder) {
        ap_channel = builder.mChannel;
        ad_appName = builder.mAppName;
        ad_appCompanyName = builder.mAppCompanyName;
        // Concatenates year, month and day with hyphens and no zero padding, so a month of 3 and a
        // day of 7 show as 3 and 7, not 03 and 07. A null time would give an empty string.
        ad_privacyUpdateTime = builder.mAppPrivacyUpdateTime != null ? (
                builder.mAppPrivacyUpdateTime.getYear() + "-" + builder.mAppPrivacyUpdateTime.getMonth() + "-"
                        + builder.mAppPrivacyUpdateTime.getDay()) : "";
        // Same formatting as the update time, applied to the validity time.
        ad_privacyValidTime = builder.mAppPrivacyValidTime != null ? (
                builder.mAppPrivacyValidTime.getYear() + "-" + builder.mAppPrivacyValidTime.getMonth() + "-"
                        + builder.mAppPrivacyValidTime.getDay()) : "";
        ad_companyRegisterAddress = builder.mAppCompanyRegisterAddress;
        ad_paid = builder.mIsPaid;
        ad_age = builder.mAge;
        ad_keywords = builder.mKeywords;
        ad_data = builder.mData;
        ad_titleBarTheme = builder.mTitleBarTheme;
        ad_allowShowNotify = builder.mAllowShowNotify;
        ad_allowShowPageWhenScreenLock = builder.mAllowShowPageWhenScreenLock;
        ad_isDebug = builder.mIsDebug;
        // Stores the builder's array itself, not a copy, so later changes to that array show
        // through getAd_directDownloadNetworkType.
        ad_directDownloadNetworkType = builder.mDirectDownloadNetworkType;
        ad_isUseTextureView = builder.mIsUseTextureView;
        ad_isSupportMultiProcess = builder.mIsSupportMultiProcess;
        ap_abTest_version = builder.abTestVersion;
        ap_enablePlay = builder.mEnablePlay;
        appID = builder.appID;
        login_mode = builder.login_mode;
        showToast = builder.showToast;
        // Null unless Builder.oneKeyLogin was called.
        onekeyLoginConfig = builder.mOneKeyLoginConfig;
        mIsAsyncInit = builder.mIsAsyncInit;
        mEnableFloatBall = builder.mEnableFloatBall;
        showDefaultLogo = builder.showDefaultLogo;
        requestNickSystem = builder.requestNickSystem;
    }

    /**
     * True unless showFailToast(false) was called on the builder.
     */
    public boolean isShowToast() {
        return showToast;
    }

    /**
     * Always one of LoginMode's three values, because build() rejects the rest.
     */
    public int getLogin_mode() {
        return login_mode;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * True unless enablePlay(false) was called on the builder.
     */
    public boolean isAp_enablePlay() {
        return ap_enablePlay;
    }

    public String getAp_abTest_version() {
        return ap_abTest_version;
    }

    public String getAp_channel() {
        return ap_channel;
    }

    public String getAd_appName() {
        return ad_appName;
    }

    public String getAd_appCompanyName() {
        return ad_appCompanyName;
    }

    /**
     * The hyphen-joined year, month and day of the update time passed to Builder.appPrivacyTime.
     */
    public String getAd_privacyUpdateTime() {
        return ad_privacyUpdateTime;
    }

    public String getAd_privacyValidTime() {
        return ad_privacyValidTime;
    }

    public String getAd_companyRegisterAddress() {
        return ad_companyRegisterAddress;
    }

    public boolean isAd_paid() {
        return ad_paid;
    }

    public int getAd_age() {
        return ad_age;
    }

    public String getAd_keywords() {
        return ad_keywords;
    }

    public String getAd_data() {
        return ad_data;
    }

    public int getAd_titleBarTheme() {
        return ad_titleBarTheme;
    }

    public boolean isAd_allowShowNotify() {
        return ad_allowShowNotify;
    }

    public boolean isAd_isDebug() {
        return ad_isDebug;
    }

    public boolean isAd_allowShowPageWhenScreenLock() {
        return ad_allowShowPageWhenScreenLock;
    }

    /**
     * Null when directDownloadNetworkType was never called; an empty array when it was called with
     * no arguments. The same array instance is returned on every call.
     */
    public int[] getAd_directDownloadNetworkType() {
        return ad_directDownloadNetworkType;
    }

    public boolean isAd_isUseTextureView() {
        return ad_isUseTextureView;
    }

    public boolean isAd_isSupportMultiProcess() {
        return ad_isSupportMultiProcess;
    }

    /**
     * The object built by Builder.oneKeyLogin, or null when that setter was never called.
     */
    public e getOnekeyLoginConfig() {
        return onekeyLoginConfig;
    }

    /**
     * False unless enableFloatBall(true) was called on the builder.
     */
    public boolean isEnableFloatBall() {
        return mEnableFloatBall;
    }

    public boolean isShowDefaultLogo() {
        return showDefaultLogo;
    }
    public boolean isRequestNickSystem() {
        return requestNickSystem;
    }

    /**
     * Mutable collector for LGConfig values. Each setter returns this so calls can be chained,
     * ending in build(). Calling a setter twice keeps the last value. Required values are appID,
     * mChannel, appName, appCompanyName, appPrivacyTime, appCompanyRegisterAddress and loginMode.
     */
    public static final class Builder {
        private String appID; // 必传配置-应用appId
        /**
         * Defaults to 0, which is not a LoginMode value, so loginMode must be called with -1, 1 or
         * 2 before build().
         */
        private int login_mode; // 必传配置-登陆模式
        private boolean showToast = true; // 选传配置-登录失败时是否展示toast
        private String mChannel; // 必传配置-渠道
        private String mAppName; // 必传配置-应用名称
        private String mAppCompanyName; // 必传配置-软件著作权方信息
        /**
         * Both privacy times are set together by appPrivacyTime and must both be non-null for
         * build() to succeed.
         */
        private PrivacyTime mAppPrivacyUpdateTime; // 必传配置-版权时间-更新时间
        private PrivacyTime mAppPrivacyValidTime; // 必传配置-版权时间-有效时间
        private String mAppCompanyRegisterAddress; // 必传配置-开发者地址
        private boolean mIsPaid = false; // 选传配置-软件是否收费(默认false)
        /**
         * Stays 0 when age is never called.
         */
        private int mAge; // 选传配置-适合用户年龄
        private String mKeywords; // 选传配置-关键字
        private String mData; // 选传配置-自定义数据
        private int mTitleBarTheme = 0; // 选传配置-广告插屏Activity标题栏样式
        private boolean mAllowShowNotify = true; //选传配置- 广告是否允许执行Notify相关
        private boolean mIsDebug = false; //选传配置- 广告是否展示调试日志
        private boolean mAllowShowPageWhenScreenLock = false; //选传配置- 是否允许广告主展示落地页时区域锁屏(default:false)
        private int[] mDirectDownloadNetworkType; //选传配置- 支持广告直接下载的网络标识
        private boolean mIsUseTextureView = false;//选传配置- 广告使用TextureView展示视频
        private boolean mIsSupportMultiProcess = false; //选传配置-  支持多进程
        private String abTestVersion; // 非必传配置-AbTest的Version字段
        private boolean mEnablePlay = true; // 非必传配置-是否启用play
        private boolean showDefaultLogo; // 非必传配置-是否显示默认logo
        private boolean mIsAsyncInit = false; //非必传配置- 是否异步初始化广告
        private boolean mEnableFloatBall = false;//非必传配置- 是否使用悬浮球工具
        private e mOneKeyLoginConfig; // 选传配置-一键登录配置项
        /**
         * Optional and false by default; set through requestNickSystem.
         */
        private boolean requestNickSystem = false;
        /**
         * 登录失败时是否显示toast提示（默认显示）
         *
         */
        public Builder showFailToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        /**
         * Stores any int without checking it. An invalid value only fails later, in build(), with
         * IllegalStateException.
         */
        public Builder loginMode(int model) {
            this.login_mode = model;
            return this;
        }

        /**
         * 设置是否启用play
         *
         * @param mEnablePlay true - 启动，false - 关闭，不传默认true
         * @return this
         */
        public Builder enablePlay(boolean mEnablePlay) {
            this.mEnablePlay = mEnablePlay;
            return this;
        }

        /**
         * 设置ab版本
         *
         * @param abTestVersion ab版本
         * @return this
         */
        public Builder abTestVersion(String abTestVersion) {
            this.abTestVersion = abTestVersion;
            return this;
        }

        /**
         * 设置应用appID
         *
         * @param appID 应用appID
         * @return this
         */
        public Builder appID(String appID) {
            // An empty value fails here with NullPointerException, so a bad value is caught at the
            // setter call. build() repeats the check to cover the case where this setter was never
            // called.
            if (StringUtils.isEmpty(appID)) {
                throw new NullPointerException("appID is null or is empty ");
            } else {
                this.appID = appID;
            }
            return this;
        }

        /**
         * 设置应用渠道号
         *
         * @param channel 应用渠道
         * @return this
         */
        public Builder mChannel(String channel) {
            // Same early check as appID; the value becomes the config's ap_channel.
            if (StringUtils.isEmpty(channel)) {
                throw new NullPointerException("channel is null or is empty ");
            } else {
                mChannel = channel;
            }
            return this;
        }

        /**
         * 设置应用名称
         *
         * @param appName 应用名称
         * @return this
         */
        public Builder appName(String appName) {
            // Rejected at once when empty; build() checks again in case the setter was skipped.
            if (StringUtils.isEmpty(appName)) {
                throw new NullPointerException("appName is null or is empty ");
            } else {
                mAppName = appName;
            }

            return this;
        }

        /**
         * 设置软件著作权方信息
         *
         * @param appCompanyName 软件著作权方信息
         * @return this
         */
        public Builder appCompanyName(String appCompanyName) {
            // Rejected at once when empty; build() checks again in case the setter was skipped.
            if (StringUtils.isEmpty(appCompanyName)) {
                throw new NullPointerException("appCompanyName is null or is empty ");
            } else {
                mAppCompanyName = appCompanyName;
            }
            return this;
        }

        /**
         * 设置版权时间
         *
         * @param updateTime 版权时间-更新时间
         * @param validTime  版权时间-有效时间
         * @return this
         */
        public Builder appPrivacyTime(PrivacyTime updateTime, PrivacyTime validTime) {
            // If either argument is null the method throws before storing anything, so any earlier
            // pair of times stays in place.
            if (updateTime == null || validTime == null) {
                throw new NullPointerException("privacy time is null or is empty ");
            } else {
                mAppPrivacyUpdateTime = updateTime;
                mAppPrivacyValidTime = validTime;
            }
            return this;
        }

        /**
         * 设置开发者地址
         *
         * @param appCompanyRegisterAddress 开发者地址
         * @return this
         */
        public Builder appCompanyRegisterAddress(String appCompanyRegisterAddress) {
            // Rejected at once when empty; build() checks again in case the setter was skipped.
            if (StringUtils.isEmpty(appCompanyRegisterAddress)) {
                throw new NullPointerException("company register address is null or is empty ");
            } else {
                mAppCompanyRegisterAddress = appCompanyRegisterAddress;
            }
            return this;
        }

        /**
         * 设置App是否付费
         *
         * @param paid 默认false，可以不传
         * @return this
         */
        public Builder paid(boolean paid) {
            mIsPaid = paid;
            return this;
        }

        /**
         * 设置适合用户年龄
         *
         * @param age 默认0，可以不传
         * @return this
         */
        public Builder age(int age) {
            mAge = age;
            return this;
        }

        /**
         * 设置关键字
         *
         * @param keywords 关键字
         * @return this
         */
        public Builder keywords(String keywords) {
            // No check: null or empty keywords are kept exactly as given.
            mKeywords = keywords;
            return this;
        }

        /**
         * 设置自定义数据
         *
         * @param data 自定义数据
         * @return this
         */
        public Builder data(String data) {
            // No check: null or empty data is kept exactly as given.
            mData = data;
            return this;
        }

        /**
         * 设置广告插屏Activity标题栏样式
         *
         * @param titleBarTheme 默认0，可以不传
         * @return this
         */
        public Builder titleBarTheme(int titleBarTheme) {
            mTitleBarTheme = titleBarTheme;
            return this;
        }

        /**
         * 设置广告是否允许执行Notify相关
         *
         * @param allowShowNotify 默认true，可以不传
         * @return this
         */
        public Builder allowShowNotify(boolean allowShowNotify) {
            mAllowShowNotify = allowShowNotify;
            return this;
        }

        /**
         * 设置广告是否展示调试日志
         *
         * @param isDebug 默认false，可以不传
         * @return this
         */
        public Builder debug(boolean isDebug) {
            mIsDebug = isDebug;
            return this;
        }

        /**
         * 设置是否展示悬浮球
         *
         * @param enableFloatBall 默认false，可以不传
         * @return this
         */
        public Builder enableFloatBall(boolean enableFloatBall) {
            mEnableFloatBall = enableFloatBall;
            return this;
        }

        /**
         * 设置是否允许广告主展示落地页时区域锁屏
         *
         * @param allowShowPageWhenScreenLock 默认false，可以不传
         * @return this
         */
        public Builder allowShowPageWhenScreenLock(boolean allowShowPageWhenScreenLock) {
            mAllowShowPageWhenScreenLock = allowShowPageWhenScreenLock;
            return this;
        }

        /**
         * 设置支持广告直接下载的网络标识
         *
         * @param directDownloadNetworkType 可以不传，默认null
         * @return this
         */
        public Builder directDownloadNetworkType(int... directDownloadNetworkType) {
            // The varargs array is stored directly. Passing an explicit int[] shares that array
            // with the built config, and calling with no arguments stores an empty array rather
            // than null.
            mDirectDownloadNetworkType = directDownloadNetworkType;
            return this;
        }

        /**
         * 设置使用TextureView展示视频
         *
         * @param useTextureView 默认false，可以不传
         * @return this
         */
        public Builder useTextureView(boolean useTextureView) {
            mIsUseTextureView = useTextureView;
            return this;
        }

        /**
         * 设置支持多进程
         *
         * @param multiProcess 默认false，可以不传
         * @return this
         */
        public Builder supportMultiProcess(boolean multiProcess) {
            mIsSupportMultiProcess = multiProcess;
            return this;
        }

        /**
         * 设置是否异步初始化广告
         *
         * @param asyncInit 默认false，可以不传
         * @return this
         */
        public Builder asyncInitAD(boolean asyncInit) {
            // Only stored here; the built config exposes it through isAsyncInit().
            mIsAsyncInit = asyncInit;
            return this;
        }

        /**
         * 设置一键登录配置
         * @param config 三大运营商配置信息
         * @return this
         */
        public Builder oneKeyLogin(final LGOneKeyLoginConfig config) {
            // Builds the one-key login object from an anonymous callback whose onEvent forwards
            // each event name and JSON params to AppLog.onEventV3. It then passes the three pairs
            // of values from config through chained calls. A null config throws
            // NullPointerException as soon as its fields are read.
            mOneKeyLoginConfig = new e(new c() {
                @Override
                public void onEvent(String event, JSONObject params) {
                    AppLog.onEventV3(event, params);
                }
            }).b(config.mCMAppId, config.mCMAppKey)
                    .c(config.mCUAppKey, config.mCUAppSecret)
                    .a(config.mCTAppKey, config.mCTAppSecret);
            return this;
        }

        /**
         * 是否展示默认的logo
         */
        public Builder showDefaultLogo(boolean showDefaultLogo) {
            // No default is set, so this stays false unless called with true.
            this.showDefaultLogo = showDefaultLogo;
            return this;
        }

        /**
         * 是否请求nick system服务
         * @param isRequestNickSystem 默认false，可以不传
         * @return this
         */
        public Builder requestNickSystem(boolean isRequestNickSystem) {
            this.requestNickSystem = isRequestNickSystem;
            return this;
        }
        //create object
        public LGConfig build() {
            // Checks run in this order and stop at the first failure, so the exception names only
            // the first problem found. The order is appID, channel, app name, company name,
            // privacy times, register address, then login mode.
            if (StringUtils.isEmpty(appID)) {
                throw new IllegalStateException("appID == null");
            }
            if (StringUtils.isEmpty(mChannel)) {
                throw new IllegalStateException("mChannel == null");
            }
            if (StringUtils.isEmpty(mAppName)) {
                throw new IllegalStateException("mAppName == null");
            }
            if (StringUtils.isEmpty(mAppCompanyName)) {
                throw new IllegalStateException("mAppCompanyName == null");
            }
            // Unlike the neighbouring checks this one throws NullPointerException, with the same
            // message as appPrivacyTime.
            if (mAppPrivacyUpdateTime == null || mAppPrivacyValidTime == null) {
                throw new NullPointerException("privacy time is null or is empty ");
            }
            if (StringUtils.isEmpty(mAppCompanyRegisterAddress)) {
                throw new IllegalStateException("mAppCompanyRegisterAddress == null");
            }
            // Accepts exactly -1, 1 and 2. A builder whose loginMode was never called still holds
            // 0 and fails here.
            if (login_mode != LoginMode.NO_USE_LOGIN &&
                    login_mode != LoginMode.LOGIN_SILENT &&
                    login_mode != LoginMode.LOGIN_NORMAL ) {
                throw new IllegalStateException(
                        "login_mode must be set to LoginMode.LOGIN_NORMAL or LoginMode.NO_USE_LOGIN or LoginMode.LOGIN_NORMAL");
            }
            // build() does not reset the builder, so each call makes a new LGConfig from the
            // current values, and repeated builds share the same network-type array.
            return new LGConfig(this);
        }
    }
}
