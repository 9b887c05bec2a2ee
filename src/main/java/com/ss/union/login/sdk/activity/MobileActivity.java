/*
 * Hosts SDK screens as fragments inside one container. The static start methods write a flow type
 * and its extras into an intent through ActivityStarter. initViews or onNewIntent reads that flow
 * type back, and dispatchFlow turns it into a single fragment. showFragment places the first
 * fragment without a back-stack entry and later ones with one, so pressing back on the first page
 * finishes the activity through onBackPressed. The flow type of the launching intent also picks
 * the transaction animations and the closing transition in finish, and results from the bind app
 * started with REQUEST_CODE_START_V_APP only lead to toasts or to VBindAccountActivity.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.util.ActivityUtils;
import com.ss.union.login.sdk.util.ActivityUtils.ActivityStarter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.fragment.AnnouncementFragment;
import com.ss.union.login.sdk.fragment.AntiAddiFragment;
import com.ss.union.login.sdk.fragment.BrowserFragment;
import com.ss.union.login.sdk.fragment.LGLoginBySmsCodeFragment;
import com.ss.union.login.sdk.fragment.LGPayFragment;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.fragment.LoginSelectFragment;
import com.ss.union.login.sdk.fragment.SwitchAccountFragment;
import com.ss.union.login.sdk.fragment.SwitchSmsLoginFragment;
import com.ss.union.login.sdk.fragment.SwitchUserWarningFragment;
import com.ss.union.login.sdk.fragment.VisitorBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyLoginFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.activity.BaseActivity;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragment;
import com.ss.union.sdk.video.fragment.HiQVideoPreviewFragment;
import com.ss.union.sdk.video.fragment.VideoPreviewFragment;
import com.ss.union.sdk.videoshare.fragment.ScreenRecordFragment;
import com.ss.union.vapp.VBindAccountActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 手机可以使用的activity
 * Fragment的载体 只作fragment的动态添加
 */
public class MobileActivity extends BaseActivity {
    /**
     * Log tag used by onNewIntent and handleActivityResult.
     */
    public static final String TAG = "MobileActivity";

    //login相关
    public static final String FRAGMENT_KEY_USER = "user";
    public static final String FRAGMENT_KEY_CURRENT_TIME = "current_time";
    public static final String FRAGMENT_KEY_RETRY_TIME = "retry_time";
    public static final String FRAGMENT_KEY_MOBILE = "mobile";
    public static final String FRAGMENT_KEY_AREA = "area";
    public static final String FRAGMENT_KEY_SUCCESS = "success";
    public static final String FRAGMENT_KEY_FROM_INDEX = "index";
    public static final String FRAGMENT_ACTION_TYPE_LOGIN = "action_type_login";
    public static final String FRAGMENT_ACTION_TYPE_BIND = "action_type_bind";
    public static final String FRAGMENT_KEY_ACTION_TYPE = "action_type";
    public static final String FRAGMENT_ACTION_TYPE_SWITCH = "action_type_switch";

    //流程类型
    public static final String BUNDLE_FLOW_TYPE = "flow_type";
    /**
     * Boolean extra read in initViews; when it is true, the window background becomes the
     * transparent color resource. startScreenRecord (through startFlowTransparent) and
     * startUserFeedback set it.
     */
    public static final String KEY_IS_BG_TRANSPARENT = "bg_transparent";
    /**
     * Integer extra with two uses: it is the share type for the video preview flow (1 for a file
     * path, 2 for a high-quality config in dispatchFlow), and it is the type that startAntiAddi
     * passes on.
     */
    public static final String BUNDLE_SHARE_TYPE = "type";
    public static final String BUNDLE_PATH = "path";
    public static final String BUNDLE_HQ = "hq_video";

    //视频预览
    public static final int FLOW_VIDEO_PREVIEW = 16;
    public static final int FLOW_SCREEN_RECORD = 15;
    public static final int FLOW_ANNOUNCE_CODE = 13;
    public static final String BUNDLE_ANNOUNCE_KEY = "announces";

