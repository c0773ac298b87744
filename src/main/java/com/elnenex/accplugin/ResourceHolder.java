/*
 * Holds one process-wide Resources object for fetching strings and drawables. Only the first
 * non-null value passed to setResources is kept, because later calls return early. The string
 * getters need that call to have happened; the drawable helpers fall back to null.
 */
package com.elnenex.accplugin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class ResourceHolder {
    private static ResourceHolder instance;
    private Resources resources = null;

    public static synchronized ResourceHolder getInstance() {
        if (instance == null) {
            instance = new ResourceHolder();
        }
        return instance;
    }

    public final void setResources(Resources res) {
        if (this.resources != null) {
            return;
        }
        this.resources = res;
    }

    /**
     * Returns null before setResources, so setViewBackground and setImage then clear the view's
     * background or image.
     */
    private Drawable getDrawable(int resId) {
        if (this.resources == null) {
            return null;
        }
        return this.resources.getDrawable(resId);
    }

    public final void setViewBackground(View view, int resId) {
        Drawable draw = getDrawable(resId);
        view.setBackgroundDrawable(draw);
    }

    public final void setImage(ImageView view, int resId) {
        Drawable draw = getDrawable(resId);
        view.setImageDrawable(draw);
    }

    public final Resources getResources() {
        return this.resources;
    }

    /**
     * Throws NullPointerException if setResources has not supplied a value yet; getFormattedString
     * behaves the same.
     */
    public final String getString(int resId) {
        return this.resources.getString(resId);
    }

    public final String getFormattedString(int resId, Object... formatArgs) {
        return this.resources.getString(resId, formatArgs);
    }
}
