/*
 * Hosts one of three SDK flows (in-app browser, privacy policy or runtime permission request) as a
 * fragment inside a single activity. Static entry points launch it from the top tracked activity,
 * or a fallback context, with an integer "flow_type" extra plus flow-specific extras. onCreate or
 * onNewIntent then route that code through dispatchFlow, which builds the matching fragment from
 * the intent extras. Fragments go into the "fragment_container" view: the first one fills the
 * empty container without a back stack entry, and later ones are stacked so Back pops them before
 * the activity finishes. Permission results received by the activity are forwarded to a shown
 * PermissionFragment.
 */
package com.ss.union.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ss.union.gamecommon.app.ActivityTracker;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StyleUtil;
import com.ss.union.login.sdk.util.ActivityUtils;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.init.fragment.InitBrowserFragment;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.init.fragment.PrivacyPolicyFragment;

import java.util.ArrayList;
import java.util.List;

public class InitActivity extends FragmentActivity {


    /**
     * Flow 21 carries no extras, and dispatchFlow builds PrivacyPolicyFragment without arguments.
     */
    public static void showPrivacyPolicy(Context context) {
        getLauncherBuilder(context)
                .target(InitActivity.class)
                .putInt("flow_type", 21)
                .start();
    }

    /**
     * The activity is launched only when PermissionFragment reports that a request is needed for
     * the top activity; otherwise results are reported synchronously and no activity starts.
     * skipTimeSpace feeds both that check and the fragment, through "key_skip_time_space".
     */
    public static void requestPermissions(Context context, boolean skipTimeSpace, String[] permissions) {
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        if (PermissionFragment.needsPermissionRequest(topActivity, permissions, skipTimeSpace)) {
            getLauncherBuilder(context)
                    .target(InitActivity.class)
                    .putInt("flow_type", 22)
                    .putBoolean("key_skip_time_space", skipTimeSpace)
                    .putStringArray("key_target_permission", permissions)
                    .putBoolean("bg_transparent", true)
                    .start();
        } else {
            // No request screen needed: report granted and denied permissions directly
            List<String> whiteList = new ArrayList<>();
            List<String> blackList = new ArrayList<>();
            // A null or empty array still leads to notifyResult with two empty lists, so the
            // caller always gets a result.
            if (permissions != null && permissions.length > 0) {
                for (String p : permissions) {
                    // Each permission lands in exactly one list: for {CAMERA, READ_PHONE_STATE}
                    // with only CAMERA granted, white is [CAMERA] and black is [READ_PHONE_STATE].
                    if (PermissionChecker.INSTANCE.isGranted(context, p)) {
                        whiteList.add(p);
                    } else {
                        blackList.add(p);
                    }
                }
            }
            PermissionFragment.notifyResult(whiteList, blackList);
        }
    }

    /**
     * The url travels as "extra_url"; flow 20 copies all intent extras into InitBrowserFragment's
     * arguments.
     */
    public static void openBrowser(Context context, String url) {
        getLauncherBuilder(context)
                .target(InitActivity.class)
                .putInt("flow_type", 20)
                .putString("extra_url", url)
                .start();
    }

    /**
     * The launch source is the top tracked activity if there is one, then the given context, and
     * the ActivityHolder instance only when context is also null.
     */
    private static ActivityUtils.ActivityStarter getLauncherBuilder(Context context) {
        ActivityUtils.ActivityStarter ret;
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        if (topActivity != null) {
            ret = ActivityUtils.ActivityStarter.from(topActivity);
        } else {
            if (context != null) {
                ret = ActivityUtils.ActivityStarter.fromContext(context);
            } else {
                ret = ActivityUtils.ActivityStarter.fromContext(ActivityHolder.getInstance());
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window style is applied before super.onCreate and before the layout is set, so it is
        // in place when the content is inflated.
        StyleUtil.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getInstance().getLayout("lg_init_activity"));
        int flow = getIntent().getIntExtra("flow_type", -1);
        // An intent without "flow_type" has nothing to show, so the activity closes at once.
        if (flow == -1) {
            finish();
        } else if (savedInstanceState == null) {
            dispatchFlow(getIntent(), flow);
        }
    }

    /**
     * A running activity that receives a new intent dispatches the new flow on top of the current
     * one; a missing flow_type (-1) here matches no case and does nothing, unlike onCreate, which
     * finishes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int flow = intent.getIntExtra("flow_type", -1);
        dispatchFlow(intent, flow);
    }

    /**
     * Unknown flow codes fall through the switch silently. Flows 20 and 22 hand all intent extras,
     * flow_type included, to the fragment as arguments.
     */
    private void dispatchFlow(Intent intent, int flow) {
        switch (flow) {
            case 20:
                showFragment(FragmentBuilder.builder(InitBrowserFragment.class)
                        .putAll(intent.getExtras())
                        .build());
                break;
            case 22:
                showFragment(FragmentBuilder.builder(PermissionFragment.class)
                        .putAll(intent.getExtras())
                        .build());
                break;
            case 21:
                showFragment(FragmentBuilder.builder(PrivacyPolicyFragment.class)
                        .build());
                break;
        }

    }


    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * With an empty container the fragment replaces it without a back stack entry, so Back from
     * the first screen finishes the activity. Otherwise the fragment is pushed onto the back
     * stack, except when singleTop is set and the stack is non-empty: then the given fragment is
     * not shown and the top entry is popped instead. showFragment always passes false.
     */
    public void replaceFragment(Fragment fragment, boolean singleTop) {
        if (getSupportFragmentManager().findFragmentById(ResourceUtil.getInstance().getIdentifier("id", "fragment_container")) == null) {
            FragmentTransaction ft = createTransaction();
            // commitAllowingStateLoss lets the transaction go through after state has been saved,
            // for example from onNewIntent while stopped, instead of throwing; the change may then
            // be lost on restore.
            ft.replace(ResourceUtil.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        } else {
            if (singleTop && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popBackStack();
            } else {
                FragmentTransaction ft = createTransaction();
                ft.replace(ResourceUtil.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The four animations are enter, exit, pop-enter and pop-exit: new screens slide in from the
     * right, and popping reverses the motion.
     */
    private FragmentTransaction createTransaction() {
        return getSupportFragmentManager().beginTransaction().setCustomAnimations(ResourceUtil.getInstance().getIdentifier("anim", "slide_in_right"), ResourceUtil.getInstance().getIdentifier("anim", "slide_out_left"), ResourceUtil.getInstance().getIdentifier("anim", "slide_in_left"), ResourceUtil.getInstance().getIdentifier("anim", "slide_out_right"));
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // CallbackUtil.handleBack gets the first chance. If it returns false, an empty back stack
        // finishes through ActivityUtils.finishActivity, and otherwise the default behaviour pops
        // the top fragment.
        boolean intercepted = CallbackUtil.handleBack(this);
        if (!intercepted) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                ActivityUtils.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The support fragments get no permission results, so the shown one is handed them.
        Fragment fragment = getSupportFragmentManager().findFragmentById(ResourceUtil.getInstance().getIdentifier("id", "fragment_container"));
        // Only a PermissionFragment currently in the container receives the results; any other
        // fragment is skipped.
        if (fragment instanceof PermissionFragment) {
            ((PermissionFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The activity slides out to the right, and the screen revealed beneath gets no enter
        // animation.
        overridePendingTransition(0, ResourceUtil.getInstance().getIdentifier("anim", "slide_out_right"));
    }
}
