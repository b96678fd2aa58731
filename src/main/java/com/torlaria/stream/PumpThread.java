package com.torlaria.stream;

import java.io.IOException;

/**
 * Reads from a StreamProxy's source and writes to its target.
 *
 * @see StreamProxy
 */
final class PumpThread extends Thread {
    private final StreamProxy proxy;

    PumpThread(StreamProxy proxy, String name) {
        super(name);
        this.proxy = proxy;
    }

    /**
     * Stops when readB returns -1 or on the first IOException, which ends the thread without
     * reporting it.
     */
    public void run() {
        byte[] buffer = new byte[2048];

        // Read at B and write at A

        try {
            int n;
            // While there's still something to read.

            while ((n = proxy.readB(buffer, 0, buffer.length)) != -1) {
                proxy.writeA(buffer, 0, n);
            }
        } catch (IOException e) {
            // Catch the IOException and return
            return;
        }
    }
}
