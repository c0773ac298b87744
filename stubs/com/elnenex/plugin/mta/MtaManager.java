/*
 * Stand-in for the host shell's analytics client. An analytics service is not rebuilt: events are
 * written to Android's log under the tag "HostMta".
 */
package com.elnenex.plugin.mta;

import android.util.Log;

import java.util.HashMap;

public class MtaManager {
    private static final MtaManager instance = new MtaManager();

    public static MtaManager getInstance() {
        return instance;
    }

    public void track(String eventId, HashMap<String, String> params) {
        Log.d("HostMta", eventId + " " + params);
    }
}
