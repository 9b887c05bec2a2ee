/*
 * A 40dp floating back button added on top of an Activity's content at the bottom-right, which the
 * user can drag within the screen and tap to fire an onBackClick callback. onTouchEvent moves it
 * by laying it out again with clamped bounds, adds up the travel, and on ACTION_UP decides whether
 * the gesture was a tap, which the click listener checks. Visibility follows page-load progress
 * through upData(), which schedules a one-second delayed show on a CallbackHelper and hides the
 * view once progress reaches 100. The last dragged bounds are stored so layout() can pin the
 * button there after reSetPosition().
 */
package com.ss.union.sdk.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.union.game.sdk.R;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.glide.c_2;
import com.ss.union.sdk.article.base.app.AppUtil2;

public class DragView extends ImageView implements CallbackHelper.Callback2 {
    /**
     * A move step must exceed 5 px on at least one axis to drag the view.
     */
    private static final int DRAG_MIN_DISTANCE = 5;// 拖动最小距离

    /**
     * A gesture whose summed X and Y travel stays under 6 px counts as a click.
     */
    private static final int CLICK_MIN_DISTANCE = 6;// 点击最大误差距离

    /**
     * Drag limits, re-read in onMeasure(); the height excludes the status bar.
     */
    private int screenWidth; // 屏幕宽
    private int screenHeight;// 屏幕高

    /**
     * Measured size, used to keep right and bottom in step with left and top while dragging.
     */
    private int width;// view宽
    private int height;// view高

    /**
     * View-local touch point; as the view moves under the finger, event.getX() - downX is the
     * finger's offset since the last layout.
     */
    private float downX; //按下 X
    private float downY; //按下 Y
    private float mYDistance;// Y轴位移总量
    private float mXDistance;// X轴位移总量

    private boolean isClick = false; // 是否是点击事件

    /**
     * Must be an Activity, since addToWindow() casts it to add this view to the window.
     */
    private Context curActivity; // 当前页

    /**
     * mShowRun shows the view only while this is true, so a show cancelled by upData() at 100%
     * stays hidden.
     */
    private boolean isCanShow = false;
    public boolean showPending = false;  //延时显示是否进行中
    /**
     * Used only to post and remove mShowRun; handleMsg() ignores messages.
     */
    private CallbackHelper mHandler = new CallbackHelper(this);



