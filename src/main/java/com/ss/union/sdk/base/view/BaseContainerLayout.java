/*
 * A ScrollView that inflates a shared base layout into itself when built, then lets callers
 * inflate a named content layout into the "lg_content_container" view inside it. Every constructor
 * chains to the three-argument one, so initView always runs before setContentLayout can look up
 * that container.
 */
package com.ss.union.sdk.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ss.union.gamecommon.util.ResourceUtil;

public class BaseContainerLayout extends ScrollView {

    public BaseContainerLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getInstance().getResId("layout",
                "lg_tt_ss_base_container"), this, true);
    }

    public void setContentLayout(String resName){
        int resId = ResourceUtil.getInstance().getResId("layout", resName);
        ViewGroup vContentContainer = (ViewGroup) findViewById(ResourceUtil.getInstance().getResId("id",
                "lg_content_container"));
        // The two-argument inflate attaches the new views to the container, so calling this again
        // adds the second layout after the first instead of replacing it.
        LayoutInflater.from(getContext()).inflate(resId, vContentContainer);
    }
}