    //登录
    public static final int FLOW_LOGIN_SELECT_CODE = 10;
    public static final int FLOW_LOGIN_SWITCH_ACCOUNT = 11;
    public static final int FLOW_VISITOR_BIND_ACCOUNT = 12;
    public static final int FLOW_QUICK_LOGIN_CODE = 14;
    public static final int FLOW_PAY = 19;
    public static final int FLOW_REAL_NAME = 17;
    public static final int FLOW_LOGIN_REAL_NAME_PAGE = 24;
    /**
     * Fallback flow type when the intent carries none. dispatchFlow has no case for 9, so such an
     * intent ends in the default branch, which sets RESULT_OK and finishes.
     */
    public static final int FLOW_LOGIN = 9;

    //防沉迷
    public static final int FLOW_ANTI_ADDI = 18;

    //验证码
    public static final String BUNDLE_CAPTCHA_DATA = "captcha_data";
    public static final String BUNDLE_CAPTCHA_SCENARIO = "captcha_scenario";

    //请求码
    public static final int REQUEST_CODE_START_V_APP = 10232;

    public static final String BUNDLE_CONIFG_CHANGE = "config_change";
    //==========================Fragment Index================================//
    //标识选择登录类型的Fragment
    public static final int LOGIN_SELECT_FRAGMENT_INDEX = 1;

    public static final String BUNDLE_PATHS = "paths";
    //浏览器
    public static final int FLOW_BROWSER = 20;
    //标识隐私协议同意结果
    public static final String ACTIVITY_RESULT_PRIVACY_POLICY_AGREE = "activity_result_privacy_policy_agree";
    public static final String FRAGMENT_KEY_USER_FEEDBACK_TYPE = "user_feedback_type";
    public static final String FRAGMENT_KEY_USER_FEEDBACK_CONTENT = "user_feedback_content";
    //标识用户反馈结果
    public static final String ACTIVITY_RESULT_USER_FEEDBACK = "activity_result_user_feedback";
    //标识权限申请结果
    public static final String ACTIVITY_RESULT_REQUEST_PERMISSION = "activity_result_request_permission";
    //标识游客创建失败但实名认证成功结果
    public static final String ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC = "guest_fail_real_name_suc";
    //==========================Activity result================================//

    public static final String ACTIVITY_RESULT_ACTION_CODE = "result_code";
    public static final String ACTIVITY_RESULT_CODE_LOGIN = "login";
    public static final String ACTIVITY_RESULT_CODE_PAY = "result_pay";
    public static final String ACTIVITY_RESULT_MESSAGE = "result_msg";
    public static final String ACTIVITY_RESULT_ERROR_CODE = "error_code";
    public static final String ACTIVITY_RESULT_ERROR_MSG = "error_msg";
    public static final String ACTIVITY_RESULT_CODE_SWITCH_ACCOUNT = "switch_account";
    public static final String ACTIVITY_RESULT_CODE_VISITOR_BIND = "visitor_bind";
    public static final String ACTIVITY_RESULT_CODE_RL_AUTHENTICATION = "authentication";
    public static final String ACTIVITY_RESULT_CODE_DOUYIN_FAILE = "dy_share_fail";
    public static final String ACTIVITY_RESULT_CODE_DOUYIN_SUCCESS = "dy_share_success";

    //标识短信验证码登录的Fragment
    public static final int SMS_CODE_LOGIN_FRAGMENT_INDEX = 3;

    public static final int BROWSER_FRAGMENT_INDEX = 2;

    /**
     * 用户反馈
     */
    public static final int FLOW_USER_FEEDBACK = 23;
    //标识短信登录的Fragment
    public static final int SMS_CODE_FRAGMENT_INDEX = 4;
    //切换账号的Fragment
    public static final int SWITCH_ACCOUNT_FRAGMENT_INDEX = 5;
    public static final int WARNING_FRAGMENT_INDEX = 6;
    public static final int VISITOR_BIND_FRAGMENT_INDEX = 7;
    //切换账号时短信登录的Fragment
    public static final int SWITCH_ACCOUNT_SMS_SWITCH_FRAGMENT_INDEX = 8;
    public static final int ANTI_ADDI_FRAGMENT_INDEX = 9;
    // 权限申请 22
    public static final int FLOW_PERMISSION_REQUEST = 22;
    // 隐私政策 21
    public static final int FLOW_PRIVACY_POLICY = 21;

