/*
 * Stand-in for the image loader Glide's request builder under its obfuscated name i (repackaged
 * under com.ss.union.glide). a(int) sets the placeholder, b(int) the error image, h() crops to a
 * circle, and a(ImageView) or into(ImageView) loads the image into the view: a resource at once,
 * a URL, URI or file on a worker thread, shown on the main thread.
 */
package com.ss.union.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads each request afresh, with no memory or disk cache and at the image's full size, unlike
 * Glide, which caches decoded images and downsamples them to the view.
 */
public class i {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "glide-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String source;
    private final int resourceId;
    private int placeholderId;
    private int errorId;
    private boolean circleCrop;

    i(String source) {
        this.source = source;
        this.resourceId = 0;
    }

    i(int resourceId) {
        this.source = null;
        this.resourceId = resourceId;
    }

    /** The image shown while loading. */
    public i a(int placeholderResourceId) {
        placeholderId = placeholderResourceId;
        return this;
    }

    /** The image shown when loading fails. */
    public i b(int errorResourceId) {
        errorId = errorResourceId;
        return this;
    }

    /** Crops the image to a circle. */
    public i h() {
        circleCrop = true;
        return this;
    }

    public void a(ImageView view) {
        into(view);
    }

    /**
     * Unlike Glide, into() neither clears an earlier request on the same view, so a slower older
     * load can replace a newer image, nor asserts that it runs on the main thread.
     */
    public void into(final ImageView view) {
        // A resource is decoded here, on the calling thread, where Glide decodes it in the
        // background after showing any placeholder.
        if (resourceId != 0) {
            Bitmap bitmap = circleCrop ? BitmapFactory.decodeResource(view.getResources(), resourceId) : null;
            if (bitmap != null) {
                view.setImageBitmap(circle(bitmap));
            } else {
                view.setImageResource(resourceId);
            }
            return;
        }
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        if (TextUtils.isEmpty(source)) {
            showError(view);
            return;
        }
        final Context context = view.getContext().getApplicationContext();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = decode(context, source);
                    if (decoded != null && circleCrop) {
                        decoded = circle(decoded);
                    }
                } catch (Exception e) {
                    Log.w("Glide", "Load failed: " + source, e);
                }
                final Bitmap bitmap = decoded;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else {
                            showError(view);
                        }
                    }
                });
            }
        });
    }

    private void showError(ImageView view) {
        if (errorId != 0) {
            view.setImageResource(errorId);
        }
    }

    private static Bitmap decode(Context context, String source) throws Exception {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
        if (scheme != null) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        return BitmapFactory.decodeFile(source);
    }

    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
