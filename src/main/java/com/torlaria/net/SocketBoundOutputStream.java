package com.torlaria.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An output stream of a socket whose close only flushes, leaving the socket
 * open for the data that follows the key exchange.
 * The socket itself is closed through Socket.close().
 */
class SocketBoundOutputStream extends FilterOutputStream
{
    SocketBoundOutputStream (Socket socket, OutputStream out)
    {
	super(out);
    }

    /**
     * Passes the array on in one call; FilterOutputStream's own version would write it byte by
     * byte.
     */
    public void write (byte[] b, int off, int len) throws IOException
    {
	out.write(b, off, len);
    }

    /**
     * Flushes instead of closing, so key-exchange bytes reach the peer while the socket stays
     * open.
     */
    public void close () throws IOException
    {
	flush();
    }
}
