/*
 * Process-wide image loader. init creates the single instance exactly once, and getInstance
 * returns it. loadImageInto queues an ImageLoadTask on a three-thread pool, and that task sends
 * its result back through mainHandler.
 */
package com.elnenex.accplugin.notice;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ImageLoader {

    private static ImageLoader instance;
    public static void init() {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    /**
     * Shared with ImageLoadTask, which posts decoded bitmaps here so that ImageView updates happen
     * on the main looper.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor executor = Executors.newFixedThreadPool(3);

    private ImageLoader() {

    }

    public final void loadImageInto(String url, ImageView imageView) {
        ImageLoadTask task = new ImageLoadTask(this, url, imageView);
        this.executor.execute(task);
    }

}
