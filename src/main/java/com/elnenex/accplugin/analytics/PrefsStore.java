/*
 * Wraps one private SharedPreferences file; the editor is created once in the constructor and
 * reused, and putString commits synchronously before returning.
 */
package com.elnenex.accplugin.analytics;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsStore {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("CobubRazor_SharedPref",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public final void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Gets the string.
     */
    public final String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    /**
     * defaultvalue is unboxed on the call, so it must not be null.
     */
    public final Boolean getBoolean(String key, Boolean defaultvalue) {
        return prefs.getBoolean(key, defaultvalue);
    }

}
