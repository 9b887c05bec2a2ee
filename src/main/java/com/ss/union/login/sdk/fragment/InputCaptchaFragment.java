/*
 * Shows a dialog with a captcha image decoded from Base64 text, lets the user type the answer, and
 * passes it back through a CaptchaCallback. newInstance puts the image data and scenario into the
 * arguments, and onCreate reads them back into fields. onCreateDialog inflates the layout, looks
 * up the views and draws the image; onStart then wires the OK and cancel buttons. A caller can
 * push a fresh image with showCaptcha, for example after onRefresh. The callback is kept only in a
 * field and is not part of the arguments.
 */
package com.ss.union.login.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;

/**
 * 输入图形验证码
 */
public class InputCaptchaFragment extends DialogFragment {


    /**
     * These view fields stay null until onCreateDialog runs, so showCaptchaImage checks
     * captchaImage before drawing.
     */
    private ImageView captchaImage;
    private View refreshButton;
    private EditText captchaEdit;
    private View okButton;
    private View cancelButton;

    /**
     * Holds the newest image data and scenario; each showCaptchaImage call replaces them, and
     * scenario is sent back on submit.
     */
    private String captchaData;
    private CaptchaCallback callback;
    private int scenario;


    public static InputCaptchaFragment newInstance(String captchaData, int scenario, CaptchaCallback callback) {

        Bundle args = new Bundle();

        InputCaptchaFragment fragment = new InputCaptchaFragment();
        args.putString("captcha_data", captchaData);
        args.putInt("captcha_scenario", scenario);
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The code relies on the fragment being built by newInstance; without arguments,
        // getArguments returns null and these reads throw.
        captchaData = arguments.getString("captcha_data");
        scenario = arguments.getInt("captcha_scenario");
    }

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps the current scenario and only swaps the image.
     */
    public void showCaptcha(String captchaData, String teleMask) {
        showCaptchaImage(captchaData, teleMask, scenario);
    }


    public void showCaptchaImage(String captchaData, String teleMask, int scenario) {

        // The fields are stored before the view check, so a call made before the dialog exists
        // still takes effect when onCreateDialog draws from them.
        this.scenario = scenario;
        this.captchaData = captchaData;


        if (captchaImage != null) {

            ViewGroup.LayoutParams layoutParams = captchaImage.getLayoutParams();

            try {
                //base64解码
                byte[] decode = Base64.decode(this.captchaData, Base64.NO_PADDING);
                //位图工厂类，将字节数组转换成位图
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                captchaImage.setImageBitmap(bitmap);
                // The height is scaled from the width dimension, with integer division truncating.
                // For example, a 300 px width and a 120x40 bitmap give 300*40/120 = 100 px.
                if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    layoutParams.width = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "capture_image_width"));
                    layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
                } else {
                    // A zero height collapses the image area when the bitmap has no size.
                    layoutParams.height = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // decodeByteArray returns null for data it cannot decode, so bitmap.getWidth
                // throws and lands here, which also hides the image.
                layoutParams.height = 0;
            }
        }
    }


    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(ResourceUtil.getInstance().getResId("layout", "lg_input_captcha_dialog"), null);
        captchaImage = view.findViewById(ResourceUtil.getInstance().getResId("id", "captcha"));
        refreshButton = view.findViewById(ResourceUtil.getInstance().getResId("id", "change_btn"));
        captchaEdit = view.findViewById(ResourceUtil.getInstance().getResId("id", "captcha_edit"));
        okButton = view.findViewById(ResourceUtil.getInstance().getResId("id", "ok"));
        okButton.setSelected(true);
        cancelButton = view.findViewById(ResourceUtil.getInstance().getResId("id", "cancel"));
        // Draws the image from the data that onCreate read.
        showCaptchaImage(captchaData, "", scenario);

        // Refresh only notifies the callback; the new image has to come back through showCaptcha.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });


        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views exist by onStart, and each onStart sets fresh listeners that replace the
        // earlier ones.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputCaptchaFragment.this.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a callback is set, this listener never dismisses the dialog; it only
                // validates the input and submits.
                if (InputCaptchaFragment.this.callback != null) {
                    // TextUtils.isEmpty is false for whitespace, so an answer of only spaces is
                    // still submitted.
                    if (TextUtils.isEmpty(captchaEdit.getText().toString())) {
                        ToastUtil.showToastById(v.getContext(), ResourceUtil.getInstance().getResId("string", "error_captcha_empty"));
                    } else {
                        InputCaptchaFragment.this.callback.onSubmit(captchaEdit.getText().toString(), scenario);
                    }
                } else {
                    InputCaptchaFragment.this.dismiss();
                }
            }
        });
    }

    public interface CaptchaCallback {

        void onSubmit(String captchaText, int scenario);

        void onRefresh();
    }
}