    private Runnable mShowRun = new Runnable() {
        @Override
        public void run() {
            if (isCanShow) {
                showPending = false;
                setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Skips addToWindow(), so the view is not added to any window and curActivity stays null.
     */
    public DragView(Context context) {
        super(context);
    }

    /**
     * @param context 上下文
     * @param attrs   attrs
     */
    public DragView(Context context, AttributeSet attrs, String mainPage) {
        super(context, attrs);
        curActivity = context;
        // Starts hidden until upData() or toDelayedShow() shows it.
        setVisibility(GONE);
        addToWindow(mainPage);
    }

    /**
     * @param mainPage 要返回的那个页面的 PageUrl
     * addToWindow
     */
    private void addToWindow(final String mainPage) {
        if (curActivity != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtil2.dp2px(
                    curActivity, 40), AppUtil2.dp2px(curActivity, 40));
            // Anchored bottom-right, 65dp from the bottom and 16dp from the right, until dragged.
            params.gravity = Gravity.END | Gravity.BOTTOM;
            params.bottomMargin = AppUtil2.dp2px(curActivity, 65);
            params.rightMargin = AppUtil2.dp2px(curActivity, 16);
            setLayoutParams(params);
            setScaleType(ScaleType.CENTER_CROP);
            c_2.b(curActivity).a(R.drawable.lg_ic_webview_micro_main_back).a(this);
            ((Activity) curActivity).getWindow().addContentView(this, params);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isClick is set on ACTION_UP in onTouchEvent, so releasing after a drag
                    // leaves it false and does nothing.
                    if (isClick) {
                        backToMainPage();
                    }
                }

                private void backToMainPage() {
                    // Both branches call mBackClick; only a non-empty mainPage also pins the
                    // button to its last dragged position.
                    if (TextUtils.isEmpty(mainPage)) {
                        if(mBackClick!=null)
                            mBackClick.onClick();

                    } else {
                        if(mBackClick!=null)
                            mBackClick.onClick();
                        reSetPosition();
                    }
                }
            });
        }
    }

    /**
     * backtomainpage 接口
     */
    public void setmBackClick(onBackClick backClick) {
        mBackClick = backClick;
    }
    private onBackClick mBackClick;


    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();// 获得宽度
        height = getMeasuredHeight();// 获得高度
        // Screen bounds are read on each measure pass, so new limits apply after the display
        // changes size.
        screenWidth = ToastUtil.getScreenWidth(curActivity);// 获得屏幕宽度
        screenHeight = ToastUtil.getScreenHeight(curActivity) - getStatusBarHeight();// 获得屏幕高度

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform dimen by name; if it is not found the id is 0 and
        // getDimensionPixelSize() throws.
        int resourceId = this.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super handles pressed state and click dispatch, but its result is ignored: an enabled
        // view always consumes the event.
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 重置位移总量
                    mYDistance = 0;
                    mXDistance = 0;
                    // 记录按下时在控件内的坐标
                    downX = event.getX();
                    downY = event.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // 获得x轴方向的距离
                    float moveX = event.getX() - downX;
                    // 获得y轴方向的距离
                    float moveY = event.getY() - downY;

                    // Steps of 5 px or less do not move the view, so the finger stays measured
                    // from the down point; only the steps that move it add to the totals.
                    if (Math.abs(moveX) > DRAG_MIN_DISTANCE
                            || Math.abs(moveY) > DRAG_MIN_DISTANCE) {
                        // 算出总距离
                        mYDistance += moveY;
                        mXDistance += moveX;

                        // Bounds follow the finger from the current position, then are clamped
                        // into the screen. Example: left 1000, width 110, screenWidth 1080, moveX
                        // 30 gives left 1030 and right 1140; right exceeds 1080, so right becomes
                        // 1080 and left 970.
                        int tmpL = (int) (getLeft() + moveX);
                        int tmpR = tmpL + width;
                        int tmpT = (int) (getTop() + moveY);
                        int tmpB = tmpT + height;

                        if (tmpL < 0) {//当按控件移动出了屏幕左边时
                            tmpL = 0 ;
                            tmpR = tmpL + width;
                        } else if (tmpR > screenWidth) {//当控件移动到屏幕右边时
                            tmpR = screenWidth;
                            tmpL = tmpR - width;
                        }

                        if (tmpT < 0) {//当控件移动到屏幕上部时
                            tmpT = 0;
                            tmpB = tmpT + height;
                        } else if (tmpB > screenHeight) {//当控件移动到屏幕下部
                            tmpB = screenHeight;
                            tmpT = tmpB - height;
                        }

                        // Stored so reSetPosition() and the layout() override can apply this
                        // position again.
                        mL = tmpL;
                        mT = tmpT;
                        mR = tmpR;
                        mB = tmpB;

                        layout(tmpL, tmpT, tmpR, tmpB);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Click only if |total Y| + |total X| < 6, with what the finger moved since the
                    // view last moved; for example, 3 + 2 = 5 counts as a click.
                    isClick = Math.abs(mYDistance + event.getY() - downY)
                            + Math.abs(mXDistance + event.getX() - downX) < CLICK_MIN_DISTANCE;
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    private  int mL;
    private  int mT;
    private  int mR;
    private  int mB;
    private  boolean isReset = false;
    /**
     * Once reSetPosition() has set isReset, every later layout pass, including the parent's,
     * applies the stored drag bounds instead of the requested ones; nothing in this view clears
     * the flag.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        if (isReset) {
            super.layout(mL, mT, mR, mB);
        }else
            super.layout(l, t, r, b);

    }

    /**
     * reSetPosition
     */
    public void reSetPosition() {
        // Skipped while all four are 0, before any drag, so the view is not pinned to an empty
        // rectangle.
        if (mL > 0 || mT > 0 || mR > 0 || mB > 0) {
            isReset = true;
            layout(mL, mT, mR, mB);
        }
    }

    /**
     * 判断是否是点击事件
     */
    public boolean isClick() {
        return isClick;
    }

    /**
     * 移除延时任务并释放handler
     */
    public void release() {
        // Call this last: afterwards mHandler is null, and toDelayedShow() and upData() use it
        // without a null check.
        mHandler.removeCallbacks(mShowRun);
        mHandler = null;
    }

    /**
     * 隐型延时显示
     */
    public void toDelayedShow() {
        // A pending show blocks a second call from posting another one.
        if (!showPending) {
            isCanShow = true;
            showPending = true;
            // Shows the view after 1000 ms unless upData() removes the task first.
            mHandler.postDelayed(mShowRun,1000);
        }
    }

    /**
     * @param progress  加载进度
     * @param isShowBackBtm  是否显示返回按钮
     * @param loadingFail  页面是否加载失败
     * upData
     */
    public void upData(int progress, boolean isShowBackBtm, boolean loadingFail) {
        // Nothing changes when the back button is not wanted or the page failed to load, so an
        // already visible view stays shown.
        if (!isShowBackBtm || loadingFail) return;
        // A hidden view with no show pending gets one scheduled; for example, progress 30
        // schedules it, and progress 100 within the second cancels it so the view never appears.
        if (!showPending && !isShown()) {
            toDelayedShow();
        }
        // At 100% the pending show is cancelled and the view hidden, even if it was already
        // visible.
        if (progress >= 100) {
            showPending = false;
            isCanShow = false;
            mHandler.removeCallbacks(mShowRun);
            setVisibility(GONE);
        }
    }

    /**
     * Fired when the button is tapped rather than dragged.
     */
    public interface onBackClick{
        void onClick();
    }
}
