/*
 * Base screen for the SDK's fragment activities. onCreate builds the window and layout, and
 * initViews then looks up the title bar, night overlay and swipe container by resource name.
 * onResume re-reads the night flag from AppData, and applyTheme restyles the views only when that
 * flag has changed. Subclasses change behaviour through the overridable getters and the swipe
 * hooks. Any view field stays null when the layout lacks the matching id, so each use checks for
 * null.
 */
package com.ss.union.sdk.article.base.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StyleUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout;

public class BaseActivity extends FragmentActivity {
    
    public static final int BACK_ANIMATION_DEFAULT = 0;
    
    public static final int BACK_ANIMATION_ACTIVITY = 0;
    
    public static final int BACK_ANIMATION_VIEW = 1;
    
    /**
     * Filled from getWindowType at the start of onCreate, before the window style is applied.
     */
    protected int windowType;
    
    /**
     * 标题的样式
     */
    protected int titleStyle;
    
    /**
     * 顶部的标题头
     */
    protected View titleBar;
    
    /**
     * 左侧的返回按钮
     */
    protected TextView backButton;
    
    /**
     * 右侧的操作按钮
     */
    protected TextView rightText;
    
    /**
     * 顶部标题
     */
    protected TextView titleView;
    
    /**
     * 右侧显示的进度条图标
     */
    protected ProgressBar rightProgress;
    
    /**
     * 夜间状态下显示的Mask。
     */
    protected View nightModeOverlay;
    
    /**
     * 当前是否为夜间状态
     */
    protected boolean nightMode = false;
    
    /**
     * 最外层的View
     */
    protected View rootView;
    
    /**
     * 支持侧滑返回的容器
     */
    protected SwipeOverlayFrameLayout swipeOverlay;
    
    /**
     * 用于获取当前配置的一些基础信息
     */
    protected AppData themeConfig;
    
    /**
     * initViews keeps only 1 and 2. Any other value, including this default 0, becomes 0, which
     * selects the full recolouring branch of applyTheme.
     */
    protected int getTitleStyle() {
        return 0;
    }
    
    protected int getWindowType() {
        return 0;
    }
    
    /**
     * Resolved by name at runtime. The layout should contain root_view, lg_title_bar,
     * night_mode_overlay and swipe_overlay, and any id it lacks leaves the matching field null.
     */
    protected int getLayoutId() {
        return ResourceUtil.getInstance().getIdentifier("layout", "lg_fragment_activity");
    }
    
    /**
     * Returns a colour resource id, not a colour value, because applyTheme passes it to
     * setBackgroundResource.
     */
    protected int getDefaultBgColor() {
        return ResourceUtil.getInstance().getIdentifier("color", "default_window_bg");
    }
    
    protected int getNightBgColor() {
        return ResourceUtil.getInstance().getIdentifier("color", "default_window_bg_night");
    }
    
    /**
     * Writes into the title bar's own TextView. Before initViews finds that view, or when the
     * layout has no title view, the call does nothing.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null)
            titleView.setText(title);
    }
    
    private boolean skipNightCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable while building the screen finishes the activity instead of crashing it. In
        // that case themeConfig and the views may stay null.
        try {
            windowType = getWindowType();
            StyleUtil.applyWindowStyle(this);
            super.onCreate(savedInstanceState);
            setContentView(getLayoutId());
            themeConfig = AppData.getInstance();
            initViews();
        } catch (Throwable t) {
            finish();
        }
    }
    
    protected void initViews() {
        titleStyle = getTitleStyle();
        // Normalises the style so applyTheme sees only 0, 1 or 2; for example, 5 becomes 0.
        if (titleStyle != 1 && titleStyle != 2) {
            titleStyle = 0;
        }
        rootView = findViewById(ResourceUtil.getInstance().getIdentifier("id", "root_view"));
        titleBar = findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_title_bar"));
        nightModeOverlay = findViewById(ResourceUtil.getInstance().getIdentifier("id", "night_mode_overlay"));
        // The four title controls are searched only inside the title bar, so without a title bar
        // they all stay null.
        if (titleBar != null) {
            backButton = (TextView) titleBar.findViewById(ResourceUtil.getInstance().getIdentifier("id", "back"));
            rightText = (TextView) titleBar.findViewById(ResourceUtil.getInstance().getIdentifier("id", "right_text"));
            titleView = (TextView) titleBar.findViewById(ResourceUtil.getInstance().getIdentifier("id", "title"));
            rightProgress = (ProgressBar) titleBar.findViewById(ResourceUtil.getInstance().getIdentifier("id", "right_progress"));
        }
        
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }
        View swipeLayout = findViewById(ResourceUtil.getInstance().getIdentifier("id", "swipe_overlay"));
        // The swipe view is used only if it really is a SwipeOverlayFrameLayout; a plain view with
        // that id is ignored.
        if (swipeLayout instanceof SwipeOverlayFrameLayout) {
            swipeOverlay = (SwipeOverlayFrameLayout)swipeLayout;
        }
        // isSwipeBackAllowed chooses the direction: true makes a left swipe go back, and false
        // makes a right swipe go back. Returning true tells the layout the swipe was handled. Each
        // callback checks isSwipeBackEnabled again, so an override whose answer changes later
        // takes effect without resetting the listener.
        if (isSwipeBackEnabled() && swipeOverlay != null) {
            swipeOverlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
                
                @Override
                public boolean onSwipeRight() {
                    if (isSwipeBackEnabled() && !isSwipeBackAllowed()) {
                        BaseActivity.this.onBackPressed();
                        return true;
                    }
                    return false;
                }
                
                @Override
                public boolean onSwipeLeft() {
                    if (isSwipeBackEnabled() && isSwipeBackAllowed()) {
                        BaseActivity.this.onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        
    }

    /**
     * 侧滑回退是否允许
     * @return Boolean
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }
    
    /**
     * 决定哪个方向的侧滑触发回退
     * @return Boolean
     */
    protected boolean isSwipeBackAllowed() {
        return true;
    }
    
