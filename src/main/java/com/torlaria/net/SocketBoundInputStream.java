package com.torlaria.net;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.Socket;

/**
 * An input stream of a socket whose close leaves the socket open: the key
 * exchange closes the object stream it layers on it and goes on reading.
 * The socket itself is closed through Socket.close().
 */
class SocketBoundInputStream extends FilterInputStream
{
    SocketBoundInputStream (Socket socket, InputStream in)
    {
	super(in);
    }

    /**
     * Does nothing, so closing an object stream layered on this one leaves the socket readable.
     */
    public void close ()
    {
    }
}
