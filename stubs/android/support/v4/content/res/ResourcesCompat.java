/*
 * Stand-in for the support library's ResourcesCompat (android.support.v4.content.res), which
 * support-v4 r7 lacks. Only the member the code calls.
 */
package android.support.v4.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;

public class ResourcesCompat {

    /** The font resource; before Android 8.0 the platform loads no font resources, so it throws. */
    public static Typeface getFont(Context context, int id) throws Resources.NotFoundException {
        if (Build.VERSION.SDK_INT >= 26) {
            return context.getResources().getFont(id);
        }
        // Throws below API 26 in this stub, where the support library loads the font itself.
        throw new Resources.NotFoundException("Font resources need Android 8.0: " + id);
    }
}
