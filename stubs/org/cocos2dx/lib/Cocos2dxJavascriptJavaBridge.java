/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge, which hands a line of script to
 * the game's JavaScript. There is no script engine here: each line is logged and kept, so a run can
 * read what the script was told.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static synchronized int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        evaluated.add(value);
        return 0;
    }
}
