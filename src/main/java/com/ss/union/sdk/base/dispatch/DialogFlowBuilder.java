/*
 * Builds a Bundle of arguments for MainDialog and shows it as a fragment. The Bundle always
 * carries flow_type and a status-bar flag. Setters are chained and each returns this. Optional
 * keys add a transparent background, an animation code, a soft-input mode and free string or
 * boolean extras. The payload object travels beside the Bundle through setFlowData, so it need not
 * be parcelable. show must come last and uses the Activity's fragment manager.
 */
package com.ss.union.sdk.base.dispatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.ss.union.sdk.base.dialog.MainDialog;

/**
 * 调起dialog
 */
public class DialogFlowBuilder {

    /**
     * Each constant's int is what setAnimation stores under flow_animation, for example NONE
     * stores 5.
     */
    public enum FlowAnimation {

        DEFAULT(0),
        TOP(1),
        LEFT(2),
        RIGHT(3),
        BOTTOM(4),
        NONE(5);

        public int value;

        FlowAnimation(int value) {
            this.value = value;
        }
    }

    private Bundle bundle = new Bundle();
    private Object payload;

    /**
     * Package-private, so only classes in this package, such as OperationDispatch.Launcher, start
     * flows.
     */
    DialogFlowBuilder(int flowType) {
        bundle.putInt("flow_type", flowType);
        bundle.putBoolean("bundle_status_bar_status", true);
    }

    DialogFlowBuilder setTransparentBackground() {
        bundle.putBoolean("bundle_transparent_background", true);
        return this;
    }

    DialogFlowBuilder setAnimation(FlowAnimation animation) {
        // A null animation leaves any earlier flow_animation value untouched.
        if (animation != null)
            bundle.putInt("flow_animation", animation.value);
        return this;
    }

    DialogFlowBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    DialogFlowBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    DialogFlowBuilder setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    DialogFlowBuilder setSoftInputMode(int mode) {
        bundle.putInt("bundle_window_soft_input_mode", mode);
        return this;
    }

    DialogFlowBuilder setAdjustResize() {
        return setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Returns null without showing when the activity is null or the flow type is -1. The
     * constructor always stores flow_type, so -1 occurs only if -1 was passed in.
     */
    public MainDialog show(Activity activity) {
        int flow = bundle.getInt("flow_type", -1);
        if (activity == null || flow == -1) {
            return null;
        }
        MainDialog dialog = new MainDialog();
        dialog.setFlowData(payload);
        dialog.setArguments(bundle);
        // Every flow is shown under the same fragment tag.
        dialog.show(activity.getFragmentManager(), "lg_dialog");
        return dialog;
    }

}
