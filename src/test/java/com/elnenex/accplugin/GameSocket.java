/*
 * A Robolectric shadow for LocalSocket. Tests register a named byte buffer with listen, connect
 * succeeds only for a registered name, and writes go straight into that buffer. Registrations are
 * static and safe to share across threads, and each listen replaces all of them.
 */
package com.elnenex.accplugin;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the game side of the local socket (the device-level speed hook, which can't run
 * here): a socket connects only to a name that a test listens on, and what it writes is kept.
 */
@Implements(LocalSocket.class)
public class GameSocket {
    private static final Map<String, ByteArrayOutputStream> games = new ConcurrentHashMap<>();
    private ByteArrayOutputStream stream;

    public static ByteArrayOutputStream listen(String name) {
        // Clearing drops every earlier buffer, so sockets that still hold one fail on their next
        // getOutputStream.
        games.clear();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        games.put(name, received);
        return received;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        stream = games.get(endpoint.getName());
        if (stream == null) {
            // An unregistered name fails like a refused connection.
            throw new IOException("connection refused: " + endpoint.getName());
        }
    }

    @Implementation
    protected boolean isConnected() {
        return stream != null;
    }

    /** A game that listens again has closed its end of the sockets made before. */
    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        // ByteArrayOutputStream keeps Object equality, so this asks whether this exact buffer is
        // still registered.
        if (!games.containsValue(stream)) {
            throw new IOException("broken pipe");
        }
        return stream;
    }

    @Implementation
    protected void close() {
        // Closing forgets the buffer, so isConnected then reports false.
        stream = null;
    }
}
