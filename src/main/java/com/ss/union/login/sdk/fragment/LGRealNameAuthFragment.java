/*
 * Collects a person's name and ID card number, checks the card format as it is typed, and submits
 * a real-name verification. The request is a device request when no user is loaded and an account
 * request otherwise. The submit click and every RealNameApi reply pass through CallbackHelper into
 * handleMsg. A success goes through finishAuthSuccess and handleAuthResult, which may request
 * game-time info that handleAntiAddiInfo turns into an anti-addiction screen or an activity
 * finish. A close goes through finishWithResult and handleAuthFailure. The finished flag is shared
 * by all exit paths: onDestroy relaunches the real-name screen when it is still false.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.UserActionCallback;
import com.ss.union.login.sdk.module.user.nickname.NickNameDialogHelper;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.realname.BaseAntiAddiction;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.bean.AntiAddiConfig;
import com.ss.union.sdk.realname.bean.DeviceRealNameInfo;
import com.ss.union.sdk.realname.model.AccountRealNameRequest;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.DeviceRealNameRequest;
import com.ss.union.sdk.realname.model.RealNameResult;
import com.ss.union.sdk.realname.report.RealNameLogger;
import com.ss.union.sdk.realname.request.RealNameApi;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the CallbackUtil result listener, so the handler created in readArguments delivers
 * its messages to handleMsg on this instance.
 */
