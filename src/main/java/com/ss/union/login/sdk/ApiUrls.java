/*
 * Holds the full HTTPS endpoint URLs the SDK calls, each a fixed path appended to one host. The
 * host is read once, when the class is initialized. Every constant and the three getters therefore
 * share the domain AppConstant.GetCurrentDomain() returned at that moment, and a later change of
 * environment does not reach them.
 */
package com.ss.union.login.sdk;

import com.ss.union.gamecommon.AppConstant;

/**
 * Server URLs of the SDK. All go to the host that AppConstant.GetCurrentDomain() picks (the
 * sandbox or the production host).
 */
public class ApiUrls {
    /**
     * Static final, so it is fixed at class initialization. Whatever picks the domain must be
     * settled before ApiUrls is first used.
     */
    private static final String HOST = "https://" + AppConstant.GetCurrentDomain();

    // Game config, announcements, cross promotion
    public static final String GAME_CONFIG_URL = HOST + "/game_sdk/config/game";
    /**
     * Every constant differs only in its path after the host, so a change of host moves all
     * endpoints together.
     */
    public static final String ANNOUNCE_URL = HOST + "/game_sdk/announce/list";
    public static final String CROSS_PROMOTION_URL = HOST + "/game_sdk/promotion/list";
    public static final String privacyConfigUrl = HOST + "/game_sdk/config/privacy";

    // Account
    public static final String GUEST_LOGIN_URL = HOST + "/game_sdk/account/guest_login";
    public static final String TOKEN_LOGIN_URL = HOST + "/game_sdk/account/token_login";
    public static final String AUTH_LOGIN_URL = HOST + "/game_sdk/account/auth_login";
    public static final String PHONE_LOGIN_URL = HOST + "/game_sdk/account/phone_login";
    public static final String BIND_ACCOUNT_URL = HOST + "/game_sdk/account/bind";
    /**
     * Goes to phone_bind, a separate path from the generic bind endpoint above.
     */
    public static final String VISITOR_BIND_URL = HOST + "/game_sdk/account/phone_bind";
    public static final String CAPTCHA_URL = HOST + "/game_sdk/account/captcha";
    public static final String ONE_KEY_LOGIN_URL = HOST + "/game_sdk/account/one_key_login";
    public static final String CLOUD_PHONE_LOGIN = HOST + "/game_sdk/account/cloud_phone_login";
    public static final String SMS_CODE_LOGIN = HOST + "/game_sdk/account/sms_code_login";
    public static final String RANDOM_NICK_NAME_URL = HOST + "/game_sdk/account/nickname/random";
    public static final String UPDATE_NICK_NAME_URL = HOST + "/game_sdk/account/nickname/update";

    // Real name and anti-addiction
    public static final String ACCOUNT_REAL_NAME_URL = HOST + "/game_sdk/real_name/account";
    public static final String DEVICE_REAL_NAME_URL = HOST + "/game_sdk/real_name/device";
    public static final String REAL_NAME_STATUS_URL = HOST + "/game_sdk/real_name/status";
    public static final String GAME_TIME_URL = HOST + "/game_sdk/anti_addiction/game_time";

    // Pay
    public static final String PAY_SUPPORT_URL = HOST + "/game_sdk/pay/support";
    public static final String CREATE_ORDER_URL = HOST + "/game_sdk/pay/create_order";
    public static final String QUERY_ORDER_URL = HOST + "/game_sdk/pay/query_order";

    // Video
    public static final String HIGH_QUALITY_VIDEO_SHARE_URL = HOST + "/game_sdk/video/high_quality_share";
    public static final String RECORD_VIDEO_UPLOAD_URL = HOST + "/game_sdk/video/upload";

    // Events
    public static final String APP_LOG_URL = HOST + "/game_sdk/app_log";
    /**
     * The batch endpoint is the single-event path with /batch appended.
     */
    public static final String APP_LOG_BATCH_URL = HOST + "/game_sdk/app_log/batch";

    // Feedback and mail
    public static final String FEEDBACK_TYPE_URL = HOST + "/game_sdk/feedback/types";
    public static final String FEEDBACK_SUBMIT_URL = HOST + "/game_sdk/feedback/submit";
    public static final String FETCH_MAIL_URL = HOST + "/game_sdk/mail/fetch";
    public static final String ACK_MAIL_URL = HOST + "/game_sdk/mail/ack";

    // Binding with the companion app
    public static final String DEVICE_BIND_URL = HOST + "/game_sdk/vapp/device_bind";
    public static final String GAME_BIND_URL = HOST + "/game_sdk/vapp/game_bind";
    public static final String TOOL_BIND_URL = HOST + "/game_sdk/vapp/tool_bind";
    /**
     * The only endpoint here nested three levels under /game_sdk/vapp.
     */
    public static final String VAPP_AD_VOLUME_CONSUME_URL = HOST + "/game_sdk/vapp/ad_volume/consume";

    /**
     * A method rather than a constant, but it returns the same string on every call because HOST
     * never changes.
     */
    public static String getUserAgreementUrl() {
        return HOST + "/game_sdk/page/user_agreement";
    }

    public static String getUserServiceTermUrl() {
        return HOST + "/game_sdk/page/service_term";
    }

    public static String getCustomerSystemUrl() {
        // Unlike every other path here, this one lacks the /game_sdk prefix and ends with a slash,
        // so callers can append a sub-path directly.
        return HOST + "/customer_system/";
    }
}
