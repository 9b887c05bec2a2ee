/*
 * Builds one cell of a verification-code input: a 60dp box holding a centered TextView and a thin
 * cursor View to its right, styled from a Parameters object. initCodeView() must run first; it
 * rebuilds the children and leaves the cell reset. The box background switches among the gray
 * (reset), yellow (selected or filled) and error drawables, and the cursor is shown only while
 * selected or after showCursor(), optionally blinking through one ValueAnimator. setSelected(),
 * setText() and reset() set background, text and cursor together, while setError() leaves the text
 * as it is.
 */
package com.ss.union.sdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;

/**
 * @Des CodeView 单个验证码输入格
 */
public class CodeView extends RelativeLayout {

    /**
     * Created in the constructor and only started or cancelled through setCursorFlicker().
     */
    private ValueAnimator animator;

    /**
     * Chainable style options: each setter returns this, and initCodeView() and the cursor methods
     * read the values.
     */
    public static class Parameters {

        /**
         * When false, setSelected() and showCursor() leave the cursor hidden.
         */
        private boolean isShowCursor = true;

        private boolean isFlickerCursor;

        @ColorInt
        private int cursorColor = Color.rgb(0x33, 0x77, 0xff);

        private int textSize = 17;

        /**
         * Zero alpha, so digits are invisible unless setTextColor() gives a visible color.
         */
        @ColorInt
        private int textColor = Color.argb(0x00, 0x00, 0x00, 0x00);

        @ColorInt
        private int unSelectedLineColor = Color.rgb(0xED, 0xED, 0xF0);

        @ColorInt
        private int selectedLineColor = Color.rgb(0x33, 0x77, 0xff);

        @ColorInt
        private int errorColor = Color.rgb(0xFF, 0x5B, 0x4C);

        /**
         * Numeric password input unless changed; applied to the TextView in initCodeView().
         */
        private int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

        public Parameters setShowCursor(boolean showCursor) {
            isShowCursor = showCursor;
            return this;
        }

        public Parameters setFlickerCursor(boolean flickerCursor) {
            isFlickerCursor = flickerCursor;
            return this;
        }

        public Parameters setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public Parameters setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Parameters setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Parameters setUnSelectedLineColor(int unSelectedLineColor) {
            this.unSelectedLineColor = unSelectedLineColor;
            return this;
        }

        public Parameters setSelectedLineColor(int selectedLineColor) {
            this.selectedLineColor = selectedLineColor;
            return this;
        }

        public Parameters setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Parameters setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }
    }

    private Parameters mParameters;
    private View mCustomCursor;
    private TextView mTextView;

    private RelativeLayout relativeLayout;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCursorAnimator();
    }

    private void initCursorAnimator() {
        // The listener reads the animated fraction, not this value: with REVERSE and a linear
        // interpolator it rises and falls over each 600 ms pass. For example, 150 ms into a
        // forward pass the fraction is 0.25 and the cursor is cleared; at 450 ms it is 0.75 and
        // painted.
        animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(600);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curProgress = animation.getAnimatedFraction();
                if (curProgress < 0.5) {
                    // Color 0 is fully transparent; the animator is only started on paths that
                    // checked mCustomCursor, so it is set here.
                    mCustomCursor.setBackgroundColor(0);
                } else {

                    mCustomCursor.setBackgroundColor(mParameters.cursorColor);
                }
            }
        });
    }

    public void initCodeView(final Parameters parameters) {
        // A null argument leaves the current views and parameters untouched.
        if (parameters == null) {
            return;
        }
        // Clearing first lets initCodeView() run again to restyle the cell without stacking
        // duplicate children.
        removeAllViews();
        mParameters = parameters;

        relativeLayout = new RelativeLayout(getContext());
        // Fixed 60dp square box inside this layout.
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                dp2px(60f), dp2px(60f));

        relativeLayout.setLayoutParams(ll);
        relativeLayout.setBackgroundResource(ResourceUtil.getInstance().getResourceId("drawable", "lg_code_view_gray"));
        addView(relativeLayout);


        mTextView = new TextView(getContext());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, the value verb rules such as CENTER_HORIZONTAL expect.
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        mTextView.setTextColor(parameters.textColor);
        // setTextSize(float) uses sp units, so the default 17 means 17sp.
        mTextView.setTextSize(parameters.textSize);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The id is looked up by name so the cursor below can be placed RIGHT_OF this TextView.
        mTextView.setId(ResourceUtil.getInstance().getResourceId("id", "lg_cv_text_id"));

        mTextView.setInputType(parameters.inputType);
        relativeLayout.addView(mTextView, textParams);

        mCustomCursor = new View(getContext());
        // 1.5dp wide and full height, less 12dp top and bottom margins.
        LayoutParams cursorParams = new LayoutParams(dp2px(1.5f), LayoutParams.MATCH_PARENT);
        cursorParams.addRule(RelativeLayout.RIGHT_OF, ResourceUtil.getInstance().getResourceId("id", "lg_cv_text_id"));
        cursorParams.bottomMargin = dp2px(12.0f);
        cursorParams.topMargin = dp2px(12.0f);

        mCustomCursor.setBackgroundColor(parameters.cursorColor);

        relativeLayout.addView(mCustomCursor, cursorParams);

        // Leaves the new cell gray, empty and with the cursor hidden.
        reset();
    }

    /**
     * Reads mParameters without a null check, so initCodeView() with non-null parameters must come
     * first. Clears the text, turns the box yellow and shows the cursor if allowed.
     */
    public void setSelected() {
        if (mParameters.isShowCursor && mCustomCursor != null) {
            mCustomCursor.setVisibility(VISIBLE);
            setCursorFlicker(mParameters.isFlickerCursor);
        }
        if (mTextView != null) {
            mTextView.setText("");
        }
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtil.getInstance().getResourceId("drawable", "lg_code_view_yellow"));
        }
    }

    /**
     * Error background with the cursor hidden and its blink stopped; the entered text stays.
     */
    public void setError() {
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtil.getInstance().getResourceId("drawable", "lg_code_view_error"));
        }

        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Like setSelected() but keeps the current text and background; also needs initCodeView()
     * first.
     */
    public void showCursor() {
        if (mParameters.isShowCursor && mCustomCursor != null) {
            mCustomCursor.setVisibility(VISIBLE);
            setCursorFlicker(mParameters.isFlickerCursor);
        }
    }


    /**
     * Returns an empty string before initCodeView() has run.
     */
    public String getText() {
        return mTextView != null ? mTextView.getText().toString() : "";
    }


    /**
     * Marks a filled cell: yellow box, cursor hidden.
     */
    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtil.getInstance().getResourceId("drawable", "lg_code_view_yellow"));
        }
        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Deleting clears the cell fully, the same as reset().
     */
    public void deleteText() {
        reset();
    }

    public void reset() {
        if (mTextView != null) {
            mTextView.setText("");
        }
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtil.getInstance().getResourceId("drawable", "lg_code_view_gray"));
        }
        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Rounds to the nearest pixel: 60dp at density 2.75 gives 60 * 2.75 + 0.5 = 165.5, cast to
     * 165.
     */
    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Stopping the blink does not restore cursorColor; the cursor keeps the color of the last
     * update.
     */
    private void setCursorFlicker(boolean isFlicker) {
        if (isFlicker) {
            animator.start();
        } else {
            animator.cancel();
        }
    }

}