    /**
     * 返回按钮的处理逻辑
     */
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            updateNightMode();
        } catch (Throwable t) {
            finish();
        }

    }
    
    /**
     * nightMode starts false, so applyTheme runs only when the AppData flag differs from the last
     * applied state. On a first resume with the flag false, nothing is restyled and the layout
     * keeps its own look.
     */
    protected void updateNightMode() {
        boolean nightModeEnabled = themeConfig.isDialogEnabled();
        if (nightMode != nightModeEnabled) {
            nightMode = nightModeEnabled;
            applyTheme();
        }
    }
    
    /**
     * 切换日夜间模式
     */
    protected void applyTheme() {
        // Style 1 leaves the views untouched. Style 2 only shows or hides the overlay mask. Style
        // 0 swaps backgrounds, colours and drawables for the day or night set.
        if (titleStyle != 1) {
            if (titleStyle == 2) {
                if (nightModeOverlay != null) {
                    if (nightMode) {
                        nightModeOverlay.setVisibility(View.VISIBLE);
                    } else {
                        nightModeOverlay.setVisibility(View.GONE);
                    }
                }
                return;
            }
            Resources res = getResources();
            boolean isNight = nightMode;
            int bgColor = isNight ? getNightBgColor() : getDefaultBgColor();
            int titleBarBg = isNight ? ResourceUtil.getInstance().getIdentifier("drawable", "bg_titlebar_night") : ResourceUtil.getInstance().getIdentifier("drawable", "bg_titlebar");
            int titleTextColorResId = isNight ? ResourceUtil.getInstance().getIdentifier("color", "title_text_color_night") : ResourceUtil.getInstance().getIdentifier("color", "title_text_color");
            int btnDrawable = isNight ? ResourceUtil.getInstance().getIdentifier("drawable", "btn_common_night") : ResourceUtil.getInstance().getIdentifier("drawable", "btn_common");
            int btnBackDrawable = isNight ? ResourceUtil.getInstance().getIdentifier("drawable", "btn_back_night") : ResourceUtil
                    .getInstance().getIdentifier("drawable", "btn_back");
            ColorStateList colorStateList = res.getColorStateList(isNight ? ResourceUtil.getInstance().getIdentifier("color", "btn_common_text_night")
                    : ResourceUtil.getInstance().getIdentifier("color", "btn_common_text"));
            if (rootView != null) {
                rootView.setBackgroundResource(bgColor);
            }
            if (titleView != null) {
                titleView.setTextColor(res.getColor(titleTextColorResId));
            }
            if (titleBar != null) {
                titleBar.setBackgroundResource(titleBarBg);
            }
            
            if (backButton != null) {
                // The back button's background is swapped only when supportsGuestMode is true, and
                // its arrow drawable only when supportsOfflineMode is true. Its text colour is
                // always updated.
                if (themeConfig.supportsGuestMode()) {
                    ToastUtil.setBackground(backButton, res.getDrawable(btnDrawable));
                }
                backButton.setTextColor(colorStateList);
                if (themeConfig.supportsOfflineMode()) {
                    // Clears the compound drawables first, then puts the back drawable on the left
                    // side only.
                    backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    backButton.setCompoundDrawablesWithIntrinsicBounds(btnBackDrawable,
                            0, 0, 0);
                }
            }
            if (rightText != null) {
                ToastUtil.setBackground(rightText, res.getDrawable(btnDrawable));
                rightText.setTextColor(colorStateList);
            }
        }
    }
}
