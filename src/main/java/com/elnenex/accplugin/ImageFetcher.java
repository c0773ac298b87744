/*
 * Loads images from URLs off the main thread and shows them in an ImageView. Downloads run on a
 * fixed pool of three threads, so at most three fetch at once and the rest wait in the pool's
 * queue. Each decoded bitmap is posted back to the main thread, where views may be touched.
 */
package com.elnenex.accplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.elnenex.plugin.utils.HttpUtil;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageFetcher {
    private static ImageFetcher instance;
    private final Handler mainHandler;
    private final Executor executor;

    public static ImageFetcher getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new ImageFetcher(context);
    }

    private ImageFetcher(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newFixedThreadPool(3);
    }

    /**
     * The bytes from HttpUtil.doHttpGet are decoded with BitmapFactory. If decoding yields null,
     * the view is left as it was. An IOException is only logged; the caller gets no callback
     * either way.
     */
    public void loadImage(final String url, final ImageView imageView) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = HttpUtil.doHttpGet(url);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException ex) {
                    Log.e("ResourceFetcher", "[loadImageInto] ex: " + ex.getMessage());
                }
            }
        };
        this.executor.execute(r);
    }
}
