/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), which is served only as an
 * Android archive with a native decoder. The platform's BitmapFactory decodes a GIF's first frame,
 * so this drawable shows that frame, still.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap frame = BitmapFactory.decodeResource(res, id);
        // Missing ids land here too; the library throws NotFoundException.
        if (frame == null) {
            throw new IOException("Not an image resource: " + id);
        }
        return frame;
    }
}
