/*
 * Wraps activity navigation: finishing an activity with an optional relaunch or slide animation,
 * and a fluent starter that collects a target class, request code and extras before launching. The
 * starter holds its source only through weak references, so if the caller has been collected,
 * start logs and returns instead of keeping it alive. Calls run in order: pick a source with from
 * or fromContext, set target, optionally add requestCode and put calls, then call start. start
 * resolves a context, builds the intent, and chooses a plain launch, a result launch forwarded to
 * GameSdkManager, or a new-task launch from a bare context.
 */
package com.ss.union.login.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.ss.union.game.sdk.ActivityResultHelper;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.model.AnnounceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActivityUtils {


    /**
     * 封装了finish的逻辑。
     *
     * @param activity
     * @param hasTransition 是否包含切换动画。true，包含切换动画。
     * @param needRestart   是否需要重启应用。true，需要重启。
     */
    public static void finishActivity(Activity activity, boolean hasTransition, boolean needRestart) {
        // Returning early on a null or already finishing activity keeps finish and any relaunch
        // from running twice.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent restartIntent = null;
        // The launch intent is looked up only when this activity is the root of its task, because
        // finishing the root leaves the task with nothing to show. For a non-root activity,
        // needRestart is ignored and the slide animation can apply instead.
        if (needRestart && activity.isTaskRoot()) {
            restartIntent = MiuiUtils.getLaunchIntent(activity, activity.getPackageName());
        }

        // finish runs before startActivity, so the relaunch starts while this activity closes. A
        // relaunch skips the transition entirely, even when hasTransition is true.
        activity.finish();
        if (restartIntent != null) {
            activity.startActivity(restartIntent);
        } else {
            if (hasTransition) {
                // Animation ids are resolved by name at runtime through ResourceUtil, so the anim
                // resources slide_in_left and slide_out_right must exist in the host package.
                activity.overridePendingTransition(ResourceUtil.getInstance().getResId("anim", "slide_in_left"),
                        ResourceUtil.getInstance().getResId("anim", "slide_out_right"));
            }
        }
    }

    /**
     * Each setter returns this so calls chain. Nothing is launched until start, and an instance is
     * not reset after start.
     */
    public static final class ActivityStarter {
        /**
         * Only one of activityRef and contextRef is set, depending on the factory used. The others
         * stay null, and start checks each one before use.
         */
        private WeakReference<Activity> activityRef;

        private WeakReference<Fragment> fragmentRef;

        private WeakReference<Context> contextRef;

        /**
         * start compares this to 1 to decide on a slide animation. The default of 0 means no
         * animation.
         */
        private int animated;

        /**
         * Never null; start merges it into the intent only when it holds at least one entry.
         */
        private Bundle extras = new Bundle();

        /**
         * Zero means no result is wanted and selects a plain launch; any other value selects the
         * result path in start.
         */
        private int requestCode;

        private Class<? extends Activity> activityClass;

        public static ActivityStarter from(Activity activity) {
            return new ActivityStarter(activity);
        }

        public static ActivityStarter fromContext(Context context) {
            return new ActivityStarter(context);
        }

        private ActivityStarter(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private ActivityStarter(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public ActivityStarter target(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        public ActivityStarter requestCode(int requestCode) {
            // Zero is rejected because start treats 0 as "no request code", so a caller asking for
            // a result with 0 would silently get a plain launch.
            if (requestCode == 0) {
                throw new IllegalArgumentException("not support 0 as requestCode");
            }
            this.requestCode = requestCode;
            return this;
        }

        // 以下是向extras中添加元素的方法
        public ActivityStarter putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public ActivityStarter putParcelable(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        /**
         * The element type is narrowed to AnnounceInfo, which Bundle stores as Parcelable items.
         */
        public ActivityStarter putParcelableArrayList(String key, ArrayList<AnnounceInfo> value) {
            extras.putParcelableArrayList(key, value);
            return this;
        }

        public ActivityStarter putStringArray(String key, String[] value) {
            extras.putStringArray(key, value);
            return this;
        }

        public ActivityStarter putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public ActivityStarter putString(String key,String value){
            extras.putString(key,value);
            return this;
        }

        /**
         * 合并 Bundle
         * @param bundle
         * @return
         */
        public ActivityStarter putAll(Bundle bundle) {
            // A null bundle is ignored. Keys already in extras are overwritten by the bundle's
            // values.
            if (bundle != null) {
                extras.putAll(bundle);
            }
            return this;
        }

        /**
         * Returns the live Bundle, not a copy, so changes made through it are sent by a later
         * start.
         */
        public Bundle getExtras() {
            return extras;
        }

        /**
         * 实际上最后调用的start方法
         */
        public void start() {
            Context context = resolveContext();
            if (context == null) {
                LogUtil.d("Starter", "Context is null, could not start");
                return;
            }

            Intent target = new Intent();
            boolean isConstructSuccess = false;
            // Without a target class the intent is never given a component, and start only logs a
            // missing-parameter message.
            if (activityClass != null) {
                target.setClass(context, activityClass);
                isConstructSuccess = true;
            }

            if (isConstructSuccess) {
                if (!extras.isEmpty()) {
                    target.putExtras(extras);
                }
                // Sources are tried in a fixed order (activity, fragment, context), and the first
                // live reference launches. A bare context needs FLAG_ACTIVITY_NEW_TASK because it
                // has no task of its own.
                if (requestCode == 0) {
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().startActivity(target);
                    } else if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().startActivity(target);
                    } else if (contextRef != null && contextRef.get() != null) {
                        // 在context的情况下，必须加入FLAG_ACTIVITY_NEW_TASK
                        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextRef.get().startActivity(target);
                    }
                } else {
                    if (isActivityAlive()) {
                        // When the activity is alive, the launch goes through
                        // ActivityResultHelper. Its callback passes every result to GameSdkManager
                        // with only the request code and data; the result code is dropped.
                        final ActivityResultHelper helper = new ActivityResultHelper(activityRef.get());
                        ActivityResultHelper.ResultCallback resultCallback = new ActivityResultHelper.ResultCallback() {

                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                // 直接转发.
                                GameSdkManager.getInstance().onActivityResult(requestCode, data);
                            }
                        };

                        // startForResult takes no request code, so the code travels as the
                        // requestCode extra for the launched screen to read.
                        target.putExtra("requestCode", requestCode);
                        helper.startForResult(target, resultCallback);
                    } else if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().startActivityForResult(target, requestCode);
                    } else if (contextRef != null && contextRef.get() != null) {
                        // 提供了Context的情况，不该设置startActivityForResult。
                        LogUtil.d("Starter", "Context does not support startActivityForResult");
                        // From a bare context no result can come back, so this falls back to a
                        // new-task launch and the request code is not delivered.
                        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextRef.get().startActivity(target);
                    }
                }

                // 设置过渡动画
                if (animated == 1) {
                    if (isActivityAlive()) {
                        activityRef.get().overridePendingTransition(ResourceUtil.getInstance().getResId("anim", "slide_in_right"),
                                ResourceUtil.getInstance().getResId("anim", "slide_out_left"));
                    } else if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                        fragmentRef.get().getActivity().overridePendingTransition(ResourceUtil.getInstance().getResId("anim", "slide_in_right"),
                                ResourceUtil.getInstance().getResId("anim", "slide_out_left"));
                    } else {
                        LogUtil.d("Starter", "Do not support transition animation.");
                    }
                }
            } else {
                LogUtil.d("Starter", "lack parameter, could not construct intent");
            }
        }

        /**
         * Returns false when the reference is null or cleared, or when the activity is finishing
         * or destroyed. Starting for a result from such an activity would have no live receiver.
         */
        private boolean isActivityAlive() {
            if (activityRef != null && activityRef.get() != null) {
                return (!activityRef.get().isFinishing() && !activityRef.get().isDestroyed());
            } else {
                return false;
            }
        }

        private Context resolveContext() {
            // An activity source wins outright. If its reference was cleared, null is returned
            // without trying the other references, and start aborts.
            if (activityRef != null) {
                return activityRef.get();
            } else if (fragmentRef != null && fragmentRef.get() != null) {
                return fragmentRef.get().getActivity();
            } else if (contextRef != null) {
                return contextRef.get();
            } else {
                return null;
            }
        }
    }
    ;

}
