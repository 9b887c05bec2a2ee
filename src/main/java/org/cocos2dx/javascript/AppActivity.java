package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. The engine runs the game script; onCreate sets each part of the
 * Android side going before the script calls into it.
 */
public class AppActivity extends Cocos2dxActivity {
    public static String g_Channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g_Channel = getString(R.string.channel);
        com.reyun.game.sdk.Tracking.initWithKeyAndChannelId(getApplication(), getString(R.string.reyun_game_app_key), g_Channel);
        com.reyun.tracking.sdk.Tracking.initWithKeyAndChannelId(getApplication(), getString(R.string.reyun_tracking_app_key), g_Channel);
    }
}
