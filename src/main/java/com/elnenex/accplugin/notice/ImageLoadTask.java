/*
 * Background job for ImageLoader that downloads bytes from a URL on a pool thread and decodes them
 * into a Bitmap. It then posts a ShowBitmapTask to the shared main handler, so the ImageView is
 * touched only on the main thread.
 */
package com.elnenex.accplugin.notice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.elnenex.accplugin.util.ApiClient;

import java.io.IOException;

final class ImageLoadTask implements Runnable {

    final ImageLoader loader;
    final String url;
    final ImageView view;

    ImageLoadTask(ImageLoader loader, String url, ImageView view) {
        this.loader = loader;
        this.url = url;
        this.view = view;
    }


    @Override
    public final void run() {
        try {
            byte[] data = ApiClient.fetchBytes(this.url);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            this.loader.mainHandler.post(new ShowBitmapTask(this, bitmap));
        } catch (IOException e) {
            // Network failures are only logged, and the view keeps whatever image it already had.
            Log.e("ResourceFetcher", "[loadImageInto] ex: " + e.getMessage());
        }
    }

}
