/*
 * Tracks whether a float ball overlaps a hide-tips target. The first onShow shows the target
 * through FloatBallManager, and each onShow switches it between hit and unhit states. onDestroy
 * removes the ball if it is over the target, then removes the target and resets, so the next
 * onShow shows it again.
 */
package com.ss.union.vapp.buoy;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.ss.union.vapp.VappTracker;

public class BuoyVisibilityWatcher implements BuoyListener<FloatBall> {

    private HideTipsBall hideTips;
    private boolean attached = false;
    private Activity activity;

    public BuoyVisibilityWatcher(Activity activity){
        this.activity = activity;
    }
    @Override
    public void onCreate(FloatBall floatBall) {
    }

    @Override
    public void onShow(FloatBall floatBall) {

        if (!attached) {
            hideTips = (HideTipsBall) FloatBallManager.getInstance().showHideTips(activity);
            attached = true;
        }

        if (isOverlapping(floatBall, hideTips)) {
            hideTips.showHitState();
        } else {
            hideTips.showUnhitState();
        }
    }

    @Override
    public void onDestroy(FloatBall floatBall) {
        // With no onShow since the last reset, there is no target to check or remove.
        if (attached){

            if (isOverlapping(floatBall, hideTips)) {
                floatBall.destroy();
                VappTracker.track();
            }

            if (hideTips != null) {
                hideTips.destroy();
            }
            attached = false;
        }
    }

    private boolean isOverlapping(FloatBall floatBall, HideTipsBall hideTipsBall) {
        if (floatBall.getView() == null || hideTipsBall.getView() == null) {
            return false;
        }
        return viewsOverlap(floatBall.getView(), hideTipsBall.getView());
    }


    private boolean viewsOverlap(View view, View view2) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        boolean result = false;
        // A 0 on either screen coordinate is treated as not placed, so that view never overlaps.
        // Example: a ball at (100,200) sized 120 spans (100,200,220,320), and a target at
        // (150,300) sized 200 intersects it.
        if (location[0] != 0 && location[1] != 0) {
            Rect rect = new Rect(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
            view2.getLocationOnScreen(location);
            if (location[0] != 0 && location[1] != 0) {
                Rect rect2 = new Rect(location[0], location[1], location[0] + view2.getMeasuredWidth(), location[1] + view2.getMeasuredHeight());
                result = rect.intersect(rect2);
            }
        }
        return result;
    }
}
