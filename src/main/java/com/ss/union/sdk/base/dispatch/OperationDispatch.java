/*
 * Links flow type ints to screens. Launcher uses DialogFlowBuilder to show MainDialog with a
 * flow_type and extras. FragmentFactory later reads the same flow_type from the Bundle and builds
 * the matching fragment, casting the payload to that fragment's callback type. Launcher and
 * FragmentFactory must agree on the numbers: 1 is customer system, 2 is SDK version, 3 is nickname
 * update and 4 is the common dialog.
 */
package com.ss.union.sdk.base.dispatch;

import android.app.Activity;
import android.os.Bundle;

import com.ss.union.login.sdk.module.user.callback.UserActionCallback;
import com.ss.union.login.sdk.module.user.ui.UpdateNickNameFragment;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.dialog.MainDialog;
import com.ss.union.sdk.common.dialog.callback.CommonDialogCallback;
import com.ss.union.sdk.common.dialog.model.CommonDialogData;
import com.ss.union.sdk.common.dialog.ui.SDKCommonFragment;
import com.ss.union.sdk.customer_system.CustomerSystemFragment;
import com.ss.union.sdk.debug.SdkVersionFragment;
import com.ss.union.sdk.debug.DebugLog;

public class OperationDispatch {

    public static class FragmentFactory {
        /**
         * Returns null for a null Bundle or for any flow type other than 1 to 4.
         */
        public static BaseFragment createFragment(Bundle bundle, Object payload) {
            if (bundle != null) {
                int flow = bundle.getInt("flow_type", -1);
                switch (flow) {
                    case 1:
                        return CustomerSystemFragment.newInstance(bundle);
                    case 2:
                        return SdkVersionFragment.newInstance();
                    case 3: {
                        UpdateNickNameFragment fragment = UpdateNickNameFragment.newInstance(bundle);
                        // The payload must be a UserActionCallback or null; any other type throws
                        // ClassCastException here.
                        fragment.setListener((UserActionCallback) payload);
                        return fragment;
                    }
                    case 4: {
                        SDKCommonFragment fragment = SDKCommonFragment.newInstance(bundle);
                        // The payload set by showCommonDialog is data.callback, so it is cast back
                        // to CommonDialogCallback here.
                        fragment.setCallback((CommonDialogCallback) payload);
                        return fragment;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Each method fixes the flow type, animation and extras for one screen and then shows it.
     */
    public static class Launcher {

        public static void showCustomerSystem(Activity activity) {
            new DialogFlowBuilder(1)
                    .setAnimation(DialogFlowBuilder.FlowAnimation.NONE)
                    .setAdjustResize()
                    .show(activity);
        }

        public static void showSdkVersion(Activity activity) {
            new DialogFlowBuilder(2)
                    .setAnimation(DialogFlowBuilder.FlowAnimation.NONE)
                    .show(activity);
        }

        public static void showUpdateNickName(Activity activity, String from, UserActionCallback listener) {
            // Only this launcher checks isFinishing; the others pass the activity straight to
            // DialogFlowBuilder.show, which only checks for null.
            if (activity == null || activity.isFinishing()) {
                DebugLog.log("OperationDispatch.Builder", "showUpdateNickNameView activity is null or finishing");
                return;
            }
            new DialogFlowBuilder(3)
                    .setAnimation(DialogFlowBuilder.FlowAnimation.NONE)
                    .setAdjustResize()
                    .putString(UpdateNickNameFragment.fromKey, from)
                    .setPayload(listener)
                    .setTransparentBackground()
                    .show(activity);
        }

        /**
         * data must be non-null because its fields are read before the activity is checked.
         * Returns the shown dialog, or null when the activity is null.
         */
        public static MainDialog showCommonDialog(Activity activity, CommonDialogData data) {
            DialogFlowBuilder builder = new DialogFlowBuilder(4)
                    .setAnimation(DialogFlowBuilder.FlowAnimation.NONE);
            builder.putString("key_title", data.title);
            builder.putString("key_description", data.description);
            builder.putString("key_enhance_btn_text", data.enhanceBtnText);
            builder.putString("key_weakness_btn_text", data.weaknessBtnText);
            builder.putBoolean("key_weakness_btn_back_state", data.weaknessBtnBackState);
            builder.putBoolean("key_weakness_btn_close_state", data.weaknessBtnCloseState);
            builder.putBoolean("key_weakness_btn_state", data.weaknessBtnState);
            builder.setPayload(data.callback);
            builder.setTransparentBackground();
            return builder.show(activity);
        }

    }

}
