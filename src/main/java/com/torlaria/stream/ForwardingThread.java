package com.torlaria.stream;

import java.io.IOException;

/**
 * This thread forwards data from endpoint A to endpoint B, with
 * no intermediate byte-level processing.
 */
final class ForwardingThread extends Thread {

    private final StreamProxy proxy;

    ForwardingThread(StreamProxy proxy, String name) {
        super(name);
        this.proxy = proxy;
    }

    public void run() {
        // Each read moves at most 2048 bytes, and writeB gets only the n bytes actually read.
        byte[] buf = new byte[2048];
        while (true) {
            int n;

            try {
                n = this.proxy.readA(buf, 0, buf.length);

                if (n == -1) {
                    /*
                     * End of stream on endpoint A.
                     */
                    break;
                }

                this.proxy.writeB(buf, 0, n);        
            } catch (IOException ioe) {
                // An I/O error on either side quietly ends this direction only. The other
                // direction runs in its own thread.
                break;
            }
        }
    }
}
