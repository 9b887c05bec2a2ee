/*
 * A floating delete target pinned bottom-center. It switches its background and icon between hit
 * and unhit drawables, and each switch is skipped when the background resource cannot be resolved.
 */
package com.ss.union.vapp.buoy;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.base.ActivityHolder;

/**
 * This is the delete target shown at the bottom center while the ball is being dragged. Dragging is
 * switched off for it at init; this does not hide it.
 */
public class HideTipsBall extends BaseFloatView {

    /**
     * Kept so the hit and unhit states can swap the root background without another lookup.
     */
    private View tipsView;
    private ImageView deleteIv;

    @Override
    protected void init(FloatBallConfig config) {
        super.init(config);
        setScrollEnabled(false);
    }

    @Override
    protected void createView() {
        // Inflated with ActivityHolder's context rather than the config's activity, and added to
        // floatLayout only after deleteIv is found.
        View view = LayoutInflater.from(ActivityHolder.getContext()).inflate(ResourceUtil.getInstance().getLayoutId("lg_float_ball_hide_tips"), floatLayout, false);
        tipsView = view;
        deleteIv = (ImageView) view.findViewById(ResourceUtil.getInstance().getResId("id", "lg_float_ball_delete_iv"));
        floatLayout.addView(view);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // With this gravity, x and y are offsets from the bottom-center anchor, so 0 and 0 place
        // it centered on the bottom edge whatever the base class set.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * 展示悬浮球删除按钮命中状态
     */
    protected void showHitState() {
        int lg_float_hide_tips_bg_hit = ResourceUtil.getInstance().getResId("drawable", "lg_float_hide_tips_bg_hit");
        // An id of 0 means the resource was not found. In that case neither the background nor the
        // icon changes, and the icon is also skipped when its own id is 0.
        if (lg_float_hide_tips_bg_hit != 0) {
            Context context = tipsView.getContext();
            tipsView.setBackground(ContextCompat.getDrawable(context, lg_float_hide_tips_bg_hit));
            int lg_float_ball_delete_open = ResourceUtil.getInstance().getResId("drawable", "lg_float_ball_delete_open");
            if (lg_float_ball_delete_open != 0) {
                deleteIv.setImageResource(lg_float_ball_delete_open);
            }
        }
    }

    /**
     * 展示悬浮球删除按钮未命中状态
     */
    protected void showUnhitState() {
        // Mirrors showHitState, using the unhit background and the close icon, with the same skips
        // on a 0 id.
        int lg_float_hide_tips_bg_unhit = ResourceUtil.getInstance().getResId("drawable", "lg_float_hide_tips_bg_unhit");
        if (lg_float_hide_tips_bg_unhit != 0) {
            Context context = tipsView.getContext();
            tipsView.setBackground(ContextCompat.getDrawable(context, lg_float_hide_tips_bg_unhit));
            int lg_float_ball_delete_open = ResourceUtil.getInstance().getResId("drawable", "lg_float_ball_delete_close");
            if (lg_float_ball_delete_open != 0) {
                deleteIv.setImageResource(lg_float_ball_delete_open);
            }
        }
    }
}
