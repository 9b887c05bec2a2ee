/*
 * Manages a draggable view added to the activity's window through WindowManager, with content that
 * a subclass supplies in createView. The calls go in order: init sets the config, layout, touch
 * proxy and window manager; setup fills the content and sets the starting position; attach adds
 * the window and ties it to the activity's lifecycle. Drags arrive from the layout's TouchProxy as
 * position deltas. Snapping animates layoutParams.x to a half-hidden spot at the nearer screen
 * edge and pushes every frame to the window.
 */
package com.ss.union.vapp.buoy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.vapp.VappLogger;

import java.lang.ref.WeakReference;

public abstract class BaseFloatView implements FloatBallHandle, TouchProxy.Listener {

    private static final String TAG = "BaseFloatView";
    /**
     * Shared window position and flags: moves, snap frames and updateLayout all push this same
     * object to the window manager.
     */
    protected WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    protected NoScrollFrameLayout floatLayout;
    protected Activity activity;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Main-thread handler for the delayed auto-hide; cancelAutoHide and destroy clear every
     * callback on it, not just that one.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TouchProxy touchProxy = new TouchProxy(this);
    private Interpolator interpolator = new DecelerateInterpolator();
    protected FloatBallConfig config;
    /**
     * The running snap animation, kept so that a new snap, a touch end or destroy can cancel it.
     */
    private Animator animator;
    private boolean scrollEnabled = true;
    private boolean attached = false;
    private boolean lifecycleEnabled = true;