    /**
     * Holds the same value as FLOW_BROWSER, so dispatchFlow sends an intent carrying it to the
     * browser case.
     */
    public static final int FLOW_MV_PREVIEW = 20;

    //start screen record
    public static void startScreenRecord(final Activity activity, int requestCode) {
        // Passes true, so initViews swaps the window background for the transparent color.
        startFlowTransparent(activity, requestCode, FLOW_SCREEN_RECORD, true);
    }

    //start announcement
    public static void startAnnounce(final Context context, int requestCode, ArrayList<AnnounceInfo> announces) {
        // Uses ActivityStarter.fromContext, so any Context can launch it; the list travels as a
        // parcelable array list under BUNDLE_ANNOUNCE_KEY.
        startFlowWithAnnounces(context, requestCode, FLOW_ANNOUNCE_CODE, announces);
    }

    /**
     * 通过流程类型开启 MoblieActivity
     *
     * @param activity
     * @param requestCode
     * @param flowType
     */
    private static void startFlow(final Activity activity, int requestCode, int flowType) {
        // Carries only the flow type and the request code; the login-select and switch-account
        // starters go through here.
        ActivityStarter.from(activity)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flowType)
                .requestCode(requestCode)
                .start();
    }

    private static void startFlowTransparent(final Activity activity, int requestCode, int flowType, boolean isTransparent) {
        ActivityStarter.from(activity)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flowType)
                .putBoolean(KEY_IS_BG_TRANSPARENT, isTransparent)
                .requestCode(requestCode)
                .start();
    }

    private static void startFlowWithAnnounces(final Context context, int requestCode, int flowType, ArrayList<AnnounceInfo> announces) {
        ActivityStarter.fromContext(context)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flowType)
                .putParcelableArrayList(BUNDLE_ANNOUNCE_KEY, announces)
                .requestCode(requestCode)
                .start();
    }


    /**
     * The request code is always FLOW_PAY (19), whatever the caller needs. dispatchFlow hands the
     * four string extras to LGPayFragment in the order url, order number, refer, title, and the
     * title is a fixed string.
     */
    public static void startPay(Activity activity, String h5Url, String orderNo, String ref) {
        ActivityStarter.from(activity).target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_PAY)
                .putString("cash_desk_h5_url", h5Url)
                .putString("order_no", orderNo)
                .putString("refer", ref)
                .putString("pay_title", "收银台")
                .requestCode(FLOW_PAY).start();
    }

    /**
     * 开启登录方式选择流程
     *
     * @param activity
     * @param requestCode
     */
    public static void startLoginSelect(final Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_LOGIN_SELECT_CODE);
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param requestCode
     */
    public static void startSwitchAccount(final Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_LOGIN_SWITCH_ACCOUNT);
    }

    /**
     * 游客绑定
     *
     * @param activity
     * @param requestCode
     */
    public static void startVisitorBind(final Activity activity, int requestCode) {
        // Same extras as startFlow; dispatchFlow passes every launch extra on as the
        // OneKeyBindFragment arguments.
        ActivityStarter.from(activity)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_VISITOR_BIND_ACCOUNT)
                .requestCode(requestCode)
                .start();
    }

    /**
     * 实名认证
     *
     * @param requestCode         请求码
     * @param user                登录用户
     * @param fromLogin           是否是登录后认证
     * @param fromAntiAddiExtras  防沉迷的extra
     * @param showCloseButton     是否展示关闭按钮
     * @param realNameType        实名认证类型
     */
    public static void startRealName(final Context ctx, int requestCode, User user, boolean fromLogin, final Bundle fromAntiAddiExtras, boolean showCloseButton, int realNameType) {
        // The starter is built from the Activity when there is one and from a plain Context
        // otherwise, so this can be called from outside an activity.
        final ActivityStarter starter;
        if (ctx instanceof Activity) {
            starter = ActivityStarter.from(((Activity) ctx));
        } else {
            starter = ActivityStarter.fromContext(ctx);
        }
        starter.target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_REAL_NAME)
                .putParcelable(FRAGMENT_KEY_USER, user)
                .putBoolean("key_real_name_show_close_btn", showCloseButton)
                .putBoolean("from_login", fromLogin)
                .putInt("real_name_type", realNameType)
                .requestCode(requestCode);

        // The anti-addiction bundle is merged after the fixed extras and travels with them into
        // whichever launch path runs below.
        starter.putAll(fromAntiAddiExtras);

        //只有游客登录或者主动触发实名认证 去拉取数据， 否则直接走实名认证页
        //限制防沉迷流程
        if (isRealNameNeeded(realNameType)) {
            // The requestCode given to this method is not passed on here. Only the collected
            // extras go to startLoginRealNameSelect, which always uses FLOW_LOGIN_REAL_NAME_PAGE
            // (24) as both flow type and request code.
            startLoginRealNameSelect(ctx, starter.getExtras());
        } else {
            starter.start();
        }
    }

    //是否需要 走后端select请求流程
    public static boolean isRealNameNeeded(int realNameType) {
        // Both parts must hold: the user is a guest or the type is 103, and the type is 108 or one
        // that LGRealNameAuthFragment counts as anti-addiction. Example: a non-guest with type 108
        // fails the first part, so startRealName launches the real-name flow directly.
        return (AppData.getInstance().isGuestLogin() || realNameType == 103)
                && (108 == realNameType || LGRealNameAuthFragment.isAntiAddiType(realNameType));
    }

    public static void startLoginRealNameSelect(Context ctx, Bundle bundle) {
        final ActivityStarter starter;
        if (ctx instanceof Activity) {
            starter = ActivityStarter.from(((Activity) ctx));
            // Registers the calling activity with GameSdkManager before launching; a non-activity
            // context registers nothing.
            GameSdkManager.getInstance().setActivity((Activity) ctx);
        } else {
            starter = ActivityStarter.fromContext(ctx);
        }
        // The flow type is written after putAll, so the value written last is
        // FLOW_LOGIN_REAL_NAME_PAGE. It replaces the FLOW_REAL_NAME value that startRealName
        // placed in the bundle.
        starter.target(MobileActivity.class)
                .putAll(bundle)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_LOGIN_REAL_NAME_PAGE)
                .requestCode(FLOW_LOGIN_REAL_NAME_PAGE);

        starter.start();
    }

    public static void startAntiAddi(Context context, int type) {
        // The request code is fixed at FLOW_ANTI_ADDI. The type extra reaches AntiAddiFragment
        // because dispatchFlow copies every extra into its arguments.
        ActivityStarter.fromContext(context)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_ANTI_ADDI)
                .putInt(BUNDLE_SHARE_TYPE, type)
                .requestCode(FLOW_ANTI_ADDI)
                .start();
    }


    /**
     * webView浏览器
     *
     * @param context
     * @param url
     * @param title
     * @param hideTitleLayout
     */
    public static void startBrowser(Context context, String url, String title, boolean hideTitleLayout) {
        // Unlike most starters here, no request code is set. dispatchFlow copies these three
        // extras into the BrowserFragment arguments.
        ActivityStarter.fromContext(context)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_BROWSER)
                .putString("extra_url", url)
                .putString("extra_title", title)
                .putBoolean("extra_hide_title_layout", hideTitleLayout)
                .start();
    }

    /**
     * start web page validate
     *
     * @param context
     * @param url
     */
    public static void startWebValidate(final Context context, final String url) {
        // Encodes the target URL so it fits as the redirect_url query value. The resulting page
        // URL is used both as the page to load and as the micro main page, with an empty title and
        // a hidden title bar.
        String encodeUrl = URLEncoder.encode(url);
        String web = "https://u.sdk.example/uapp/front/validate?redirect_url=" + encodeUrl;
        startBrowserWithMicroPage(context, web, "", true, web);
    }

    /**
     * start web page with a micro main page
     *
     * @param context
     * @param url
     * @param title
     * @param hideTitleLayout
     * @param microPageUrl
     */
    private static void startBrowserWithMicroPage(Context context, String url, String title, boolean hideTitleLayout, String microPageUrl) {
        // Same extras as startBrowser, plus the micro main page URL.
        ActivityStarter.fromContext(context)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_BROWSER)
                .putString("extra_url", url)
                .putString("extra_title", title)
                .putBoolean("extra_hide_title_layout", hideTitleLayout)
                .putString("extra_micro_main_page", microPageUrl)
                .start();
    }

    /**
     * 获取对应类型的fragment
     *
     * @param fragmentIndex
     * @return
     */
    public static Class<? extends AbsMobileFragment> getFragmentClass(int fragmentIndex) {
        // Maps only indexes 1, 3, 5, 7 and 8. Any other value, such as BROWSER_FRAGMENT_INDEX (2)
        // or WARNING_FRAGMENT_INDEX (6), falls through to null, so callers must check the result.
        Class toClass = null;
        switch (fragmentIndex) {
            case LOGIN_SELECT_FRAGMENT_INDEX:
                toClass = LoginSelectFragment.class;
                break;
            case SMS_CODE_LOGIN_FRAGMENT_INDEX:
                toClass = LGLoginBySmsCodeFragment.class;
                break;
            case SWITCH_ACCOUNT_FRAGMENT_INDEX:
                toClass = SwitchAccountFragment.class;
                break;
            case VISITOR_BIND_FRAGMENT_INDEX:
                toClass = VisitorBindFragment.class;
                break;
            case SWITCH_ACCOUNT_SMS_SWITCH_FRAGMENT_INDEX:
                toClass = SwitchSmsLoginFragment.class;
                break;
            default:
                break;
        }
        return toClass;
    }

    /**
     * 打开用户反馈界面
     */
    public static void startUserFeedback(final Activity activity, int requestCode) {
        // FLOW_USER_FEEDBACK also turns off the fragment slide animations in
        // beginFragmentTransaction and the closing slide in finish. This flow's window is
        // transparent as well.
        ActivityStarter.from(activity)
                .target(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_USER_FEEDBACK)
                .putBoolean(KEY_IS_BG_TRANSPARENT, true)
                .requestCode(requestCode)
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Resize mode keeps the fragments' input fields visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getIntent().getBooleanExtra(KEY_IS_BG_TRANSPARENT, false)) {
            getWindow().setBackgroundDrawableResource(ResourceUtil.getInstance().getResId("color", "transparent"));
        }

        int type = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);
        // After a recreate the restored screen stays and the flow is not dispatched again.
        if (getSupportFragmentManager().findFragmentById(ResourceUtil.getInstance().getResId("id", "fragment_container")) == null) {
            dispatchFlow(getIntent(), type);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // dispatchFlow gets the new intent, but getIntent still returns the first launch intent
        // because it is not replaced here. As a result, the animation choice in
        // beginFragmentTransaction and finish follows the first flow type. The container is
        // already filled, so the new fragment is pushed onto the back stack.
        int type = intent.getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);
        dispatchFlow(intent, type);

        LogUtil.d(TAG, "inittype:");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理activity result
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult：" + requestCode + ":" + resultCode + ",data:" + data);

        // Null data is ignored entirely, whatever the result code.
        if (requestCode == REQUEST_CODE_START_V_APP && data != null) {
            // With result code 0, a message wins over bind data: a non-empty message is only
            // shown. Otherwise both token and nickname must be non-empty to open
            // VBindAccountActivity, and anything else shows a fixed parameter-error toast.
            if (resultCode == 0) {
                final String token = data.getStringExtra("v_bind_token");
                final String nickName = data.getStringExtra("v_nick_name");
                final String msg = data.getStringExtra("v_bind_msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(this, msg);
                } else if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(nickName)) {
                    try {
                        // A failure to start the bind screen is printed and swallowed, so this
                        // activity stays on its current fragment.
                        VBindAccountActivity.start(MobileActivity.this, token, nickName, false, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(this, "参数错误");
                }
            } else {
                // Any other result code only shows the optional message.
                String msg = data.getStringExtra("v_bind_msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(this, msg);
                }
            }
        }
    }

    private void dispatchFlow(Intent intent, int type) {
        switch (type) {
            case FLOW_LOGIN_SELECT_CODE:
                // The login-select flow shows the one-key login fragment, not LoginSelectFragment.
                showFragment(OneKeyLoginFragment.newInstance());
                break;
            case FLOW_LOGIN_SWITCH_ACCOUNT:
                showSwitchAccount();
                break;
            case FLOW_PAY:
                showFragment(LGPayFragment.newInstance(intent.getStringExtra("cash_desk_h5_url"), intent.getStringExtra("order_no"),
                        intent.getStringExtra("refer"), intent.getStringExtra("pay_title")));
                break;
            case FLOW_VISITOR_BIND_ACCOUNT:
                // Every launch extra becomes the fragment's arguments.
                showFragment(FragmentUtils.withArguments(OneKeyBindFragment.newInstance(), intent.getExtras()));
                break;
            case FLOW_SCREEN_RECORD:
                showFragment(new ScreenRecordFragment());
                break;
            case FLOW_ANNOUNCE_CODE:
                // The list is read from the intent passed in, so after onNewIntent it comes from
                // the latest launch.
                showFragment(AnnouncementFragment.newInstance(intent.getParcelableArrayListExtra(BUNDLE_ANNOUNCE_KEY), 0));
                break;
            case FLOW_QUICK_LOGIN_CODE:
                showFragment(new LGLoginBySmsCodeFragment());
                break;
            // Share type 1 previews a file path and 2 a high-quality share config. Any other value
            // shows nothing and leaves the container as it was.
            case FLOW_VIDEO_PREVIEW: {
                if (intent != null) {
                    int shareType = intent.getIntExtra(BUNDLE_SHARE_TYPE, 0);
                    switch (shareType) {
                        case 1:
                            showFragment(VideoPreviewFragment.newInstance(intent.getStringExtra(BUNDLE_PATH), shareType));
                            break;
                        case 2:
                            showFragment(HiQVideoPreviewFragment.newInstance(shareType, (GameSDKOption.VideoShareConfig) intent.getParcelableExtra(BUNDLE_HQ)));
                            break;
                        default:
                            break;
                    }
                }
            }
            break;
            //实名认证
            case FLOW_REAL_NAME:
                showFragment(LGRealNameAuthFragment.newInstance(intent != null ? intent.getExtras() : null));
                break;
            case FLOW_LOGIN_REAL_NAME_PAGE:
                showFragment(LgLoginRealNameSelectFragment.newInstance(intent.getExtras()));
                break;
            case FLOW_BROWSER:
                // FragmentBuilder copies every launch extra, so the URL, title, hide flag and
                // optional micro main page all reach BrowserFragment.
                showFragment(FragmentBuilder.builder(BrowserFragment.class).putAll(intent.getExtras()).build());
                break;
            case FLOW_USER_FEEDBACK:
                showFragment(LGUserFeedbackFragment.newInstance());
                break;
            case FLOW_ANTI_ADDI:
                showFragment(FragmentBuilder.builder(AntiAddiFragment.class).putAll(intent.getExtras()).build());
                break;
            default:
                // Unknown flow types, including the FLOW_LOGIN fallback, close at once with
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Reports the guest-login flag from AppData; showSwitchAccount is its only caller here.
     */
    private boolean isPrivacyAgreed() {
        return AppData.getInstance().isGuestLogin();
    }

    private void showSwitchAccount() {
        // True shows SwitchUserWarningFragment with the switch action type in its arguments; false
        // shows OneKeySwitchFragment.
        if (isPrivacyAgreed()) {
            showFragment(FragmentBuilder.builder(SwitchUserWarningFragment.class).putString(FRAGMENT_KEY_ACTION_TYPE, FRAGMENT_ACTION_TYPE_SWITCH).build());
        } else {
            showFragment(OneKeySwitchFragment.newInstance());
        }
    }


    @Override
    public int getLayoutId() {
        return ResourceUtil.getInstance().getResId("layout", "lg_mobile_activity");
    }

    @Override
    public void onBackPressed() {
        // CallbackUtil.handleBack gets the first chance, and only when it returns false does this
        // method finish or pop. An empty back stack means only the first fragment placed by
        // showFragment is present, so the activity finishes with RESULT_OK through ActivityUtils.
        if (!CallbackUtil.handleBack(this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                ActivityUtils.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }

        }

    }


    public void showFragment(Fragment toFragment) {
        // Forward navigation that never pops.
        showFragment(toFragment, false);
    }

    public void showFragment(Fragment toFragment, boolean popLast) {
        // The first fragment goes into the empty container without a back-stack entry, so back on
        // it finishes the activity rather than showing an empty container. Fragments are tagged
        // with their simple class name.
        if (getSupportFragmentManager().findFragmentById(ResourceUtil.getInstance().getResId("id", "fragment_container")) == null) {
            beginFragmentTransaction()
                    .replace(ResourceUtil.getInstance().getResId("id", "fragment_container"), toFragment, toFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else if (popLast && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popLast is back navigation: the page underneath is the one asked for, so it is
            // popped back into view instead of being stacked again.
            popFragment();
        } else {
            // Later fragments are pushed, so back reverses the replace and brings back the
            // previous page with the pop animations.
            beginFragmentTransaction()
                    .replace(ResourceUtil.getInstance().getResId("id", "fragment_container"), toFragment, toFragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Unlike showFragment, this keeps the from fragment attached but hidden and adds the to
     * fragment on top, so from keeps its view and state. Popping the entry, which is named by the
     * to fragment's simple class name, shows from again.
     */
    public void hideAndAddFragment(Fragment from, Fragment to) {
        String tag = to.getClass().getSimpleName();
        beginFragmentTransaction()
                .hide(from)
                .add(ResourceUtil.getInstance().getResId("id", "fragment_container"), to, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private FragmentTransaction beginFragmentTransaction() {
        FragmentTransaction fragmentTransaction;
        // The user feedback flow changes pages without animation. All other flows slide, and the
        // last two animations run when entries are popped.
        if (FLOW_USER_FEEDBACK == getIntent().getIntExtra(BUNDLE_FLOW_TYPE, MobileActivity.FLOW_LOGIN)) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
        } else {
            fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            ResourceUtil.getInstance().getResId("anim", "slide_in_right"),
                            ResourceUtil.getInstance().getResId("anim", "slide_out_left"),
                            ResourceUtil.getInstance().getResId("anim", "slide_in_left"),
                            ResourceUtil.getInstance().getResId("anim", "slide_out_right"));
        }
        return fragmentTransaction;
    }

    public void popFragment() {
        // Queues an asynchronous pop of the top entry; with an empty back stack it has no visible
        // effect.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * 结束流程
     */
    @Override
    public void finish() {
        // The keyboard is hidden after super.finish. getCurrentFocus can be null, and any
        // Throwable from that call chain is swallowed so closing never fails at this step.
        super.finish();
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable ignored) {

        }
        // The user feedback flow closes with no transition; other flows slide out to the right,
        // matching the pop exit animation.
        if (FLOW_USER_FEEDBACK == getIntent().getIntExtra(BUNDLE_FLOW_TYPE, MobileActivity.FLOW_LOGIN)) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(0, ResourceUtil.getInstance().getResId("anim", "slide_out_right"));
        }
    }
}
