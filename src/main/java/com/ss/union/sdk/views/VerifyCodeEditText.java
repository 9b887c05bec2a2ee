/*
 * Lays a row of CodeView cells over a hidden EditText, so a short verification code shows one
 * character per cell while the EditText keeps the real input, the length limit and the keyboard.
 * The constructors build nothing, so initStyle must be called once before anything else. Until it
 * runs, editText, linearLayout and mCodeViews stay null. Every text change flows from the
 * EditText's TextWatcher into initData, which redraws the cells, and onFinish fires once the text
 * reaches the configured length. Listeners are read when each event happens, so they can be set
 * before or after initStyle.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;

import java.lang.reflect.Field;

public class VerifyCodeEditText extends RelativeLayout {

    private OnTextFinishListener onTextFinishListener;
    private OnKeyboardWillShowListener onKeyboardWillShowListener;
    private OnInputCompleteListener onInputCompleteListener;
    private OnTextEditorStartListener onTextEditorStartListener;

    private Context context;
    private EditText editText;
    private LinearLayout linearLayout;

    //密码数量
    private int pwdlength = 4;
    /**
     * One cell per code position, created in initShowInput; null until then.
     */
    private CodeView[] mCodeViews;

    public void setOnTextEditorStartListener(OnTextEditorStartListener onTextEditorStartListener) {
        this.onTextEditorStartListener = onTextEditorStartListener;
    }

    // 系统重写创建View方法
    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void initStyle(VerifyCodeEditTextParams params) {
        /*输入长度*/
        pwdlength = params.codeLength;
        /*初始化输入框*/
        initEdit(params.bgColor, params.inputType);
        /*显示输入得小方框*/
        initShowInput(params);
    }

    private void initEdit(int bgcolor, final int inputType) {
        editText = new EditText(context);
        editText.setId(ResourceUtil.getInstance().getResourceId("id", "lg_input_verify_code_edit_text"));
        // Sets the EditText's private cursor-drawable field to the SDK's cursor drawable through
        // reflection; if the field is missing or inaccessible, the trace is printed and the
        // platform cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, ResourceUtil.getInstance().getResourceId("drawable", "lg_verify_code_cursor_bg"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        editText.setCursorVisible(false);//隐藏光标
        editText.setBackgroundColor(bgcolor);

        //去掉背后的文字
        editText.setTextSize(0);
        editText.setInputType(inputType);
        //设置最大输入长度
        InputFilter[] filters = {new InputFilter.LengthFilter(pwdlength)};
        // With this filter the text can never exceed pwdlength, so the equality check in
        // afterTextChanged marks the moment the code is complete.
        editText.setFilters(filters);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //文本还未发生变化时
                Editable edit = editText.getText();
                // Moving the selection to the end before each change keeps edits at the tail of
                // the text.
                Selection.setSelection(edit, edit.length());//光标移到末尾
                // Fires onStart when a change begins on empty text, for example the first digit
                // typed after a clear.
                if (edit.length() == 0 && onTextEditorStartListener != null){
                    onTextEditorStartListener.onStart();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文本发生变化时
            }

            @Override
            public void afterTextChanged(Editable s) {
                //文本已发生变化后
                initData(s);
                // Fires on every change that leaves the text at full length, for example the
                // fourth digit of a 4-digit code; the text is trimmed before delivery.
                if (s.length() == pwdlength) {
                    if (onTextFinishListener != null) {
                        onTextFinishListener.onFinish(s.toString().trim());
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed, and only when a listener is set; otherwise
                // false lets the editor's default handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (onInputCompleteListener != null) {
                        onInputCompleteListener.onInputComplete(v.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }

        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // -1 equals RelativeLayout.TRUE, so the field is pinned to the bottom while filling the
        // parent.
        params.addRule(ALIGN_PARENT_BOTTOM, -1);
        addView(editText, params);

        editText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editText.setCursorVisible(true);
                // Returning false lets the default long-press handling continue after the cursor
                // is shown.
                return false;
            }
        });
        //点击背后editext事件，通知键盘即将弹出并隐藏光标
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onKeyboardWillShowListener != null) {
                    onKeyboardWillShowListener.onKeyboardWillShow();
                }
                // A normal tap hides the cursor that a long press turned on.
                editText.setCursorVisible(false);
            }
        });
        //给editext设置焦点事件
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onKeyboardWillShowListener != null) {
                    if (!v.hasFocus() && hasFocus) {//没焦点到有焦点事件，通知键盘即将弹出
                        onKeyboardWillShowListener.onKeyboardWillShow();
                    }
                }
            }
        });
    }

    private void initShowInput(VerifyCodeEditTextParams params) {
        linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(params.bgColor);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-1, -1);

        linearLayout.setLayoutParams(params1);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Added after the EditText, so this row draws on top of it and the cells are what the user
        // sees.
        addView(linearLayout);

        //初始化子view
        mCodeViews = new CodeView[pwdlength];
        CodeView.Parameters borderParams = new CodeView.Parameters()
                .setCursorColor(params.cursorColor)
                .setFlickerCursor(params.isFlickerCursor)
                .setSelectedLineColor(params.selectedLineColor)
                .setUnSelectedLineColor(params.unSelectedLineColor)
                .setShowCursor(params.isShowCursor)
                .setTextSize(params.textSize)
                .setTextColor(params.textColor)
                .setInputType(params.inputType)
                .setErrorColor(params.errorColor);

        // Zero width with weight 1 splits the space left after the fixed spacers equally among the
        // cells.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, -1);
        viewParams.weight = 1f;
        viewParams.gravity = Gravity.CENTER;//居中

        // One params object is shared by every spacer; splitWidth is given in dp.
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(dip2px(context, params.splitWidth), -1);
        for (int i = 0; i < mCodeViews.length; i++) {
            mCodeViews[i] = new CodeView(context);
            mCodeViews[i].initCodeView(borderParams);
            linearLayout.addView(mCodeViews[i], viewParams);

            // Spacers go only between cells, so a 4-digit code gives 4 cells and 3 spacers.
            if (i < mCodeViews.length - 1) {
                View space = new View(context);
                space.setBackgroundColor(Color.TRANSPARENT);//透明背景
                linearLayout.addView(space, spaceParams);
            }
        }
        //初始化第一个选中状态
        initData(editText.getText());
    }

    //清空相关内容
    public void clearText() {
        // Setting empty text also runs the TextWatcher, which resets the cells through initData;
        // the loop then clears every cell and selects the first.
        editText.setText("");
        for (int i = 0; i < pwdlength; i++) {
            mCodeViews[i].deleteText();
            if (i == 0) {
                mCodeViews[i].setSelected();
            }
        }
    }

    public void setOnTextFinishListener(OnTextFinishListener onTextFinishListener) {
        this.onTextFinishListener = onTextFinishListener;
    }

    public void setOnKeyboardWillShowListener(OnKeyboardWillShowListener onKeyboardWillShowListener) {
        this.onKeyboardWillShowListener = onKeyboardWillShowListener;
    }

    public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        this.onInputCompleteListener = onInputCompleteListener;
    }

    public void removeOnInputCompleteListener() {
        onInputCompleteListener = null;
    }

    //更新选中框的输入内容
    public void initData(Editable s) {
        //每次更新小View里面的空值，选中状态还有内容
        if (s.length() > 0) {
            //光标位置
            int width = s.length();
            // Example with pwdlength 4 and text "12": cells 0 and 1 show '1' and '2', cell 2 is
            // selected and cell 3 is cleared. With full text no index equals the length, so no
            // cell is selected in this pass.
            for (int i = 0; i < pwdlength; i++) {
                //小于光标位置的赋值
                if (i < width) {
                    char temp = s.charAt(i);
                    mCodeViews[i].setText(String.valueOf(temp));
                } else if (i == width) {
                    //相等光标的初始化选中状态
                    mCodeViews[i].setSelected();
                } else {
                    //大余光标位置的置空
                    mCodeViews[i].deleteText();
                }
            }
        } else {
            //点击删除清空mCodeViews
            for (int i = 0; i < pwdlength; i++) {
                // Empty text clears all cells and puts the selection back on the first, the same
                // state as after clearText.
                mCodeViews[i].deleteText();
                if (i == 0) {
                    mCodeViews[i].setSelected();
                }
            }
        }
    }

    /**
     * 输入错误后，添加输入错误的蒙版.
     */
    public void setError() {
        // Before initStyle the array is null and nothing happens.
        if (this.mCodeViews != null) {
            for (CodeView mCodeView : mCodeViews) {
                mCodeView.setError();
                // Runs once per cell, each time placing the cursor from the current text length.
                showCursor();
            }
        }
    }

    /**
     * 输入错误后，显示光标.
     */
    private void showCursor() {
        int width = editText.getText().length();
        // The cursor goes on the next empty cell, or on the last cell when the code is full:
        // length 2 of 4 uses index 2, length 4 uses index 3.
        if (width >= pwdlength) {
            mCodeViews[pwdlength - 1].showCursor();
        } else {
            mCodeViews[width].showCursor();
        }
    }

    //点击完成键的回调接口
    public interface OnInputCompleteListener {
        void onInputComplete(String str);
    }

    //键盘即将弹出的回调接口
    public interface OnKeyboardWillShowListener {
        void onKeyboardWillShow();
    }

    //当输入完成后的回调接口
    public interface OnTextFinishListener {
        void onFinish(String str);
    }

    // 输入框开始填写回调
    public interface OnTextEditorStartListener {
        void onStart();
    }

    public String getVerifyCodeText() {
        // Returns an empty string before initStyle has created the field.
        return editText != null ? editText.getText().toString().trim() : "";
    }

    public void requestInputFocus() {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Casts the view's context to Activity, so the view must be inflated with an Activity
            // context.
            if (!KeyboardUtils.isSoftShowing((Activity) getContext())) {
                // Shows the keyboard 500 ms later, after focus has moved, and only if it is not
                // already showing.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeyboard(getContext());
                    }
                }, 500);
            }
        }
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    /**
     * Style settings that initStyle reads once, so changing them afterwards does not alter cells
     * already built. Each setter returns this, so calls can be chained.
     */
    public static class VerifyCodeEditTextParams {
        private boolean isShowCursor = true;//是否显示光标
        private boolean isFlickerCursor;
        private int cursorColor = Color.rgb(0x33, 0x77, 0xff);//光标颜色
        private int textSize = 17;//文字大小
        private int textColor = Color.rgb(0x14, 0x1f, 0x33);
        private int unSelectedLineColor = Color.rgb(0xED, 0xED, 0xF0);//未选中颜色
        private int selectedLineColor = Color.rgb(0x33, 0x77, 0xff);//选中颜色
        /**
         * Defaults to 0 dp, so the cells touch unless a gap is set.
         */
        private int splitWidth;//小格子间隔宽度
        /**
         * Sets both the number of cells and the maximum input length.
         */
        private int codeLength = 4;//输入长度
        private int bgColor = Color.TRANSPARENT;
        /**
         * Asks for a numeric keyboard with the password variation by default.
         */
        private int inputType = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD;
        private int errorColor = Color.rgb(0xFF, 0x5B, 0x4C);

        public VerifyCodeEditTextParams setShowCursor(boolean showCursor) {
            isShowCursor = showCursor;
            return this;
        }

        public VerifyCodeEditTextParams setFlickerCursor(boolean flickerCursor) {
            isFlickerCursor = flickerCursor;
            return this;
        }

        public VerifyCodeEditTextParams setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public VerifyCodeEditTextParams setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public VerifyCodeEditTextParams setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public VerifyCodeEditTextParams setUnSelectedLineColor(int unSelectedLineColor) {
            this.unSelectedLineColor = unSelectedLineColor;
            return this;
        }

        public VerifyCodeEditTextParams setSelectedLineColor(int selectedLineColor) {
            this.selectedLineColor = selectedLineColor;
            return this;
        }

        public VerifyCodeEditTextParams setSplitWidth(int splitWidth) {
            this.splitWidth = splitWidth;
            return this;
        }

        public VerifyCodeEditTextParams setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public VerifyCodeEditTextParams setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public VerifyCodeEditTextParams setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public VerifyCodeEditTextParams setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }
    }
}