public class LGRealNameAuthFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    /**
     * Read from the show_back_btn argument with a default of false, and only used to show or hide
     * backButton3.
     */
    private boolean showBackButton;
    /**
     * Logged-in user, or null in login mode none. A null user selects device mode in isDeviceMode,
     * handleAuthFailure and handleAntiAddiInfo.
     */
    private User user;
    /**
     * Loaded in device mode by readArguments and replaced by saveDeviceRealNameInfo.
     * handleAntiAddiInfo dereferences it whenever user is null.
     */
    private DeviceRealNameInfo deviceInfo;
    LinearLayout contentLayout;
    ImageView closeButton;
    ImageView nameClearButton;
    ImageView cardClearButton;
    EditText nameEditText;
    LGFormattedEditText cardEditText;
    TextView cardErrorText;
    TextView nameErrorText;
    TextView nextButton;
    ProgressBar loadingBar;
    FrameLayout submitLayout;
    TextView messageText;
    ImageView backButton3;
    /**
     * Cached argument bundle, which may be null, so each read checks it first. It is also reused
     * by the back button to build a new instance and passed to startRealName in onDestroy.
     */
    private Bundle arguments;
    /**
     * When true, the result intent gets result_code, error_code and user extras and is set on the
     * activity with result code -1.
     */
    private boolean fromLogin;
    /**
     * Defaults to 100 when the bundle lacks the key, but stays 0 when there is no bundle at all.
     * It selects the message text, the show event, and which callback or anti-addiction screen
     * follows.
     */
    private int realNameType;
    /**
     * Carries both the submit click (what 3) and the API replies (what 10 and 11) to handleMsg.
     */
    private CallbackHelper handler;
    /**
     * Set to true before each intentional exit (close, submit, back, finishActivity) so that
     * onDestroy does not relaunch the screen.
     */
    private boolean finished;
    /**
     * Both flags start true so submit stays disabled until the watchers have seen a non-empty name
     * and a card that passed showInputError(2).
     */
    boolean nameEmpty = true;
    /**
     * Changed only by showInputError: status 1 sets it, status 2 clears it.
     */
    boolean cardInvalid = true;

    /**
     * True only for the five values 103 to 107. For example, 100 and 108 both return false.
     */
    public static boolean isAntiAddiType(int type) {
        return 105 == type || 106 == type || 107 == type || 104 == type || 103 == type;
    }

    /**
     * With null arguments no bundle is set, so readArguments keeps the field defaults, including
     * realNameType 0.
     */
    public static LGRealNameAuthFragment newInstance(Bundle arguments) {
        LGRealNameAuthFragment fragment = new LGRealNameAuthFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that the argument fields, the user or device info, and the handler
        // all exist before onViewCreated reads them.
        this.readArguments();
    }

    /**
     * A failure while reading the bundle or the preferences is only printed. The login-mode lookup
     * and handler creation still run afterwards.
     */
    private void readArguments() {
        try {
            this.arguments = this.getArguments();
            if (this.arguments != null) {
                this.fromLogin = this.arguments.getBoolean("from_login");
                this.realNameType = this.arguments.getInt("real_name_type", 100);
                this.showBackButton = this.arguments.getBoolean("show_back_btn", false);
            }

            // Preferences are fetched only when the inherited field is still null, so an existing
            // value is kept.
            if (this.spHelper == null) {
                this.spHelper = GameSdkManager.getInstance().getPreferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only one of deviceInfo and user is assigned here. The other stays null and marks the
        // mode for the rest of the class.
        if (AppData.getInstance().isLoginModeNone()) {
            this.deviceInfo = RealNameManager.getInstance().getRealNameInfo();
        } else {
            this.user = AppData.getInstance().getUser();
        }

        this.handler = new CallbackHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ResourceUtil at runtime, and every view
        // below is looked up inside this inflated root.
        View root = inflater.inflate(ResourceUtil.getInstance().getResId("layout", "lg_real_name_authentication"), container, false);
        this.contentLayout = (LinearLayout) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_rl_ll"));
        this.closeButton = (ImageView) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_rl_close"));
        this.nameClearButton = (ImageView) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_name_del_iv"));
        this.cardClearButton = (ImageView) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_card_del_iv"));
        this.nameEditText = (EditText) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_rl_name_et"));
        this.cardEditText = (LGFormattedEditText) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_rl_card_et"));
        this.cardErrorText = (TextView) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_card_error_tv"));
        this.nameErrorText = (TextView) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_name_error_tv"));
        this.nextButton = (TextView) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_rl_next"));
        this.loadingBar = (ProgressBar) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_rl_loading"));
        this.submitLayout = (FrameLayout) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_submit_fl"));
        this.messageText = (TextView) root.findViewById(ResourceUtil.getInstance().getResId("id", "real_name_msg_tv"));
        this.backButton3 = (ImageView) root.findViewById(ResourceUtil.getInstance().getResId("id", "lg_real_name_iv_back"));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting empty text fires the name or card watcher, which then hides the clear button and
        // recomputes the submit state.
        this.nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameEditText != null) {
                    nameEditText.setText("");
                }

            }
        });
        this.cardClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cardEditText != null) {
                    cardEditText.setText("");
                }
            }
        });
        // Run once before any typing. Because nameEmpty and cardInvalid start true, this leaves
        // submit disabled.
        this.updateSubmitState();
        // Focusing the card field clears the error look and sets cardInvalid to false. The submit
        // state is only recomputed on the next text change.
        this.cardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LGRealNameAuthFragment.this.showInputError(2, null);
                }

            }
        });
        this.cardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("RealNameAuthFragment", "afterTextChanged: ");
                // Validates the same getRealText value that handleMsg later submits, not the
                // displayed Editable.
                String cardString = cardEditText.getRealText();
                if (cardString != null) {
                    int cLen = cardString.length();
                    // Lengths 1 to 14, 16 and 17 leave the previous error state unchanged. Over 18
                    // shows the length error. Exactly 15 or 18 runs isValidIdCard: for example, 15
                    // digits clears the error, while 14 digits plus a letter at 15 shows the
                    // format error.
                    if (cLen > 0) {
                        if (cLen >= 15) {
                            if (cLen != 15 && cLen != 18) {
                                if (cLen > 18) {
                                    showInputError(1, "身份证长度不能超过18位！");
                                }
                            } else if (isValidIdCard(cardString)) {
                                showInputError(2, null);
                            } else {
                                showInputError(1, "填写格式不正确");
                            }
                        }

                        // Any non-empty card text shows the clear button.
                        if (cardClearButton != null) {
                            if (cardClearButton.getVisibility() == View.GONE) {
                                cardClearButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // Reached only when getRealText returns null. It clears the error look and
                    // hides the clear button.
                    showInputError(2, null);
                    if (cardClearButton != null) {
                        if (cardClearButton.getVisibility() == View.VISIBLE) {
                            cardClearButton.setVisibility(View.GONE);
                        }
                    }
                }

                // Recomputed after each card edit so the button reflects the flag that
                // showInputError may have just changed.
                LGRealNameAuthFragment.this.updateSubmitState();
            }
        });
        this.nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any length above zero counts as a filled name, including spaces only.
                if (editable != null && editable.length() > 0) {
                    if (nameClearButton != null) {
                        if (nameClearButton.getVisibility() == View.GONE) {
                            nameClearButton.setVisibility(View.VISIBLE);
                        }
                    }

                    nameEmpty = false;
                } else {
                    if (nameClearButton != null) {
                        if (nameClearButton.getVisibility() == View.VISIBLE) {
                            nameClearButton.setVisibility(View.GONE);
                        }
                    }

                    nameEmpty = true;
                }

                LGRealNameAuthFragment.this.updateSubmitState();
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finished is set before finishWithResult so that destroying the fragment during
                // the exit does not relaunch it. -1004 maps to the cancel text in getErrorMessage.
                finished = true;
                LGRealNameAuthFragment.this.finishWithResult(-1004);
                RealNameLogger.reportCloseClick(realNameType);
            }
        });
        this.submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The actual submit runs in handleMsg case 3 after the handler dispatches the
                // message. finished stays true from here, even if the request later fails.
                finished = true;
                handler.sendEmptyMessage(3);
            }
        });
        if (shouldShowCloseButton()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        updateMessageText();
        // The show event is reported only while logged in. Guests report one of two names
        // depending on whether the type is 108, and non-guests report a third name.
        if (AppData.getInstance().isLoggedIn()) {
            boolean isActiveLogin = 108 == this.realNameType;
            if (AppData.getInstance().isGuestLogin()) {
                RealNameLogger.reportRealNameShow(isActiveLogin ? "realname_window_login_zhudong" : "realname_window_login_beidong");
            } else {
                RealNameLogger.reportRealNameShow("realname_window_login_nontourist");
            }
        }

        this.backButton3.setVisibility(this.showBackButton ? View.VISIBLE : View.GONE);
        // Replaces this fragment with a new instance built from the same arguments. finished is
        // set first so that this instance's onDestroy does not start another activity.
        this.backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finished = true;
                LGRealNameAuthFragment fragment = LGRealNameAuthFragment.newInstance(getArguments());
                showFragment(fragment);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Type 102 uses the visitor text, 100 and 101 the after-login text, 103 and 104 their own
     * texts, 105 to 107 a shared teenager text, and 108 the outer text. Any other value, such as 0
     * with no arguments, keeps the layout's text.
     */
    private void updateMessageText() {
        if (this.realNameType == 102) {
            this.messageText.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_real_name_msg_visitor"));
        } else if (this.realNameType != 100 && this.realNameType != 101) {
            if (this.realNameType == 103) {
                this.messageText.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_real_name_msg_create_visitor_fail"));
            } else if (this.realNameType == 104) {
                this.messageText.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_real_name_msg_visitor_anti_addi"));
            } else if (this.realNameType != 105 && this.realNameType != 106 && this.realNameType != 107) {
                if (this.realNameType == 108) {
                    this.messageText.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_real_name_msg_outer"));
                }
            } else {
                this.messageText.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_real_name_msg_teenager_anti_add"));
            }
        } else {
            this.messageText.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_real_name_after_login"));
        }

    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
    }

    @Override
    protected void onThemeApplied() {
    }

    /**
     * Starts from the device or account skip flag, depending on the login mode. With arguments,
     * coming from the login real-name select page without key_real_name_show_close_btn forces
     * false; otherwise the argument or the skip flag gives true. For example, skip true on another
     * page gives true, but on that select page gives false. Without arguments, only the skip flag
     * decides.
     */
    private boolean shouldShowCloseButton() {
        boolean closeButtonVisible;
        if (AppData.getInstance().isLoginModeNone()) {
            closeButtonVisible = GameStatsStore.getInstance().isDeviceSkipRealName();
        } else {
            closeButtonVisible = GameStatsStore.getInstance().isAccountSkipRealName();
        }

        if (this.arguments != null) {
            if ("page_from_login_real_name_select".equals(this.arguments.getString("key_page_from", ""))
                    && !this.arguments.getBoolean("key_real_name_show_close_btn")) {
                closeButtonVisible = false;
            } else if (!this.arguments.getBoolean("key_real_name_show_close_btn") && !closeButtonVisible) {
                closeButtonVisible = false;
            } else {
                closeButtonVisible = true;
            }
        }

        return closeButtonVisible;
    }

    @Override
    protected void onPhoneSubmitted(String phone, int channel) {
    }

    /**
     * Does nothing, not even notifying RealNameManager, when detached from its activity. Outside a
     * login flow no result is set here and only handleAuthFailure runs.
     */
    private void finishWithResult(final int resultCode) {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            Map<String, String> params = new HashMap();
            params.put("realname_status", "unnamed");
            EventReporter.reportEventMap("ohayoo_sdk_realname", params);
            final Intent intent = new Intent();
            if (this.fromLogin) {
                if (this.arguments != null) {
                    intent.putExtra("result_code", this.arguments.getString("result_code", "login"));
                    intent.putExtra("error_code", this.arguments.getInt("error_code", 0));
                    intent.putExtra("user", (Parcelable) this.arguments.getParcelable("user"));
                }

                // Read back from the intent, so it is null when there were no arguments or no user
                // in them.
                User user = intent.getParcelableExtra("user");
                // While the nickname dialog is open the content is hidden. setResult and
                // handleAuthFailure are deferred to the dialog's onComplete, and the return skips
                // the immediate path below.
                if (NickNameDialogHelper.shouldShowNickNameDialog(user)) {
                    OperationDispatch.Launcher.showUpdateNickName(activity, NickNameDialogHelper.toPageFrom(this.arguments != null ? this.arguments.getString("result_code", "login") : ""), new UserActionCallback() {
                        @Override
                        public void onComplete() {
                            activity.setResult(-1, intent);
                            LGRealNameAuthFragment.this.handleAuthFailure(resultCode, activity, intent);
                        }
                    });
                    this.hideContent();
                    return;
                }

                activity.setResult(-1, intent);
            }

            this.handleAuthFailure(resultCode, activity, intent);
        }
    }

    /**
     * Always notifies RealNameManager first. Type 108 reports to the external callback once and
     * clears it. Type 103 overwrites error_code with 50000 and opens screen 205 without finishing.
     * Other types branch on device or account mode and may open an anti-addiction screen and
     * return instead of reaching finishActivity.
     */
    private void handleAuthFailure(int resultCode, FragmentActivity activity, Intent intent) {
        RealNameManager.getInstance().onAuthFail(resultCode, getErrorMessage(resultCode));
        if (this.realNameType == 108) {
            LGRealNameAuthCallback cb = RealNameManager.getInstance().getRealNameAuthCallback();
            if (cb != null) {
                cb.onFail(new LGException(resultCode, getErrorMessage(resultCode)));
            }

            // Clearing the callback keeps a later success or failure from reaching the same
            // listener again.
            RealNameManager.getInstance().setRealNameAuthCallback((LGRealNameAuthCallback) null);
            this.finishActivity(activity);
        } else if (this.realNameType == 103) {
            intent.putExtra("error_code", 50000);
            activity.setResult(-1, intent);
            MobileActivity.startAntiAddi(this.getActivity(), 205);
        } else {
            if (this.user == null) {
                LogUtil.log("RealNameAuthFragment", "realname fragment -> handleDeviceAntiAddi()");
                // In device mode, with the device show flag set, the manager handles
                // anti-addiction and the activity finishes. Otherwise types 105 and 107 show the
                // manager's window (107 passes hour22mode true) and return without finishing.
                if (GameStatsStore.getInstance().isDeviceShowRealName()) {
                    LogUtil.log("RealNameAuthFragment", "handleDeviceAntiAddi()");
                    RealNameManager.getInstance().handleDeviceAntiAddi(false, false);
                } else if (this.realNameType == 105 || this.realNameType == 107) {
                    boolean hour22mode = this.realNameType == 107;
                    RealNameManager.getInstance().getDataManager().showAntiAddictionWindow(this.getActivity(), hour22mode, false);
                    return;
                }
            } else {
                LogUtil.log("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
                // In account mode the show flag hands off to the manager and then finishes.
                // Otherwise types 104, 105, 107 and 106 each open an anti-addiction screen and
                // return; other types just finish.
                if (GameStatsStore.getInstance().isAccountShowRealName()) {
                    RealNameManager.getInstance().handleAccountAntiAddi();
                } else {
                    if (this.realNameType == 104) {
                        MobileActivity.startAntiAddi(this.getActivity(), 206);
                        return;
                    }
                    if (this.realNameType == 105) {
                        AntiAddiConfig config = RealNameManager.getInstance().getAntiAddictionConfig();
                        // 203 on a workday, 204 otherwise.
                        MobileActivity.startAntiAddi(this.getActivity(), config.isWorkday ? 203 : 204);
                        return;
                    }
                    if (this.realNameType == 107) {
                        MobileActivity.startAntiAddi(this.getActivity(), 202);
                        return;
                    }
                    if (this.realNameType == 106) {
                        MobileActivity.startAntiAddi(this.getActivity(), 201);
                        return;
                    }
                }
            }

            this.finishActivity(activity);
        }
    }

    /**
     * RealNameManager and the logger are told about the result before the activity check, so they
     * run even when the fragment is detached.
     */
    private void finishAuthSuccess(final boolean isIdentifyValidated, final boolean isAdult) {
        RealNameManager.getInstance().onAuthSuccess(isIdentifyValidated, isAdult);
        RealNameLogger.reportVerifyResult(true, this.realNameType, 0);
        if (isIdentifyValidated) {
            RealNameLogger.reportRealNameSuccess(isAdult ? "adult" : "minor");
        }

        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            final Intent intent = new Intent();
            if (this.fromLogin) {
                if (this.arguments != null) {
                    intent.putExtra("result_code", this.arguments.getString("result_code", "login"));
                    intent.putExtra("error_code", this.arguments.getInt("error_code", 0));
                    intent.putExtra("error_msg", this.arguments.getString("result_code", "成功"));
                }

                // The user's flags are updated before it is put into the intent, so the login
                // caller receives the verified state.
                if (this.user != null) {
                    this.user.is_identify_validated = isIdentifyValidated;
                    this.user.is_adult = isAdult;
                    intent.putExtra("user", this.user);
                }

                // Same deferral as in finishWithResult: setResult and handleAuthResult wait for
                // the nickname dialog's onComplete while the content is hidden.
                if (NickNameDialogHelper.shouldShowNickNameDialog(this.user)) {
                    OperationDispatch.Launcher.showUpdateNickName(activity, NickNameDialogHelper.toPageFrom(this.arguments != null ? this.arguments.getString("result_code", "login") : ""), new UserActionCallback() {
                        @Override
                        public void onComplete() {
                            activity.setResult(-1, intent);
                            LGRealNameAuthFragment.this.handleAuthResult(isIdentifyValidated, isAdult, activity);
                        }
                    });
                    this.hideContent();
                    return;
                }

                activity.setResult(-1, intent);
            }

            this.handleAuthResult(isIdentifyValidated, isAdult, activity);
        }
    }

    /**
     * A validated adult resets all anti-addiction state and finishes. Type 108 always ends through
     * the external callback. Any other case keeps the activity open, persists the user flags, and
     * requests game-time info, whose reply returns through handleMsg. For example, a validated
     * minor with type 100 updates the user and requests game time.
     */
    private void handleAuthResult(boolean isIdentifyValidated, boolean isAdult, FragmentActivity activity) {
        if (isIdentifyValidated && isAdult) {
            RealNameManager.getInstance().resetAll();
        }

        if (this.realNameType == 108) {
            LGRealNameAuthCallback cb = RealNameManager.getInstance().getRealNameAuthCallback();
            if (cb != null) {
                cb.onSuccess(isIdentifyValidated, isAdult);
            }

            RealNameManager.getInstance().setRealNameAuthCallback((LGRealNameAuthCallback) null);
            this.finishActivity(activity);
        } else if (isIdentifyValidated && isAdult) {
            this.finishActivity(activity);
        } else {
            if (this.user != null) {
                this.user.is_identify_validated = isIdentifyValidated;
                this.user.is_adult = isAdult;
                AppData.getInstance().updateUser(this.user, true);
                // For guest logins the result is also stored as device real-name info, which
                // device-mode checks can read.
                if (ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(this.user.login_type)) {
                    this.saveDeviceRealNameInfo(isIdentifyValidated, isAdult);
                }

                LogUtil.log("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
            }

            this.requestAntiAddictionInfo();
        }
    }

    // 15 digits, or 17 digits followed by a digit or X
    public static boolean isValidIdCard(String idcard) {
        // The pattern is compiled on every call. Upper-casing first lets a trailing lowercase x
        // match: 17 digits plus x returns true, and 16 digits returns false.
        Pattern p = Pattern.compile("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
        idcard = idcard.toUpperCase();
        Matcher m = p.matcher(idcard);
        return m.matches();
    }

    /**
     * Codes without a case, such as 41000 or 0, fall to the default server-error text.
     */
    public static String getErrorMessage(int ICode) {
        String msg = "";
        switch (ICode) {
            case -1004:
                msg = "取消实名认证";
                break;
            case 4:
                msg = "参数错误";
                break;
            case 10002:
                msg = "自动登录token不合法";
                break;
            case 40000:
                msg = "不能对游客帐号进行实名";
                break;
            case 40001:
                msg = "该帐号已经完成实名认证";
                break;
            case 40002:
                msg = "身份证号不合法";
                break;
            case 40003:
                msg = "实名认证失败";
                break;
            default:
                msg = "服务器出错,请稍后重试";
        }

        return msg;
    }

    /**
     * Success path for the game-time reply: the switch, server time, remaining time and workday
     * flag all come from the response.
     */
    private void applyAntiAddiInfo(AntiAddiInfo info) {
        this.handleAntiAddiInfo(info.isAntiEnable(), info.serverTime, info.remainingTime, info.isWorkday);
    }

    /**
     * Used when the game-time query fails: anti switch, countdown and workday flag come from the
     * local config, and only the server time comes from the failed request object.
     */
    private void applyDeviceAntiAddiInfo(AntiAddiInfo info) {
        AntiAddiConfig config = RealNameManager.getInstance().getAntiAddictionConfig();
        this.handleAntiAddiInfo(config.isAntiEnable(), info.serverTime, config.duration, config.isWorkday);
    }

    /**
     * When the switch is off, all state is reset and the activity finishes. When it is on and both
     * the countdown and the time until 22:00 are non-zero, the manager handles it and the activity
     * then finishes at the end. Otherwise a screen is chosen from the validation and adult flags.
     * Adults with a zero countdown finish. For example, countdown 0 with an hour left before 22:00
     * and an adult user finishes.
     */
    private void handleAntiAddiInfo(boolean antiEnable, long serverTimeSeconds, long countdownValue, boolean isWorkday) {
        if (!antiEnable) {
            LogUtil.log("RealNameAuthFragment", "handleAntiAddiInfo() antiEnable：" + antiEnable);
            RealNameManager.getInstance().resetAll();
            this.finishActivity(this.getActivity());
        } else {
            // The server time is multiplied by 1000; for example 1600000000 becomes 1600000000000
            // ms before computing time left until 22:00. 0 (no server time) uses the device
            // clock.
            long hour22mTime = BaseAntiAddiction.remainingMillisTill22Point(serverTimeSeconds == 0L ? System.currentTimeMillis() : serverTimeSeconds * 1000L);
            if (countdownValue != 0L && hour22mTime != 0L) {
                if (this.user == null) {
                    // Needs deviceInfo whenever user is null: it comes from readArguments or from
                    // saveDeviceRealNameInfo after a device submit.
                    RealNameManager.getInstance().handleDeviceAntiAddi(this.deviceInfo.realNameValid, this.deviceInfo.isAdult);
                } else {
                    RealNameManager.getInstance().handleAccountAntiAddi();
                }
            } else if (this.user == null) {
                // Past 22:00 the screen depends only on validation: 201 if validated, 202 if not.
                // The adult check is reached only before 22:00 with a zero countdown.
                if (hour22mTime == 0L) {
                    MobileActivity.startAntiAddi(this.getActivity(), this.deviceInfo.realNameValid ? 201 : 202);
                    return;
                }

                // For minors with time remaining, 203 or 204 is chosen by the isWorkday flag
                // passed in.
                if (!this.deviceInfo.isAdult) {
                    MobileActivity.startAntiAddi(this.getActivity(), isWorkday ? 203 : 204);
                    return;
                }
            } else {
                if (hour22mTime == 0L) {
                    MobileActivity.startAntiAddi(this.getActivity(), this.user.is_identify_validated ? 201 : 202);
                    return;
                }

                if (!this.user.is_adult) {
                    MobileActivity.startAntiAddi(this.getActivity(), isWorkday ? 203 : 204);
                    return;
                }
            }

            this.finishActivity(this.getActivity());
        }
    }

    /**
     * Skips finish for a null or already finishing activity but still sets finished, so onDestroy
     * treats the exit as intended either way.
     */
    private void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }

        this.finished = true;
    }

    /**
     * Builds a new object instead of editing the loaded one, fills the device id from AppLog,
     * persists it through RealNameManager, and leaves it in the field for handleAntiAddiInfo.
     */
    private void saveDeviceRealNameInfo(boolean isIdentifyValidated, boolean isAdult) {
        this.deviceInfo = new DeviceRealNameInfo();
        this.deviceInfo.did = AppLog.getDid();
        this.deviceInfo.realNameValid = isIdentifyValidated;
        this.deviceInfo.isAdult = isAdult;
        LogUtil.log("RealNameAuthFragment", "updateDeviceRealNameInfo() " + this.deviceInfo.toJson().toString());
        RealNameManager.getInstance().saveRealNameInfo(this.deviceInfo);
    }

    @Override
    protected ViewGroup getKeyboardContainer() {
        return this.contentLayout;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Needs non-empty displayed text in both fields and both flags false. Both views are toggled
     * together, and nothing changes if submitLayout was not found.
     */
    private void updateSubmitState() {
        if (!TextUtils.isEmpty(this.nameEditText.getText().toString()) && !TextUtils.isEmpty(this.cardEditText.getText().toString()) && !this.nameEmpty && !this.cardInvalid) {
            if (this.submitLayout != null) {
                this.submitLayout.setEnabled(true);
                this.nextButton.setEnabled(true);
            }
        } else if (this.submitLayout != null) {
            this.submitLayout.setEnabled(false);
            this.nextButton.setEnabled(false);
        }

    }

    // errorStatus 1 shows the error state, 2 clears it
    private void showInputError(int errorStatus, String errorTips) {
        if (this.cardEditText != null) {
            if (this.cardErrorText != null) {
                switch (errorStatus) {
                    case 1:
                        if (!StringUtils.isEmpty(errorTips)) {
                            this.cardErrorText.setVisibility(View.VISIBLE);
                            this.cardErrorText.setText(errorTips);
                        }

                        this.cardEditText.setBackgroundResource(ResourceUtil.getInstance().getResId("drawable", "lg_rl_input_error"));
                        this.cardInvalid = true;
                        break;
                    case 2:
                        if (this.cardErrorText.getVisibility() == View.VISIBLE) {
                            this.cardErrorText.setVisibility(View.GONE);
                        }

                        this.cardEditText.setBackgroundResource(ResourceUtil.getInstance().getResId("drawable", "selector_real_name_input"));
                        this.cardInvalid = false;
                }
            }

        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever field has focus. It
     * expects an attached activity, which handleMsg checks before calling.
     */
    public void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // 3: submit clicked, 10: request succeeded, 11: request failed
    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the fragment detaches are dropped, including late API
        // replies.
        if (this.getActivity() != null) {
            switch (msg.what) {
                case 3:
                    this.loadingBar.setVisibility(View.VISIBLE);
                    this.nextButton.setVisibility(View.GONE);
                    this.hideKeyboard(this.getActivity());
                    String name = this.nameEditText.getText().toString();
                    String cardId = this.cardEditText.getRealText();
                    // Mode is decided by the user field: no user sends the signed device request,
                    // otherwise the account request with the user's id and token.
                    if (this.isDeviceMode()) {
                        this.submitDeviceRealName(cardId, name);
                    } else {
                        this.submitAccountRealName(cardId, name);
                    }

                    Map<String, String> params = new HashMap();
                    params.put("realname_click", "realname_submit");
                    EventReporter.reportEventMap("ohayoo_sdk_realname", params);
                    break;
                case 10:
                    // A verification reply is checked first as a RealNameResult, then by its
                    // concrete request type to decide whether device info or the user is updated.
                    // Only an object that is not a RealNameResult reaches the AntiAddiInfo branch.
                    if (msg.obj instanceof RealNameResult) {
                        this.loadingBar.setVisibility(View.GONE);
                        this.nextButton.setVisibility(View.VISIBLE);
                        RealNameResult result = (RealNameResult) msg.obj;
                        if (msg.obj instanceof DeviceRealNameRequest) {
                            this.saveDeviceRealNameInfo(result.hasIdentifyValidated, result.isAdult);
                        } else if (msg.obj instanceof AccountRealNameRequest) {
                            this.user.is_identify_validated = result.hasIdentifyValidated;
                            this.user.is_adult = result.isAdult;
                            AppData.getInstance().updateUser(this.user, true);
                        }

                        this.finishAuthSuccess(result.hasIdentifyValidated, result.isAdult);
                    } else if (msg.obj instanceof AntiAddiInfo) {
                        this.applyAntiAddiInfo((AntiAddiInfo) msg.obj);
                    }
                    break;
                case 11:
                    // Failed verifications go to handleSubmitFail. A failed game-time query falls
                    // back to local config through applyDeviceAntiAddiInfo.
                    if ((msg.obj instanceof DeviceRealNameRequest) || (msg.obj instanceof AccountRealNameRequest)) {
                        RealNameResult realNameResult = (RealNameResult) msg.obj;
                        this.handleSubmitFail(realNameResult.errorCode, realNameResult.errorMsg);
                    } else if (msg.obj instanceof AntiAddiInfo) {
                        this.applyDeviceAntiAddiInfo((AntiAddiInfo) msg.obj);
                    }
            }

        }
    }

    /**
     * Device mode also applies in account login mode when AppData returned no user.
     */
    private boolean isDeviceMode() {
        return this.user == null;
    }

    /**
     * Restores the button and shows the error view. Without network it first sets the network tip,
     * which codes 40002, 40003 and 41000 then overwrite with the server message. Code 40001 leaves
     * through finishWithResult. Other codes keep whatever text the view already had.
     */
    private void handleSubmitFail(int errorCode, String errorMessage) {
        RealNameLogger.reportVerifyResult(false, this.realNameType, errorCode);
        RealNameLogger.reportRealNameFail(errorCode + "");
        this.loadingBar.setVisibility(View.GONE);
        this.cardErrorText.setVisibility(View.VISIBLE);
        this.nextButton.setVisibility(View.VISIBLE);
        if (!NetworkUtils2.isNetworkAvailable(this.getActivity())) {
            this.cardErrorText.setText(ResourceUtil.getInstance().getString("game_sdk_network_error_tips"));
        }

        if (errorCode == 40001) {
            this.finishWithResult(errorCode);
        } else if (errorCode == 40002 || errorCode == 40003 || errorCode == 41000) {
            this.cardErrorText.setText(errorMessage);
        }

        Log.d("RealNameAuthFragment", "submit fail: error_code =" + errorCode);
    }

    /**
     * The reply comes back to handleMsg through handler as what 10 or 11, carrying this request
     * object.
     */
    private void submitAccountRealName(String idCard, String name) {
        LogUtil.log("RealNameAuthFragment", "accountRealNameAuth()");
        AccountRealNameRequest realNameRequest = new AccountRealNameRequest();
        realNameRequest.userId = this.user.open_id;
        realNameRequest.token = this.user.token;
        realNameRequest.identifyName = name;
        realNameRequest.identifyCode = idCard;
        RealNameApi requestor = new RealNameApi(this.getActivity());
        requestor.requestVerify(this.handler, realNameRequest);
    }

    /**
     * Sends only the name and card number, with no user id or token, through the signed verify
     * call.
     */
    private void submitDeviceRealName(String idCard, String name) {
        LogUtil.log("RealNameAuthFragment", "deviceRealNameAuth()");
        DeviceRealNameRequest realNameRequest = new DeviceRealNameRequest();
        realNameRequest.identifyName = name;
        realNameRequest.identifyCode = idCard;
        RealNameApi requestor = new RealNameApi(this.getActivity());
        requestor.requestSignedVerify(this.handler, realNameRequest);
    }

    /**
     * Reads the user again from AppData instead of the field. Only a user marked as logged in gets
     * an account query; otherwise the query is by device.
     */
    protected void requestAntiAddictionInfo() {
        LogUtil.log("RealNameAuthFragment", "getAntiAddictionInfo()");
        AntiAddiInfo request = new AntiAddiInfo();
        User user = AppData.getInstance().getUser();
        if (user != null && user.mIsLogin) {
            request.token = user.token;
            request.userId = user.open_id;
            request.queryType = AntiAddiInfo.QueryType.ACCOUNT;
        } else {
            request.queryType = AntiAddiInfo.QueryType.DEVICE;
        }

        RealNameApi requestor = new RealNameApi(this.getActivity());
        requestor.requestGameTime(this.handler, request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!this.finished && this.getActivity() != null) {
            try {
                // An unfinished destroy, such as the system removing the screen, restarts the
                // real-name flow through the application context with the current state and
                // close-button choice. Any exception from the restart is swallowed.
                MobileActivity.startRealName(this.getActivity().getApplication(), 17, this.user, this.fromLogin, this.arguments, this.shouldShowCloseButton(), this.realNameType);
            } catch (Exception ignored) {
            }
        }

        // Reset so that a reused instance starts unfinished again.
        this.finished = false;
    }
}
