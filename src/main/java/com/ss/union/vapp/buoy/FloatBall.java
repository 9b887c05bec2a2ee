/*
 * A draggable floating ball window. After each release it slides to a screen side and later tucks
 * itself against that edge through snapTo. Its start position comes from FloatBallStore, or from
 * the config when no valid saved Y exists. tryShowAdVolume switches it into ad mode, where a
 * sector menu replaces the ball image. The menu auto-collapses 3000 ms after expanding, and its
 * use button consumes one ad volume against a reward callback. exitAdMode reverses the switch.
 * Every delayed step runs on mainHandler, and entering or leaving ad mode removes all callbacks
 * pending there. A per-day show count kept under today's date decides whether ad mode opens
 * expanded or collapsed.
 */
package com.ss.union.vapp.buoy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.MetaDataUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.gamecommon.util.SpUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.ad.callback.LGAdVolumeRewardCallBack;
import com.ss.union.vapp.VAppUserRefresher;
import com.ss.union.vapp.VappLogger;
import com.ss.union.vapp.VappTracker;
import com.ss.union.vapp.buoy.sector.SectorFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FloatBall extends BaseFloatView implements OrientationListener {

    private SectorFrameLayout sectorLayout = null;
    private ImageView adVolumeStateIv = null;
    private View adVolumeUseView = null;
    private View adVolumeVappView = null;
    private ImageView ballIv = null;
    /**
     * Created in init and nulled in destroy. Each touch start sends it onCreate, each move sends
     * onShow, and each release sends onDestroy.
     */
    private BuoyListener<FloatBall> listener;

    /**
     * Set only by readAutoRotateConfig. While false, onOrientationChanged returns without moving
     * the ball.
     */
    private boolean autoRotate = false;
    /**
     * Runs once, 2000 ms after attach, and snaps the ball to the side its center is on. It nulls
     * itself afterwards so onTouchStart stops trying to remove it.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            // Decides the side by the ball's center, not its left x. Example: screenWidth 1080,
            // width 120, x 500 gives 500 + 60 = 560, which is more than 540, so the ball snaps
            // right.
            if (layoutParams.x + floatLayout.getMeasuredWidth() / 2 > screenWidth / 2) {//右侧
                snapTo(false, 0);
            } else {//左侧
                snapTo(true, 0);
            }
            snapRunnable = null;
        }
    };

    /**
     * Registers with FloatBallRegistry and subscribes to orientation changes. destroy undoes both,
     * so the two methods must stay paired.
     */
    @Override
    protected void init(FloatBallConfig config) {
        super.init(config);
        FloatBallRegistry.getInstance().register(this);

        listener = new BuoyVisibilityWatcher(activity);

        floatLayout.addOrientationListener(this);

        readAutoRotateConfig();
    }

    /**
     * Only the exact text "true" turns rotation on. A missing value or any other text leaves
     * autoRotate false.
     */
    private void readAutoRotateConfig() {
        Object config = MetaDataUtil.getValue(activity, "enable_float_ball_auto_orientation_rotate");
        if (config != null && TextUtils.equals("true", config.toString())) {
            autoRotate = true;
        }
    }

    /**
     * Runs after super.onCreateView. restorePosition depends on floatLayout's measured width and
     * on screenWidth/screenHeight.
     */
    @Override
    protected void onCreateView() {
        super.onCreateView();

        restorePosition();
        updateWindowFlags();
    }

    /**
     * Both bounds are exclusive. FloatBallStore's default of -1 and a saved 0 both fail, so a
     * first run falls through to the config position.
     */
    private boolean isValidY(int y) {
        return y > 0 && y < screenHeight;
    }

    private void restorePosition() {
        int lastX = FloatBallStore.getLastX();
        int lastY = FloatBallStore.getLastY();
        VappLogger.debug(getTag(), "restoreXYState mSaveLastX: "
                + lastX + ",mSaveLastY: " + lastY);
        //有有效的保存坐标时，以保存的为准，并贴到最近的一侧
        if (isValidY(lastY)) {
            layoutParams.x = lastX;
            layoutParams.y = lastY;
            // Same center rule as snapRunnable, rewritten as x > half screen minus half ball. A
            // saved position is never kept as is; x jumps to getMaxX or getMinX.
            if (layoutParams.x > screenWidth / 2 - floatLayout.getMeasuredWidth() / 2) {//右侧
                layoutParams.x = getMaxX();
            } else {//左侧
                layoutParams.x = getMinX();
            }
            layoutParams.x = Math.min(getMaxX(), layoutParams.x);
            layoutParams.x = Math.max(getMinX(), layoutParams.x);
        } else if (config != null) {//否则使用配置的数据
            boolean canUseLeft = config.x > 0 && config.x < getScreenWidth(activity);
            boolean canUseTop = config.y > 0 && config.y < getScreenHeight(activity);
            if (canUseLeft && canUseTop) {
                layoutParams.x = config.x;
                layoutParams.y = config.y;
            }
        }
    }

    /**
     * Right resting x that leaves an 8 dp margin. Example: density 3, screenWidth 1080, width 150
     * gives 1080 - 150 - 24 = 906.
     */
    protected int getMaxX() {
        return screenWidth - floatLayout.getMeasuredWidth() - DensityUtil.dpToPx(8);
    }

    protected int getMinX() {
        return DensityUtil.dpToPx(8);
    }

    /**
     * The view is inflated without attaching and then added. bindViews must come after addView
     * because every lookup goes through floatLayout.
     */
    @Override
    protected void createView() {
        View ballView = LayoutInflater.from(activity).inflate(ResourceUtil.getInstance().getLayoutId("lg_float_ball_layout"), floatLayout, false);
        floatLayout.addView(ballView);
        bindViews();
        initTodayCount();
    }

    protected void bindViews() {
        sectorLayout = (SectorFrameLayout) floatLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_v_sector_layout"));
        adVolumeStateIv = (ImageView) floatLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_iv_ad_volume_state"));
        View mainMenu = floatLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_v_sector_main_menu"));
        sectorLayout.setMainView(mainMenu);

        ballIv = (ImageView) floatLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_iv_ball"));
        adVolumeUseView = floatLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_iv_ad_volume_use"));
        adVolumeVappView = floatLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_iv_ad_volume_vapp"));

        ballIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutParams.alpha = 1f;
                // When the ball sits outside the edge bounds, for example after tucking, a tap
                // only brings it back in and re-snaps it. A second tap, made once the ball is in
                // bounds, opens the page.
                if (isOutOfBounds()) {
                    clampX();
                    snapToNearestEdge();
                } else {
                    VappTracker.trackBallClick();
                    openLoginPage();
                }
            }
        });


        //加载球的图片
        loadBallImage();
    }

    /**
     * Called from createView, so todayShowCount reflects the stored value before any showAdVolume
     * call increments it.
     */
    protected void initTodayCount() {
        todayShowCount = loadTodayCount();
    }

    /**
     * Any Throwable from fetching the entry URL or starting the browser is printed and swallowed,
     * so the click handlers never throw.
     */
    private void openLoginPage() {
        try {
            String redirectUrl = VAppUserRefresher.getEntryUrl();
            MobileActivity.startBrowser(activity, redirectUrl, "", true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The one-shot snap is posted 2000 ms after attaching. A touch before then cancels it in
     * onTouchStart.
     */
    @Override
    protected void attach() {
        super.attach();
        mainHandler.postDelayed(snapRunnable, 2000);
    }

    /**
     * The auto-snap is cancelled so it cannot move the ball mid-drag. x is clamped before
     * super.onTouchStart so the drag starts from an in-bounds position.
     */
    @Override
    public void onTouchStart(int x, int y) {
        VappLogger.debug(getTag(), "onDown   x: " + layoutParams.x + ",y: " + layoutParams.y);
        if (snapRunnable != null) {
            mainHandler.removeCallbacks(snapRunnable);
        }
        layoutParams.alpha = 1f;//按住时，不透明度

        clampX();
        super.onTouchStart(x, y);
        listener.onCreate(this);
    }

    @Override
    public void onTouchMove(int x, int y, int dx, int dy) {
        VappLogger.debug(getTag(), "onMove   x: " + layoutParams.x + ",y: " + layoutParams.y);
        super.onTouchMove(x, y, dx, dy);
        // While dragging, NO_LIMITS is cleared so the window cannot be dragged off screen.
        // onTouchEnd sets it back so the ball can tuck past the edge.
        layoutParams.flags = layoutParams.flags & (~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        listener.onShow(this);
    }

    /**
     * In ad mode the right stop is screen width minus 106 dp (48 + 30 + 48 - 20). Otherwise it
     * leaves an 8 dp margin using the current width. Example: density 3 and screenWidth 1080 give
     * 762 in ad mode, and 906 for a 150 px ball.
     */
    private int getRightEdgeX() {
        return isAdMode() ? (screenWidth - ScreenUtil.dpToPx(floatLayout.getContext(), 48 + 30 + 48 - 20)) : (screenWidth - floatLayout.getWidth() - ScreenUtil.dpToPx(floatLayout.getContext(), 8));
    }

    /**
     * In ad mode the left stop is -48 dp, so the sector layout starts partly off the left edge.
     * Otherwise it is 8 dp in from the left.
     */
    private int getLeftEdgeX() {
        return isAdMode() ? -ScreenUtil.dpToPx(floatLayout.getContext(), 48) : ScreenUtil.dpToPx(floatLayout.getContext(), 8);
    }

    /**
     * The comparisons are strict, so a ball resting exactly on either stop counts as in bounds.
     */
    private boolean isOutOfBounds() {
        return layoutParams.x < getLeftEdgeX() || layoutParams.x > getRightEdgeX();
    }

    /**
     * Moves x onto the nearer violated stop. updateLayout runs only when x actually changed.
     */
    private void clampX() {
        boolean overflow = false;
        if (layoutParams.x < getLeftEdgeX()) {
            layoutParams.x = getLeftEdgeX();
            overflow = true;
        } else if (layoutParams.x > getRightEdgeX()) {
            layoutParams.x = getRightEdgeX();
            overflow = true;
        }
        if (overflow) {
            updateLayout();
        }
    }

    /**
     * Brings the ball fully into view at the edge nearest its centre, and tucks it half out of view
     * again 2000 ms later, as after a drag.
     */
    private void snapToNearestEdge() {
        final boolean left = layoutParams.x + floatLayout.getWidth() / 2 < screenWidth / 2;
        animateToEdge(left ? getLeftEdgeX() : getRightEdgeX()).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                snapTo(left, 2000);
            }
        });
    }

    /**
     * Clears FLAG_FULLSCREEN and sets FLAG_LAYOUT_IN_SCREEN on layoutParams. It is reapplied at
     * every release because NO_LIMITS is toggled during drags.
     */
    private void updateWindowFlags() {
        layoutParams.flags = layoutParams.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    @Override
    public void onTouchEnd(int x, int y) {
        super.onTouchEnd(x, y);
        VappLogger.debug(getTag(), "onUp   x: " + layoutParams.x + ",y: " + layoutParams.y);
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        updateWindowFlags();

        // The side here is chosen by left x, unlike the center rule in snapToNearestEdge. Example:
        // screenWidth 1080, width 150, x 500 goes left here, although the center at 575 is right
        // of the middle.
        if (layoutParams.x > screenWidth / 2) {//右侧
            animateToEdge(getRightEdgeX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Red dots are refreshed only after the slide finishes, because updateRedDots
                    // reads the final side. The tuck follows 2000 ms later.
                    updateRedDots();
                    snapTo(false, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {//左侧
            animateToEdge(getLeftEdgeX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateRedDots();
                    snapTo(true, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        // Called on every release whether or not the drag moved the ball, pairing with onCreate in
        // onTouchStart.
        listener.onDestroy(this);
    }

    /**
     * Points the sector menu's opening direction according to isOnRightSide.
     */
    private void updateDirection() {
        if (isOnRightSide()) {
            sectorLayout.setDirectionRight(true);
        } else {
            sectorLayout.setDirectionRight(false);
        }
    }

    /**
     * Uses left x against half the screen width, the same test as onTouchEnd.
     */
    private boolean isOnRightSide() {
        return layoutParams.x > screenWidth / 2;
    }

    /**
     * The remote icon is requested only when the URL is non-empty. Otherwise ballIv keeps the
     * image it was inflated with.
     */
    private void loadBallImage() {
        String iconUrl = VAppUserRefresher.getBallIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            ((com.ss.union.glide.i) ((com.ss.union.glide.i) ((com.ss.union.glide.i) com.ss.union.glide.c_2.a(activity)
                    .a(iconUrl)
                    .a(ResourceUtil.getInstance().getDrawableId("lg_float_ball_bg")))
                    .b(ResourceUtil.getInstance().getDrawableId("lg_float_ball_bg")))
                    .h())
                    .a(ballIv);
        }
    }

    /**
     * 今日展示次数是否未超过2次
     */
    private boolean hasAdVolumeLeft() {
        // showAdVolume increments the count before this check. Starting from 0, the first and
        // second shows of the day expand; the third, with a count of 3, takes the collapsed path.
        return todayShowCount <= 2;
    }

    /**
     * The dots show only while collapsed. Each dot sits on the side facing the screen center: the
     * left dot when the ball is on the right, and the right dot otherwise. The views are looked up
     * on every call.
     */
    private void updateRedDots() {
        View redDotLeftView = sectorLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_red_dot_left"));
        View redDotRightView = sectorLayout.findViewById(ResourceUtil.getInstance().getResId("id", "lg_red_dot_right"));
        if (!collapsed) {
            redDotLeftView.setVisibility(View.GONE);
            redDotRightView.setVisibility(View.GONE);
        } else if (isOnRightSide()) {
            redDotLeftView.setVisibility(View.VISIBLE);
            redDotRightView.setVisibility(View.GONE);
        } else {
            redDotLeftView.setVisibility(View.GONE);
            redDotRightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loaded in createView and incremented per showAdVolume. The in-memory value still rises if
     * persisting fails.
     */
    private int todayShowCount = 0;

    /**
     * The count is keyed by the local date as yyyy-MM-dd, so a new day starts again from 0. The
     * store is cleared before today's key is written. Storage exceptions are ignored.
     */
    private void increaseTodayCount() {
        todayShowCount++;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date(System.currentTimeMillis()));
            SpUtil.getInstance("lg_float_ball_sp").clear();
            SpUtil.getInstance("lg_float_ball_sp").putInt(today, todayShowCount);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when today's key is absent or reading throws.
     */
    private int loadTodayCount() {
        int todayCount = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date(System.currentTimeMillis()));
            todayCount = SpUtil.getInstance("lg_float_ball_sp").getInt(today, 0);
        } catch (Exception e) {
        }
        return todayCount;
    }

    /**
     * NORMAL shows the plain ball. Both AD modes show the sector layout, and isAdMode treats the
     * two as one.
     */
    enum FloatBallMode {
        NORMAL,//普通
        AD_EXPAND_MODE,
        AD_COLLAPSE_MODE
    }

    /**
     * Set only by collapseRunnable, and reset by onCollapse and by a tap on the state icon.
     */
    private boolean expandPending = false;

    /**
     * 进入广告模式
     */
    public void showAdVolume() {
        // Every animation and every pending mainHandler callback, including snapRunnable and any
        // earlier collapse, is cancelled before the mode changes. This keeps an old delayed snap
        // from moving the menu.
        layoutParams.alpha = 1f;
        increaseTodayCount();
        updateDirection();
        cancelAnimation();
        mainHandler.removeCallbacksAndMessages(null);
        mode = FloatBallMode.AD_EXPAND_MODE;
        ballIv.setVisibility(View.GONE);
        sectorLayout.setVisibility(View.VISIBLE);
        adVolumeStateIv.setImageResource(ResourceUtil.getInstance().getDrawableId("lg_float_ad_volume_open"));
        // The mode set above is overwritten here by the daily-count check. The expanded path opens
        // the menu at once; the collapsed path drops the window and keeps a transparent
        // background.
        if (hasAdVolumeLeft()) {
            mode = FloatBallMode.AD_EXPAND_MODE;
            collapsed = false;
            sectorLayout.expand();
        } else {
            mode = FloatBallMode.AD_COLLAPSE_MODE;
            // The window is removed here. It is added back by the 100 ms post below, because the
            // attached check then sees it detached.
            removeFloatView();

            sectorLayout.setBackground(null);//默认的透明背景
            collapsed = true;
        }
        updateRedDots();
        // canExpand and canCollapse make each callback act once per transition, so repeated
        // onExpand calls without an onCollapse between them are ignored. Both start true.
        sectorLayout.setOnStateChangeListener(new SectorFrameLayout.OnStateChangeListener() {
            private boolean canCollapse = true;
            private boolean canExpand = true;

            @Override
            public void onExpand() {
                if (canExpand) {
                    showUseTips();
                    mode = FloatBallMode.AD_EXPAND_MODE;
                    floatLayout.setMatchParent(false);
                    canExpand = false;
                    canCollapse = true;
                    adVolumeStateIv.setImageResource(ResourceUtil.getInstance().getResId("drawable", "lg_float_ad_volume_close"));
                    sectorLayout.setBackgroundResource(ResourceUtil.getInstance().getResId("drawable", "lg_bg_v_float_volume"));

                    cancelAnimation();
                    // Any earlier collapse is removed first, so only one auto-collapse stays
                    // pending, due 3000 ms after the latest expand.
                    mainHandler.removeCallbacks(collapseRunnable);
                    mainHandler.postDelayed(collapseRunnable, 3000);
                }
            }

            @Override
            public void onCollapse() {
                if (canCollapse) {
                    mode = FloatBallMode.AD_COLLAPSE_MODE;
                    // Matching the parent while collapsed, and shrinking to wrap while expanded,
                    // mirrors restoreNormalLayout's setMatchParent(true).
                    floatLayout.setMatchParent(true);
                    canExpand = true;
                    canCollapse = false;
                    adVolumeStateIv.setImageResource(ResourceUtil.getInstance().getResId("drawable", "lg_float_ad_volume_open"));

                    sectorLayout.setBackground(null);//默认的透明背景
                    // expandPending is set only by collapseRunnable. That auto-collapse goes
                    // straight to the edge; a collapse after a user tap picks the
                    // nearest edge.
                    if (expandPending) {
                        snapToEdge(0);
                    } else {
                        snapToNearestEdge();
                    }
                    expandPending = false;
                }
            }
        });

        adVolumeStateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored outside ad mode, so the listener left on this view after
                // exitAdMode does nothing.
                if (isAdMode()) {
                    layoutParams.alpha = 1f;
                    if (isOutOfBounds()) {
                        clampX();
                        snapToNearestEdge();
                    } else {
                        hideUseTips();
                        collapsed = false;
                        updateRedDots();
                        expandPending = false;
                        // Clears the pending auto-collapse and any delayed snap, so a user-opened
                        // menu stays until the next onExpand reschedules collapseRunnable.
                        mainHandler.removeCallbacksAndMessages(null);
                        clampX();
                        updateDirection();
                        sectorLayout.setBackgroundResource(ResourceUtil.getInstance().getResId("drawable", "lg_bg_v_float_volume"));
                        sectorLayout.expand();

                        // The expand event is tracked only if mode reads AD_EXPAND_MODE once
                        // expand() has returned.
                        if (mode == FloatBallMode.AD_EXPAND_MODE) {
                            VappTracker.trackAdVolumeExpand();
                        }
                    }
                }
            }
        });


        // Moves x onto the ad-mode stops by the left-x side rule and raises y by 58 dp. exitAdMode
        // later adds 58 dp back to y.
        layoutParams.x = layoutParams.x > (screenWidth / 2) ? getRightEdgeX() : getLeftEdgeX();
        layoutParams.y += -ScreenUtil.dpToPx(sectorLayout.getContext(), 58);
        // Already attached, only the layout is refreshed. Otherwise the window is added after 100
        // ms, and 3000 ms later it either auto-collapses when expanded or tucks at the edge when
        // collapsed.
        if (floatLayout.isAttachedToWindow()) {
            updateLayout();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFloatView();
                    if (mode == FloatBallMode.AD_EXPAND_MODE) {
                        mainHandler.postDelayed(collapseRunnable, 3000);
                    } else {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // In the collapsed path, collapsed is set false before
                                // updateRedDots, so the dots are hidden when the tuck starts.
                                collapsed = false;
                                updateRedDots();
                                snapToEdge(0);
                            }
                        }, 3000);
                    }
                }
            }, 100);
        }

        adVolumeUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rewardCallback is nulled after the first successful reward, so later taps and
                // duplicate success callbacks give no second reward. While a consume request is
                // out, taps send no second one.
                if (rewardCallback == null || consuming) {
                    VappLogger.debug(getTag(), "该广告卷已经消耗了，不做处理");
                } else {
                    consuming = true;
                    VappTracker.trackAdVolumeUse();
                    VAppUserRefresher.consumeAdVolume(adVolumeUseView.getContext(), new VAppUserRefresher.ConsumeCallback() {
                        @Override
                        public void onSuccess(String json) {
                            consuming = false;
                            if (rewardCallback != null) {
                                VappLogger.debug(getTag(), "回调cp广告卷消耗成功，cp需要在此回调发放奖励");
                                rewardCallback.onReward();
                                rewardCallback = null;//防重复
                            }
                        }

                        // consuming is reset so the user can tap again. rewardCallback is kept, so
                        // a later success can still reward.
                        @Override
                        public void onFailure(int error, String msg) {
                            consuming = false;
                            VappLogger.error(getTag(), "消耗广告卷失败:err=" + error + ",msg=" + msg);
                            ToastUtil.show(sectorLayout.getContext(), "消耗广告卷失败：" + msg);
                        }

                    });
                }
            }
        });

        // Opens the same entry page as a tap on the plain ball, with its own tracking event.
        adVolumeVappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VappTracker.trackVappClick();
                openLoginPage();
            }
        });
    }

    /**
     * This is the auto-collapse. sectorLayout.expand() toggles, so on the open menu it folds it
     * back. It marks expandPending so onCollapse goes straight to the edge, and re-clamps.
     */
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            hideUseTips();
            expandPending = true;
            collapsed = false;
            updateRedDots();

            clampX();

            updateDirection();
            sectorLayout.expand();
        }
    };

    /**
     * True while the sector menu is folded. It is read only by updateRedDots.
     */
    private boolean collapsed = true;


    /**
     * Set by tryShowAdVolume. Cleared after one reward or by exitAdMode, so a consume that
     * succeeds after exiting gives no reward.
     */
    private LGAdVolumeRewardCallBack rewardCallback;

    /**
     * True from sending a consume request until its success or failure callback arrives.
     */
    private boolean consuming = false;

    /**
     * The orientation listener is removed before super.destroy and the registry entry after it.
     * listener is nulled last, so touch handlers must not run after destroy.
     */
    @Override
    public void destroy() {
        floatLayout.removeOrientationListener(this);
        super.destroy();
        FloatBallRegistry.getInstance().unregister();
        listener = null;
    }

    private boolean isAdMode() {
        return mode == FloatBallMode.AD_COLLAPSE_MODE || mode == FloatBallMode.AD_EXPAND_MODE;
    }

    /**
     * Starts as NORMAL. Only showAdVolume, its state listener and exitAdMode change it.
     */
    private FloatBallMode mode = FloatBallMode.NORMAL;

    /**
     * Holds the single tips window, if any. showUseTips hides the previous one first, so at most
     * one is added through this field.
     */
    private View useTipsView = null;

    /**
     * Any failure while inflating or adding the window is printed and swallowed.
     */
    private void showUseTips() {
        try {
            hideUseTips();
            int adTipsLayoutId = ResourceUtil.getInstance().getLayoutId("lg_float_ad_use_tips");
            View tipsView = LayoutInflater.from(activity).inflate(adTipsLayoutId, null);
            useTipsView = tipsView;
            //右侧时，背景换一下
            View adTipsLlView = tipsView.findViewById(ResourceUtil.getInstance().getResId("id", "lg_v_use_ad_tips_ll"));
            if (isOnRightSide()) {
                adTipsLlView.setBackgroundResource(ResourceUtil.getInstance().getDrawableId("lg_v_ad_use_tips_bg_right"));
                adTipsLlView.setPadding(0, 0, 0, 0);
            }

            // The tips window is 180 x 48 dp and sits 5 dp above adVolumeUseView. On the right
            // side it is right-aligned with the button. Example: density 3, button at (762, 900)
            // and 150 px wide gives x = 762 + 150 - 540 = 372 and y = 900 - 144 - 15 = 741.
            int width = ScreenUtil.dpToPx(activity, 180);
            int height = ScreenUtil.dpToPx(activity, 48);
            int[] xy = new int[2];
            adVolumeUseView.getLocationOnScreen(xy);
            int x = xy[0];
            int y2 = xy[1] - height;
            if (isOnRightSide()) {
                x = x + adVolumeUseView.getWidth() - width;
            }
            WindowManager.LayoutParams para = new WindowManager.LayoutParams();
            para.x = x;
            para.y = y2 - ScreenUtil.dpToPx(activity, 5);
            para.gravity = Gravity.START | Gravity.TOP;
            para.width = width;
            para.height = height;
            para.format = 1;
            para.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // FLAG_NOT_FOCUSABLE keeps key input going to the activity window. NO_LIMITS lets the
            // tip extend past the screen edge.
            para.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            para.flags = para.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            WindowManager mWManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (mWManager != null) {
                mWManager.addView(tipsView, para);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing when no tip is shown. Removal errors are ignored.
     */
    private void hideUseTips() {
        try {
            WindowManager mWManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (mWManager != null && useTipsView != null) {
                mWManager.removeView(useTipsView);
                useTipsView = null;
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Three outcomes: already in ad mode, the call is ignored and the earlier callback kept; a
     * count of zero or less does nothing; otherwise the callback is stored before showAdVolume
     * runs.
     */
    public void tryShowAdVolume(Context context, LGAdVolumeRewardCallBack callBack) {
        VappLogger.debug(getTag(), "tryShowAdVolumeInRewardVideoScene ");
        if (isAdMode()) {
            VappLogger.debug(getTag(), "已经是广告模式了");
        } else if (VAppUserRefresher.getAdVolumeCount() <= 0) {
            VappLogger.error(getTag(), "广告卷数量 <=0,return");
        } else {
            rewardCallback = callBack;
            showAdVolume();
        }
    }

    /**
     * Returns the window to match-parent and folds the sector menu before the mode is reset.
     */
    private void restoreNormalLayout() {
        floatLayout.setMatchParent(true);
        sectorLayout.collapse();
    }

    /**
     * Does nothing outside ad mode. Both views are hidden while the window is detached. The window
     * is re-added after 100 ms with the ball visible, and tucked after another 3000 ms.
     */
    public void exitAdMode() {
        if (!isAdMode()) {
            return;
        }
        hideUseTips();
        cancelAnimation();
        restoreNormalLayout();
        mainHandler.removeCallbacksAndMessages(null);
        mode = FloatBallMode.NORMAL;
        sectorLayout.setVisibility(View.GONE);
        ballIv.setVisibility(View.GONE);

        // Shifts the window by 56 dp on x and 58 dp on y, offsetting the 58 dp lift applied in
        // showAdVolume.
        layoutParams.x = layoutParams.x + ScreenUtil.dpToPx(sectorLayout.getContext(), 56);
        layoutParams.y = layoutParams.y + ScreenUtil.dpToPx(sectorLayout.getContext(), 58);
        removeFloatView();

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ballIv.setVisibility(View.VISIBLE);
                addFloatView();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapToEdge(0);
                    }
                }, 3000);
            }
        }, 100);

        rewardCallback = null;
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        if (!autoRotate) {
            VappLogger.debug("悬浮球不会自动旋转，返回");
            return;
        }
        VappLogger.debug("悬浮球开始自动旋转");
        // 旋转屏幕时，重新获取屏幕宽度。
        // 延时修改。
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Screen size is re-read 200 ms after the callback, not when the callback arrives.
                screenWidth = getScreenWidth(activity);
                screenHeight = getScreenHeight(activity);
                if (isAdMode()) {
                    // The ball is placed on the right stop: 106 dp in from the edge in ad mode,
                    // matching getRightEdgeX, and otherwise an 8 dp margin.
                    layoutParams.x = screenWidth - DensityUtil.dpToPx(106);
                } else {
                    layoutParams.x = screenWidth - floatLayout.getMeasuredWidth() - DensityUtil.dpToPx(8);
                }
                // The ball is vertically centered on one third of the screen height. Example:
                // height 1920 and ball height 150 give 640 - 75 = 565.
                layoutParams.y = screenHeight / 3 - floatLayout.getMeasuredHeight() / 2;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                updateLayout();
                // Since the ball was just placed on the right, the nearest-edge snap keeps it on
                // the right and tucks it 2000 ms after the slide.
                snapToNearestEdge();
            }
        }, 200);
    }
}
