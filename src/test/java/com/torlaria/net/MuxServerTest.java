/*
 * Runs the channel multiplexing server on loopback and checks two things: a connection that never
 * sends anything must not stop a later channel client from being served, and closing a channel
 * must end its queued connections and wake a blocked accept. Both tests get a running server from
 * startedServer, and their timeouts turn a hang into a failure.
 */
package com.torlaria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.junit.Test;

public class MuxServerTest {

    @Test(timeout = 10000)
    public void aSilentClientDoesNotHoldUpTheNext() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The silent socket connects first and never writes, so the channel 7 client can only be
        // accepted if the server does not wait on it.
        MuxServer server = startedServer(loopback);
        ServerSocket channel = server.openChannel(7);
        try (Socket silent = new Socket(loopback, server.getLocalPort());
                Socket client = new MuxClientSocket(loopback, 7, server.getLocalPort());
                Socket served = channel.accept()) {
            client.getOutputStream().write(42);
            assertEquals(42, served.getInputStream().read());
        }
    }

    @Test(timeout = 10000)
    public void closingAChannelClosesItsQueueAndWakesAccept() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        MuxServer server = startedServer(loopback);
        MuxServerSocket queued = server.openChannel(8);
        try (Socket client = new MuxClientSocket(loopback, 8, server.getLocalPort())) {
            // Polls until the client sits in the channel's pending queue, so the close below acts
            // on a queued connection instead of racing the server.
            while (queued.pending.isEmpty())
                Thread.sleep(10);
            queued.close();
            assertEquals(-1, client.getInputStream().read());
        }
        final ServerSocket waited = server.openChannel(9);
        // Errors in this thread are dropped; if the close never happens, accept keeps blocking and
        // the test timeout fails it.
        new Thread(() -> {
            try {
                Thread.sleep(200);
                waited.close();
            } catch (Exception e) {
            }
        }).start();
        try {
            waited.accept();
            fail();
        } catch (SocketException e) {
        }
    }

    private static MuxServer startedServer(InetAddress loopback) throws InterruptedException {
        // Port 0 lets the system pick a free port; the loop waits until getLocalPort stops
        // reporting -1.
        MuxServer server = new MuxServer(loopback, 0);
        server.start();
        while (server.getLocalPort() == -1)
            Thread.sleep(10);
        return server;
    }
}
