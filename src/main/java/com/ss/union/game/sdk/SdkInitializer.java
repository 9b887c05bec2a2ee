/*
 * Drives SDK start-up as a one-time chain. init creates the singleton and runs startInit, which
 * sets up logging, activity tracking, the domain provider, the "lg_init_config" prefs and config
 * loading. Unless the device is MIUI, it then checks whether the privacy policy was already
 * accepted. If not, a remote config decides whether the policy screen is shown or permissions are
 * requested at once. The permission result, and the empty-list case, lead to onPermissionResult,
 * which posts initGameSdk to the main handler. Most UI steps are posted through MainHandler and
 * act on the activity held by ActivityHolder.
 */
package com.ss.union.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.app.ActivityTracker;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.login.sdk.callback.LGPrivacyPolicyCallback;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.base.ui.MainHandler;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.config.ConfigInitializer;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.init.privacy.PrivacyConfigLoader;

import java.util.ArrayList;
import java.util.List;

public class SdkInitializer {
    private static volatile SdkInitializer instance;
    private LGPrivacyPolicyCallback privacyCallback;
    private LGConfig config;
    SharedPreferences initPrefs;
    boolean initActivityLaunched;

    /**
     * Only the first call builds the instance and runs startInit, inside the lock. A later call
     * with a different config is ignored.
     */
    public static void init(Context context, LGConfig config) {
        if (instance == null) {
            synchronized (SdkInitializer.class) {
                if (instance == null) {
                    instance = new SdkInitializer(config);
                    instance.startInit(context);
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static SdkInitializer getInstance() {
        return instance;
    }

    public LGConfig getConfig() {
        return config;
    }

    private SdkInitializer(LGConfig config) {
        this.config = config;
    }

    /**
     * initPrefs must come before checkPrivacyPolicy, because isPrivacyAgreed reads initPrefs. On
     * MIUI devices the chain stops after ConfigInitializer, so neither the privacy check nor the
     * permission request starts here.
     */
    private void startInit(Context context) {
        applyDebugConfig();
        DebugLog.d("GameSdkInit", "initStart");

        ActivityHolder.init(context);
        ActivityTracker.init(context);
        initDomainConfig(context);
        initPrefs(context);
        ConfigInitializer.init(context, config);
        if (!MiuiUtils.isMiui(context)) {
            checkPrivacyPolicy();
        }
    }

    private void applyDebugConfig() {
        // Only raises the log level to VERBOSE; a non-debug config leaves the level unchanged.
        if (config.isAd_isDebug()) {
            LogUtil.setLevel(Log.VERBOSE);
        }
    }

    private void initDomainConfig(final Context context) {
        // Registers an anonymous provider whose methods return the given context, true, a fixed id
        // string, the SDK version code and a one-element array holding the current domain.
        com.bytedance.sdk.adtnc.a_2.a().a(new com.bytedance.sdk.adtnc.sdk.b.a_2() {

            @Override
            public Context a() {
                return context;
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public String c() {
                return "YOUR_APP_ID";
            }

            @Override
            public int d() {
                return AppConstant.LG_SDK_VERSION_CODE;
            }

            @Override
            public String[] g() {
                return new String[]{AppConstant.GetCurrentDomain()};
            }
        });
    }

    /**
     * A stored agreement skips the network fetch entirely. Otherwise the fetched config picks
     * between showing the policy and going straight to permissions.
     */
    private void checkPrivacyPolicy() {
        if (isPrivacyAgreed()) {
            DebugLog.d("GameSdkInit", "user had agree");
            requestPermissions();
        } else {
            DebugLog.d("GameSdkInit", "checkPrivacyPolicy net");
            new PrivacyConfigLoader(ActivityHolder.getActivity()).fetchConfig(new PrivacyConfigLoader.ConfigCallback() {
                @Override
                public void onResult(boolean showPrivacy) {
                    if (showPrivacy) {
                        showPrivacyPolicy();
                    } else {
                        requestPermissions();
                    }
                }
            });
        }
    }


    public void showPrivacyPolicy() {
        DebugLog.d("GameSdkInit", "showPrivacyPolicy");
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // On tablets the policy screen opens right away from the current activity.
                if (DimenUtils.isPad(ActivityHolder.getActivity())) {
                    InitActivity.showPrivacyPolicy(ActivityHolder.getActivity());
                } else {
                    // On other devices the screen waits until the next activity is created. The
                    // flag is cleared first, so only the first onActivityCreated after
                    // registration acts.
                    initActivityLaunched = false;
                    ((Application) ActivityHolder.getActivity().getApplicationContext())
                            .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                                @Override
                                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                                    // The flag guards against further onActivityCreated calls that
                                    // arrive before the posted unregister has run.
                                    if (!initActivityLaunched) {
                                        initActivityLaunched = true;
                                        final Application.ActivityLifecycleCallbacks callbacks = this;

                                        MainHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //取消注册，否则会执行多次
                                                ((Application) ActivityHolder.getActivity().getApplicationContext())
                                                        .unregisterActivityLifecycleCallbacks(callbacks);
                                                // Runs after unregistering, using whichever activity
                                                // ActivityHolder holds at that moment.
                                                InitActivity.showPrivacyPolicy(ActivityHolder.getActivity());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onActivityStarted(@NonNull Activity activity) {

                                }

                                @Override
                                public void onActivityResumed(@NonNull Activity activity) {

                                }

                                @Override
                                public void onActivityPaused(@NonNull Activity activity) {

                                }

                                @Override
                                public void onActivityStopped(@NonNull Activity activity) {

                                }

                                @Override
                                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                                }

                                @Override
                                public void onActivityDestroyed(@NonNull Activity activity) {

                                }
                            });
                }
            }
        });
    }

