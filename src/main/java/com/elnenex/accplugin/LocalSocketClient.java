/*
 * Wraps an Android LocalSocket. connectSocket opens it by address with retries, and writeSpeed
 * sends an integer as one newline-terminated text line.
 */
package com.elnenex.accplugin;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.OutputStream;

public final class LocalSocketClient {
    private LocalSocket socket;
    private String name;

    public LocalSocketClient(String name) {
        this.name = name;
    }

    /**
     * Returns false only when the write throws. With no connected socket it writes nothing and
     * still returns true.
     */
    public final boolean writeSpeed(int speed) {
        if (this.socket != null && this.socket.isConnected()) {
            try {
                OutputStream out = this.socket.getOutputStream();
                // For example, 500 is sent as the bytes of "500\n" in the platform default
                // charset.
                String content = "" + speed + "\n";
                out.write(content.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Makes up to five attempts and sleeps one second after each, including a successful one. A
     * failed attempt closes and nulls the socket so the loop creates a new one. The result
     * reflects the final socket state.
     */
    public final boolean connectSocket(String key) {
        int count = 0;
        while (count < 5 && (this.socket == null || !this.socket.isConnected())) {
            this.socket = new LocalSocket();
            try {
                this.socket.connect(new LocalSocketAddress(key));
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    this.socket.close();
                    this.socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            count++;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        return this.socket != null && this.socket.isConnected();
    }
}
