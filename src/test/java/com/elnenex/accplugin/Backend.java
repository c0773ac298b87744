/*
 * Keeps one BackendServer per test class: the first serve starts it, later calls reset it, and
 * stop shuts it down so that the next serve starts a new one.
 */
package com.elnenex.accplugin;

import backend.BackendServer;

/** The backend stand-in, started for a test class, set back to its data for each test, stopped after. */
public final class Backend {
    private static BackendServer server;

    public static synchronized BackendServer serve() throws Exception {
        // An earlier test's plugin ends first, so its requests don't count in this test.
        PluginHost.endEarlierRun();
        if (server == null) {
            server = BackendServer.start();
        } else {
            // reset restores the server's data between tests without a restart.
            server.reset();
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
