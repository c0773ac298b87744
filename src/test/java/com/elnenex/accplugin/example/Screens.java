/*
 * Builds a PNG of the screen by drawing layers into one bitmap the size of the activity's decor
 * view. The decor view is drawn first, and then each other view that Robolectric's window manager
 * holds is drawn over it, shifted by its layout x and y. The decor view must already be laid out:
 * a width or height of 0 makes Bitmap.createBitmap throw.
 */
package com.elnenex.accplugin.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;

/** Saves what a person would see: the activity and every window added over it. */
final class Screens {
    static void save(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            if (view == decor) {
                // Without this skip the decor view would be drawn a second time, over the windows
                // it lies under.
                continue; // the activity's own window lies under the windows added over it
            }
            // The cast requires each window to have been added with WindowManager.LayoutParams.
            // The x and y offsets place a window correctly only when its gravity is left and top.
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            // Saving and restoring the canvas keeps each translate from adding to the next
            // window's offset.
            canvas.save();
            canvas.translate(lp.x, lp.y);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // For PNG the quality value is ignored, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + path);
    }
}
