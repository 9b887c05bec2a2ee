package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Window style set before an SDK activity's super.onCreate: no title bar, and a transparent
 * background when the intent asks for it with the boolean extra "bg_transparent".
 */
public class StyleUtil {

    public static void applyWindowStyle(Activity activity) {
        if (activity == null) {
            return;
        }
        // requestWindowFeature has to run before content is set, or the platform throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra("bg_transparent", false)) {
            // Only with the extra set; otherwise the theme's background stays.
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
