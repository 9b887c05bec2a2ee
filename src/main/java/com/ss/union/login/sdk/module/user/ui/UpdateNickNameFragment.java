/*
 * Shows a page where the player types a nickname or fetches a random one, then submits it. The
 * random button and the confirm button each report a click event and call NickNameApi, showing a
 * loading state that each success or error callback hides. A text watcher caps the input at 14
 * units as StringUtils counts them. It also keeps the confirm button's enabled state and text
 * colour in step with the text. A successful update shows a toast, closes the page and then
 * notifies the listener set through setListener.
 */
package com.ss.union.login.sdk.module.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.module.user.api.NickNameApi;
import com.ss.union.login.sdk.module.user.callback.UserActionCallback;
import com.ss.union.login.sdk.module.user.model.UserBase;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UpdateNickNameFragment extends BaseFragment {

    private UserActionCallback listener;
    public static String fromKey = "key_from";
    private String pageFrom;

    public static UpdateNickNameFragment newInstance(Bundle bundle) {
        UpdateNickNameFragment fragment = new UpdateNickNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private EditText nickNameInput;
    private ImageView randomButton;
    private TextView confirmButton;
    private TextView descriptionView;

    public void setListener(UserActionCallback listener) {
        this.listener = listener;
    }


    @Override
    protected int getLayoutId() {
        return ResourceUtil.getInstance().getLayoutId("lg_fragment_update_nick_name");
    }

    @Override
    protected void initViews() {
        descriptionView = (TextView) findViewByName("lg_nick_name_update_description_tv");
        nickNameInput = (EditText) findViewByName("lg_input_nick_et");
        randomButton = (ImageView) findViewByName("lg_nick_name_random_btn");
        confirmButton = (TextView) findViewByName("lg_nick_name_confirm");
    }

    @Override
    protected void initData() {
        if (getArguments() != null){
            // A missing key gives an empty string and missing arguments leave pageFrom null;
            // reportPageShow skips the event in both cases.
            pageFrom = getArguments().getString(fromKey, "");
        }
        boolean isVisitor = AppData.getInstance().isGuestLogin();
        descriptionView.setText(ResourceUtil.getInstance().getString(isVisitor ? "lg_nick_name_update_visitor_description" : "lg_nick_name_update_description"));
        // Only guests get their current nickname prefilled; other users are not prefilled here.
        if(isVisitor) {
            setNickNameText(AppData.getInstance().getUser().nick_name);
        }
        // The watcher fires only on changes, so without this call the button state would not match
        // a field that was never set.
        updateConfirmEnabled(nickNameInput.getText().toString());
        reportPageShow();
    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected void setListeners() {
        //点击随机按钮
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomNickName();
            }
        });

        //点击确认按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //需要判空toast提示
                confirmNickName();
            }
        });

        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int length = StringUtils.getCharLength(str);
                // Truncating calls setText from inside afterTextChanged, which re-enters this
                // watcher with the shortened text. That pass is within 14 and stops there, and the
                // cursor is placed at the cut point.
                if (length > 14) {
                    int len = StringUtils.getIndexForCharLength(str, 14);
                    CharSequence subSequence = str.subSequence(0, len);
                    nickNameInput.setText(subSequence);
                    Selection.setSelection((Editable) nickNameInput.getText(), len);
                }
                // This passes the text from before truncation, which is still non-empty, so the
                // enabled state comes out the same either way.
                updateConfirmEnabled(str);
            }
        });

    }

    private void updateConfirmEnabled(String s) {
        // Any non-empty text enables confirm, even text that validateNickName will later reject;
        // the real checks happen on click.
        confirmButton.setEnabled(s.length() > 0);
        tryLoadData();
    }

    /**
     * Only recolours the confirm button: black while enabled, white while disabled.
     */
    private void tryLoadData() {
        if (confirmButton.isEnabled()) {
            confirmButton.setTextColor(Color.parseColor("#000000"));
        } else {
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void handleMsg(Message msg) {
    }

    private String getInputText() {
        return nickNameInput.getText().toString();
    }

    //请求随机昵称逻辑
    private void randomNickName() {
        if (getActivity() == null) {
            DebugLog.error("UpdateNickNameFragment", "randomNickName activity is null...");
            return;
        }
        // Loading is shown before the request, and both callback branches hide it, including the
        // synchronous -204 error when the SDK is not initialised.
        showLoading();
        Map<String, String> noInfoMap = new HashMap<>();
        noInfoMap.put("nickname_click","random_click");
        EventReporter.reportEventMap("ohayoo_sdk_nickname", noInfoMap);
        new NickNameApi().requestRandomNickName(getActivity().getPackageName(), new LGSimpleHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                applyNickName(s);
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                DebugLog.error("UpdateNickNameFragment", "code : " + code + "--message = " + message);
                ToastManager.getInstance().show(message);
            }

            void applyNickName(String nickName) {
                // Logs whether this runs on the main looper before the field is touched.
                DebugLog.debug("UpdateNickNameFragment", "onSuccess is MainThread = " + (Looper.myLooper() == Looper.getMainLooper()));
                hideLoading();
                setNickNameText(nickName);
            }
        });
    }

    //确认修改昵称逻辑
    private void confirmNickName() {
        String nickName = getInputText();
        // validateNickName returns true when the name is rejected and has already shown a toast,
        // so the request is sent only when it returns false.
        if (!validateNickName(nickName)) {
            //检测更改用户信息条件，保证可以更改
            showLoading();
            Map<String, String> noInfoMap = new HashMap<>();
            noInfoMap.put("nickname_click","confirm_click");
            EventReporter.reportEventMap("ohayoo_sdk_nickname", noInfoMap);
            new NickNameApi().updateNickName(getActivity().getPackageName(), nickName, new LGSimpleHttpRequestCallback<UserBase>() {
                @Override
                public void onSuccess(UserBase userBase) {
                    applyUpdateResult(userBase);
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    DebugLog.error("UpdateNickNameFragment", "code : " + code + "--message = " + message);
                    ToastManager.getInstance().show(message);
                }

                void applyUpdateResult(UserBase user) {
                    hideLoading();
                    // The returned UserBase is not read; the page shows a success toast and
                    // closes, which also fires the listener.
                    ToastManager.getInstance().show(ResourceUtil.getInstance().getString("lg_update_success"));
                    closePage();
                }
            });
        }
    }

    /**
     * Checks run in the order empty, allowed characters, then length; the first failure shows its
     * toast and stops.
     */
    private boolean validateNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            ToastManager.getInstance().show(ResourceUtil.getInstance().getString("lg_nick_warning"));
            return true;
        }
        //特殊字符特殊处理
        if (!Pattern.matches("[a-zA-Z0-9\u4e00-\u9fa5]*", nickName)) {
            ToastManager.getInstance().show(ResourceUtil.getInstance().getString("lg_nick_name_combination_rule"));
            return true;
        }

        // Uses the same StringUtils length and the same limit of 14 as the text watcher.
        if (StringUtils.getCharLength(nickName) > 14) {
            ToastManager.getInstance().show(ResourceUtil.getInstance().getString("lg_nick_name_char_length_limit"));
            return true;
        }

        return false;
    }

    private void setNickNameText(String str) {
        try {
            // Callbacks can arrive after the page is gone or before initViews has bound the field,
            // so those cases are skipped, and exceptions are swallowed.
            if (getActivity() == null || getActivity().isFinishing() || nickNameInput == null) {
                return;
            }
            // setText also runs the text watcher, so a fetched name is cut to 14 units and the
            // confirm state is updated.
            nickNameInput.setText(str);
            Selection.setSelection((Editable) nickNameInput.getText(), nickNameInput.getText().length());
        } catch (Exception e) {
        }
    }

    @Override
    protected void closePage() {
        // The base page is closed before the listener's onComplete runs.
        super.closePage();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    private void reportPageShow(){
        if (TextUtils.isEmpty(pageFrom)){
            DebugLog.error("NickName", "pageFrom is null");
            return;
        }

        Map<String, String> noInfoMap = new HashMap<>();
        String entry = "nickname_bind";
        // Maps the strings that NickNameDialogHelper.toPageFrom produces to event values. For
        // example, switch_to_phone becomes nickname_switch, and any other non-empty value reports
        // nickname_bind.
        switch(pageFrom){
            case "nick_name_login":
                entry = "nickname_login";
                break;
            case "switch_to_phone":
                entry = "nickname_switch";
                break;
            case "visitor_bind":
                entry = "nickname_bind";
                break;
        }
        noInfoMap.put("nickname_show",entry);
        EventReporter.reportEventMap("ohayoo_sdk_nickname", noInfoMap);
    }
}