    /**
     * Full display width in pixels. From API 17 getRealSize includes system-bar areas; older
     * versions use getSize. Without a window manager, the resource display metrics are used.
     */
    public static int getScreenWidth(Activity context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth;
        if (wm == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
        } else {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
            screenWidth = point.x;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Activity context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight;
        if (wm == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenHeight = metrics.heightPixels;
        } else {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
            screenHeight = point.y;
        }
        return screenHeight;
    }

    /**
     * Must run before setup: applyConfig sets activity, and both the layout constructor and the
     * window-manager lookup need it.
     */
    protected void init(FloatBallConfig config) {
        applyConfig(config);

        floatLayout = new NoScrollFrameLayout(activity);
        floatLayout.setTouchProxyListener(touchProxy);

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * createView must fill floatLayout before initLayoutParams, because positioning measures the
     * layout's content.
     */
    protected void setup() {
        createView();
        initLayoutParams();

        onCreateView();
    }

    /**
     * A failed addView is only logged. The listener registered here keeps only weak references and
     * unregisters itself when its activity is destroyed.
     */
    protected void attach() {
        try {
            windowManager.addView(floatLayout, layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
            VappLogger.log(getTag(), "add  " + getTag());
        }

        attached = true;

        if (lifecycleEnabled) {
            activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleListener(activity, this));
        }
    }

    protected void applyConfig(FloatBallConfig config) {
        this.config = config;
        this.activity = config.activity;
    }

    protected abstract void createView();

    /**
     * Switches dragging on or off; when off, the layout stops intercepting moves.
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
        floatLayout.setScrollEnabled(enabled);
    }

    public View getView() {
        return floatLayout;
    }

    /**
     * TYPE_APPLICATION ties the window to the activity, FLAG_NOT_FOCUSABLE leaves key input with
     * it, and top-left gravity makes x and y offsets from the screen's corner. Example: a screen
     * width of 1080 and a measured size of 120x120, with 8dp at 24px, give x = 1080 - 120 - 24 =
     * 936. A usable height of 1920 gives y = 640 - 60 = 580.
     */
    protected void initLayoutParams() {
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        screenWidth = getScreenWidth(activity);
        // Height comes from the current activity known to ActivityHolder, not from the config's
        // activity.
        screenHeight = ScreenUtil.getUsableHeight(ActivityHolder.getCurrent(), true);

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatLayout.measure(w, h);

        layoutParams.x = screenWidth - floatLayout.getMeasuredWidth() - DensityUtil.dpToPx(8.0F);
        layoutParams.y = screenHeight / 3 - floatLayout.getMeasuredHeight() / 2;
    }

    protected void onCreateView() {
    }

    /**
     * Only changes visibility; the view stays in the window manager.
     */
    @Override
    public void show() {
        try {
            floatLayout.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
            VappLogger.log(getTag(), "hide  " + getTag());
        }
    }

    @Override
    public void hide() {
        try {
            floatLayout.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
            VappLogger.log(getTag(), "hide  " + getTag());
        }
    }

    /**
     * Clearing the handler first stops a pending auto-hide from snapping a removed view. Activity
     * and config are then dropped so they can be collected. A failure is logged and skips the
     * remaining steps.
     */
    @Override
    public void destroy() {
        try {
            mainHandler.removeCallbacksAndMessages(null);
            if (attached) {
                windowManager.removeViewImmediate(floatLayout);
            }
            cancelAnimation();
            activity = null;
            config = null;
        } catch (Throwable e) {
            e.printStackTrace();
            VappLogger.log(getTag(), "destroy  " + getTag());
        }
    }

    protected String getTag() {
        return TAG;
    }

    /**
     * x and y are added to the current position, so they act as offsets since the previous move.
     */
    @Override
    public void onTouchMove(int clickX, int clickY, int x, int y) {
        layoutParams.x += x;
        layoutParams.y += y;

        windowManager.updateViewLayout(floatLayout, layoutParams);
    }

    @Override
    public void onTouchStart(int x, int y) {
    }

    /**
     * Tries the immediate removal first and falls back to the ordinary one; a second failure is
     * ignored.
     */
    protected void removeFloatView() {
        try {
            windowManager.removeViewImmediate(floatLayout);
        } catch (Throwable e) {
            try {
                windowManager.removeView(floatLayout);
            } catch (Throwable e1) {
            }
        }
    }

    protected void addFloatView() {
        try {
            windowManager.addView(floatLayout, layoutParams);
        }catch (Throwable e){
        }
    }

    protected void updateLayout() {
        try {
            windowManager.updateViewLayout(floatLayout, layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
            VappLogger.log(getTag(), "updateView fail: " + e.getMessage());
        }
    }

    protected Animator animateToEdge(int targetX) {
        return animateTo(targetX, 0L);
    }

    /**
     * After 2000 ms, unless cancelled, the view snaps to whichever edge is nearer.
     */
    protected void scheduleAutoHide() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snapToEdge(0);
            }
        }, 2000);
    }

    /**
     * Compares the view's left coordinate, not its centre. Example: with screenWidth 1080, an x of
     * 400 is below 540 and snaps left, while an x of 600 snaps right.
     */
    protected void snapToEdge(int delay) {
        if (layoutParams.x < screenWidth / 2) {
            snapTo(true, delay);
        } else {
            snapTo(false, delay);
        }
    }

    /**
     * Saves the position from before the snap. FLAG_LAYOUT_NO_LIMITS lets the window extend past
     * the edge once the animation's updateLayout applies it. Example: a width of 120 targets -60
     * on the left, or 1020 on a 1080 screen.
     */
    protected void snapTo(boolean isLeft, int delay) {
        FloatBallStore.saveLastX(layoutParams.x);
        FloatBallStore.saveLastY(layoutParams.y);

        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // 贴边时露出一半
        animateTo(isLeft ? -floatLayout.getWidth() / 2 : screenWidth - floatLayout.getWidth() / 2, delay);
    }

    /**
     * Each frame sets x from the interpolated fraction. Example: a start of 400, a target of -60
     * and a fraction of 0.5 give 400 + 0.5 × (-460) = 170. The earlier animation is cancelled
     * first so two never change x at once.
     */
    protected Animator animateTo(final int targetX, long delay) {
        cancelAnimation();

        final int startX = layoutParams.x;

        ValueAnimator x = ValueAnimator.ofInt(startX, targetX);
        x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                layoutParams.x = (int) (startX + fraction * (targetX - startX));
                updateLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(x);
        set.setInterpolator(interpolator);
        set.setDuration(100);
        set.setStartDelay(delay);
        set.start();

        animator = set;

        return animator;
    }

    /**
     * Clearing FLAG_LAYOUT_NO_LIMITS keeps later updates inside the screen until snapTo sets it
     * again. The running snap and any pending auto-hide stop so they don't move the view after the
     * touch.
     */
    @Override
    public void onTouchEnd(int x, int y) {
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        cancelAnimation();
        cancelAutoHide();
    }

    /**
     * Listeners are removed before cancel so none of them receives the cancel or end callbacks.
     */
    protected void cancelAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    protected void cancelAutoHide() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Registered on the Application, so it hears every activity, but it acts only for the one it
     * was built with. The weak references keep this registration from holding the view or the
     * activity alive.
     */
    private static class LifecycleListener implements Application.ActivityLifecycleCallbacks {

        private WeakReference<FloatBallHandle> floatView;
        private WeakReference<Activity> activityRef;

        public LifecycleListener(Activity activity, FloatBallHandle view) {
            this.floatView = new WeakReference<>(view);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activityRef != null && activityRef.get() == activity) {
                FloatBallHandle view = floatView.get();
                if (view != null) {
                    view.show();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activityRef != null && activityRef.get() == activity) {
                FloatBallHandle view = floatView.get();
                if (view != null) {
                    view.hide();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        /**
         * Unregisters even when destroy fails, so no callbacks arrive after the activity ends.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activityRef != null && activityRef.get() == activity) {
                FloatBallHandle view = floatView.get();
                if (view != null) {
                    try{
                        view.destroy();
                    }catch (Exception e){
                        VappLogger.log("float View destroy fail:" + e.getMessage());
                    }
                }
                if (activity != null){
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        }
    }
}
