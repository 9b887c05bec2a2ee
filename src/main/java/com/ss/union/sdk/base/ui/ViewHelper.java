/*
 * Wraps a single View with chainable helpers for text, click listener and underline, so calls can
 * be linked on one line. Text setters and underline only act when the wrapped view is a TextView,
 * while setOnClickListener applies to any view. Resource ids are resolved from the view's context
 * or by name through ResourceUtil.
 */
package com.ss.union.sdk.base.ui;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;

public class ViewHelper {

    private View view;

    public ViewHelper(View view) {
        this.view = view;
    }

    /**
     * Silently does nothing when the wrapped view is not a TextView.
     */
    public ViewHelper setText(String text) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewHelper setText(int resId) {
        return setText(view.getContext().getString(resId));
    }

    public ViewHelper setTextByResName(String resName) {
        // Resolves the string id by name, then goes through setText(int), which needs a valid id
        // or getString throws.
        return setText(ResourceUtil.getInstance().getId("string", resName));
    }

    public ViewHelper setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * setFlags replaces every existing paint flag with the underline flag, so anti-aliasing is
     * switched back on right after.
     */
    public ViewHelper underline() {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.getPaint().setAntiAlias(true);
        }
        return this;
    }

    /**
     * Unchecked cast: asking for a type the view is not throws ClassCastException at the caller's
     * assignment.
     */
    public <T extends View> T getView() {
        return (T) view;
    }
    
}
