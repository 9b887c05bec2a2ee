/*
 * Entry page for intents sent by an external scheme. It asks a SchemeDispatcher whether any
 * handler matches. If the game's app data is available, it handles the intent at once; otherwise
 * it waits for the SDK init callback, then closes. If the SDK instance cannot be obtained, it
 * returns an error result and kills its own process.
 */
package com.ss.union.scheme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkInitializer;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.init.fragment.PrivacyPolicyFragment;

/**
 * 外部 scheme 拉起的中间页，分发 intent 后关闭页面
 */
public class LGSchemeActivity extends FragmentActivity {

    private SchemeDispatcher schemeDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the init callback below still uses it after onCreate has
        // returned.
        schemeDispatcher = new SchemeDispatcher(getIntent());
        if(!schemeDispatcher.canHandle(this)){
            SchemeLog.logInfo("非法的intent，return");
            finish();
        }else if(isGameInitialized()){
            schemeDispatcher.handle(this);
            finish();
        }else if(schemeDispatcher.dispatch(this)){
            if (!isSdkInitialized()) {
                String msg = "游戏没有正常初始化，拉起失败，请打开游戏后重试";
                Log.e("LGScheme", msg);
                Intent intent = new Intent();
                // The caller receives the status and msg extras with RESULT_OK, and then
                // killProcess ends this process.
                intent.putExtra("status", 9999);
                intent.putExtra("msg", msg);
                setResult(RESULT_OK, intent);
                killProcess();
            } else {
                PrivacyPolicyFragment.shouldMoveTaskToBack = false;
                // 等待游戏完成 SDK 初始化后再处理 scheme
                LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
                    @Override
                    public void onInitSuccess() {
                        Log.e("LGScheme", "游戏初始化成功");
                        // Runs only after the SDK reports success, so the page stays open until
                        // then.
                        schemeDispatcher.handle(LGSchemeActivity.this);
                        finish();
                    }
                });
            }
        }

    }

    private void killProcess() {
        finish();
        Log.e("LGScheme", "当前cp没有初始化sdk，准备销毁进程");
        Process.killProcess(Process.myPid());
    }

    private boolean isSdkInitialized() {
        try {
            // A null instance or any exception counts as not initialized.
            return SdkInitializer.getInstance() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isGameInitialized(){
        try {
            // The return value is unused; the call only checks that getInstance does not throw.
            AppData.getInstance();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 1001 are passed through unchanged to this page's caller, and
        // other codes are ignored.
        if(requestCode == 1001){
            setResult(resultCode, data);
            finish();
        }
    }
}
