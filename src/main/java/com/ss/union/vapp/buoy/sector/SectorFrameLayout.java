package com.ss.union.vapp.buoy.sector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The float ball's voucher menu: the main view unfolds sideways from the ball's edge, towards the
 * screen's centre. expand() toggles, so calling it on an open menu folds it back.
 */
public class SectorFrameLayout extends FrameLayout {

    public interface OnStateChangeListener {
        void onExpand();

        void onCollapse();
    }

    /**
     * Unfolding and folding both take 200 ms.
     */
    private static final long DURATION_MS = 200;
    private View mainView;
    private boolean directionRight;
    private boolean expanded;
    private OnStateChangeListener listener;

    public SectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
        // A main view set while the menu is closed starts hidden. One set while the menu is open
        // keeps its visibility.
        if (mainView != null && !expanded) {
            mainView.setVisibility(GONE);
        }
    }

    /**
     * True when the ball sits at the right edge, so the menu opens to its left.
     */
    public void setDirectionRight(boolean directionRight) {
        this.directionRight = directionRight;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void expand() {
        if (expanded) {
            collapse();
            return;
        }
        expanded = true;
        // Without a main view the state still flips, and the listener is told at once.
        if (mainView == null) {
            notifyExpand();
            return;
        }
        // Any running fold is cut short here. Its end callback then sees expanded is true, so it
        // neither hides the view nor reports a collapse.
        mainView.animate().cancel();
        mainView.setVisibility(VISIBLE);
        // With the ball at the right edge the pivot is the view's right side, so the menu grows
        // leftwards away from the ball.
        mainView.setPivotX(directionRight ? mainView.getWidth() : 0);
        mainView.setScaleX(0f);
        mainView.setAlpha(0f);
        mainView.animate().scaleX(1f).alpha(1f).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled run also ends here; only the run that matches the state reports.
                if (expanded) {
                    notifyExpand();
                }
            }
        }).start();
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        // The state flips before the animation, so a toggle made during the fold unfolds again.
        expanded = false;
        if (mainView == null) {
            notifyCollapse();
            return;
        }
        mainView.animate().cancel();
        mainView.setPivotX(directionRight ? mainView.getWidth() : 0);
        mainView.animate().scaleX(0f).alpha(0f).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden and the collapse reported only if the menu is still closed
                // when the fold ends. A fold cut short by expand() leaves the view shown.
                if (!expanded) {
                    mainView.setVisibility(GONE);
                    notifyCollapse();
                }
            }
        }).start();
    }

    private void notifyExpand() {
        if (listener != null) {
            listener.onExpand();
        }
    }

    private void notifyCollapse() {
        if (listener != null) {
            listener.onCollapse();
        }
    }
}