    public void requestPermissions() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                checkPermission(getPermissionList());
            }
        });
    }

    public void setPrivacyPolicyCallback(LGPrivacyPolicyCallback callback) {
        this.privacyCallback = callback;
    }

    /**
     * The value returned by the callback's onUserAgree is used as-is, and may be null or empty.
     * Without a callback, a default list of phone-state, storage and location permissions is
     * requested.
     */
    private List<String> getPermissionList() {
        List<String> permissions;
        if (privacyCallback != null) {
            permissions = privacyCallback.onUserAgree();
        } else {
            permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return permissions;
    }

    private void checkPermission(List<String> permissions) {
        DebugLog.d("GameSdkInit", "checkPermission: " + permissions);
        // A null or empty list skips the permission request and goes straight to
        // onPermissionResult with two empty lists.
        if (permissions != null && permissions.size() > 0) {
            String[] allPermissions = new String[permissions.size()];
            permissions.toArray(allPermissions);
            // The static callback is set before the request starts, so the fragment's result is
            // routed back into onPermissionResult.
            PermissionFragment.callback = new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> allows, List<String> denys) {
                    onPermissionResult(allows, denys);
                }
            };
            InitActivity.requestPermissions(ActivityHolder.getActivity(), false, allPermissions);
        } else {
            onPermissionResult(new ArrayList<String>(), new ArrayList<String>());
        }
    }

    /**
     * The allow and deny lists are only logged. The SDK init is posted either way, so denied
     * permissions do not stop it.
     */
    public void onPermissionResult(List<String> allowPermissions, List<String> denyPermission) {
        DebugLog.d("GameSdkInit", "permission result: allow: " + allowPermissions + " deny: " + denyPermission);

        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                initGameSdk();
            }
        });
    }

    private void initGameSdk() {
        DebugLog.d("GameSdkInit", "start init GameSdk");
        // Any Throwable from InitEntry is caught and logged, so GameSdkManager.init still runs
        // after that step fails.
        try {
            JLibrary.InitEntry(ActivityHolder.getActivity());
        } catch (Throwable e) {
            DebugLog.d("LightGameLog", "InitEntry fail: " + e.getMessage());
            e.printStackTrace();
        }

        GameSdkManager.init(ActivityHolder.getActivity(), config);
    }


    private void initPrefs(Context context) {
        initPrefs = context.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE);
    }

    /**
     * Returns false when nothing is stored, or when reading fails, for example before initPrefs
     * has run.
     */
    private boolean isPrivacyAgreed() {
        try {
            return initPrefs.getBoolean("key_is_agree_privacy_policy", false);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Write failures are swallowed, so the agreement may not persist and the policy check would
     * run again on the next start.
     */
    public void setPrivacyAgreed() {
        try {
            initPrefs.edit().putBoolean("key_is_agree_privacy_policy", true).apply();
        } catch (Throwable e) {
        }
    }

    /**
     * The key is the url plus "_time", so url "cfg" is stored under "cfg_time".
     */
    public void saveTimestamp(String url, long timestamp) {
        try {
            initPrefs.edit().putLong(url + "_time", timestamp).apply();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns -1 when no timestamp exists for the url or when the read fails.
     */
    public long getTimestamp(String url) {
        try {
            return initPrefs.getLong(url + "_time", -1);
        } catch (Throwable e) {
            return -1;
        }
    }
}
