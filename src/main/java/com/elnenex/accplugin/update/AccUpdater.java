/*
 * Singleton that runs one background update check. getInstance fixes the context and the save path
 * under the app's private plugins directory, and start launches UpdateTask on a new thread at most
 * once per instance.
 */
package com.elnenex.accplugin.update;

import android.content.Context;

import java.io.File;

public final class AccUpdater {
    private static AccUpdater instance;
    static String updateUrl = "https://api.service.example/api/updatesdk/", savePath = "";
    Context context;
    private boolean started = false;

    public static AccUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new AccUpdater();
            savePath = context.getDir("plugins", Context.MODE_PRIVATE).getPath() + File.separator + "acc.apk";
            instance.context = context;
        }
        return instance;
    }

    public final void start() {
        if (started) {
            return;
        }
        started = true;
        new Thread(new UpdateTask(this)).start();
    }
}
