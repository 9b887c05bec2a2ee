/*
 * Shows a prompt naming the target account with Cancel and Bind buttons. Bind submits an account
 * bind when the game has a logged-in user; otherwise it waits for the device and install IDs and
 * submits a device bind. Both outcomes of the request go through finishWithResult as RESULT_OK
 * with status and message. Cancel and Back set RESULT_CANCELED with no data. Every exit runs
 * finishBind, which may bring the game back to the front before finishing.
 */
package com.ss.union.vapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.applog.DeviceIdWaiter;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.vapp.bind.GameBindRequest;
import com.ss.union.vapp.bindbase.GameBindBase;
import com.ss.union.vapp.model.result.GameBindResult;

/**
 * Asks the user to bind the game's account (or, without a login, this device) to the companion
 * app account named by a bind token. The result goes back as "status" (0 on success) and "msg";
 * with returnToCaller it reaches the app that opened the link, otherwise a link returns to the
 * game.
 */
public class VBindAccountActivity extends Activity {
    private static final String EXTRA_BIND_TOKEN = "v_bind_token";
    private static final String EXTRA_NICK_NAME = "v_nick_name";
    private static final String EXTRA_RETURN_TO_CALLER = "v_return";
    private static final String EXTRA_FROM_SCHEME = "from_scheme";

    private String bindToken;
    private boolean returnToCaller;
    private boolean fromScheme;
    private Button bindButton;

    public static void start(Context context, String bindToken, String nickName, boolean returnToCaller, boolean fromScheme) {
        Intent intent = new Intent(context, VBindAccountActivity.class);
        intent.putExtra(EXTRA_BIND_TOKEN, bindToken);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_RETURN_TO_CALLER, returnToCaller);
        intent.putExtra(EXTRA_FROM_SCHEME, fromScheme);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; in
        // that branch the result-forwarding flag is never added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (returnToCaller) {
            // The caller's request for a result passes through to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        bindToken = intent.getStringExtra(EXTRA_BIND_TOKEN);
        returnToCaller = intent.getBooleanExtra(EXTRA_RETURN_TO_CALLER, false);
        fromScheme = intent.getBooleanExtra(EXTRA_FROM_SCHEME, false);
        // The nickname is only put into the prompt text and is not kept in a field.
        setContentView(createContentView(intent.getStringExtra(EXTRA_NICK_NAME)));
    }

    private View createContentView(String nickName) {
        // Converts 16 dp to pixels, so a screen with density 2.0 gets 32 px of padding on every
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setTextColor(Color.BLACK);
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        message.setText("是否将当前游戏账号绑定到 " + nickName + "？");
        root.addView(message);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, padding, 0, 0);
        Button cancelButton = new Button(this);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(cancelButton);
        bindButton = new Button(this);
        bindButton.setText("绑定");
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        buttons.addView(bindButton);
        root.addView(buttons);
        return root;
    }

    private void bind() {
        // Stops a second tap from sending a second request; the button is never enabled again
        // because both callbacks finish the activity.
        bindButton.setEnabled(false);
        final GameBindBase callback = new GameBindBase() {
            @Override
            public void onSuccess(GameBindResult result) {
                // Stores the returned account data before the toast and result, so the stored data
                // is updated before the activity closes.
                VAppUserRefresher.updateUserInfo(result.data);
                ToastUtil.show(VBindAccountActivity.this, "绑定成功");
                finishWithResult(0, "绑定成功");
            }

            @Override
            public void onFailure(GameBindResult result, int errorCode) {
                // TextUtils.isEmpty also covers a null message, so either case falls back to the
                // default failure text.
                String msg = TextUtils.isEmpty(result.message) ? "绑定失败" : result.message;
                ToastUtil.show(VBindAccountActivity.this, msg);
                // The request's error code becomes the status the caller receives.
                finishWithResult(errorCode, msg);
            }
        };
        AppData appData = AppData.getInstance();
        // A null AppData counts as not logged in and takes the device-bind path.
        if (appData != null && appData.isLoggedIn()) {
            GameBindRequest.createAccountBind(this, bindToken, appData.getOpenId(), appData.getToken(), callback).submit();
        } else {
            // The device bind is sent only once both IDs are reported; until then the button stays
            // disabled.
            new DeviceIdWaiter().waitForDeviceIds(new DeviceIdWaiter.DeviceIdListener() {
                @Override
                public void onDeviceIdReady(String deviceId, String installId) {
                    GameBindRequest.createDeviceBind(VBindAccountActivity.this, bindToken, deviceId, installId, callback).submit();
                }
            });
        }
    }

    private void cancel() {
        // No result Intent is set, so the caller gets no status or msg extras.
        setResult(RESULT_CANCELED);
        finishBind();
    }

    @Override
    public void onBackPressed() {
        // Routing Back through cancel() gives the same result and the same return-to-game step as
        // the Cancel button.
        cancel();
    }

    private void finishWithResult(int status, String msg) {
        // A callback that arrives after the activity is already finishing, for example after the
        // user cancelled, leaves the earlier result in place and does not relaunch the game a
        // second time.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("status", status);
        data.putExtra("msg", msg);
        setResult(RESULT_OK, data);
        finishBind();
    }

    /**
     * A link that does not return to its caller leaves the user in the game.
     */
    private void finishBind() {
        if (fromScheme && !returnToCaller) {
            // Returns null when the package has no launcher activity; in that case the activity
            // only finishes.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // NEW_TASK lets the launch intent bring the game's existing task forward.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
        finish();
    }
}
