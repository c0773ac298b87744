/*
 * Main-thread step of an image load: sets the decoded bitmap on the ImageLoadTask's view, and
 * skips null when decoding failed.
 */
package com.elnenex.accplugin.notice;

import android.graphics.Bitmap;

final class ShowBitmapTask implements Runnable {

    final ImageLoadTask loadTask;
    final Bitmap bitmap;

    ShowBitmapTask(ImageLoadTask loadTask, Bitmap bitmap) {
        this.loadTask = loadTask;
        this.bitmap = bitmap;
    }


    @Override
    public final void run() {
        if (this.bitmap != null) {
            this.loadTask.view.setImageBitmap(this.bitmap);
        }
    }

}
