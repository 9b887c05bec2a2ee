/*
 * Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), which is served only as
 * an Android archive. An ImageView that shows a GifDrawable, or a GIF given as its source, as the
 * GIF's first frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
