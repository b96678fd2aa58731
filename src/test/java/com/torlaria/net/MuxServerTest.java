package com.torlaria.net;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class MuxServerTest {

    @Test(timeout = 10000)
    public void aSilentClientDoesNotHoldUpTheNext() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        MuxServer server = new MuxServer(loopback, 0);
        server.start();
        while (server.getLocalPort() == -1)
            Thread.sleep(10);
        ServerSocket channel = server.openChannel(7);
        try (Socket silent = new Socket(loopback, server.getLocalPort());
                Socket client = new MuxClientSocket(loopback, 7, server.getLocalPort());
                Socket served = channel.accept()) {
            client.getOutputStream().write(42);
            assertEquals(42, served.getInputStream().read());
        }
    }
}
