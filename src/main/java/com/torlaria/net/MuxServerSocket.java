/*
 * Stands in for a ServerSocket whose accept returns sockets that MuxServer hands over, not ones
 * from its own listener. enqueue appends to a FIFO under the object's lock, and accept waits on
 * that lock until the queue is non-empty or closed is set. close unregisters the channel and wakes
 * waiters.
 */
package com.torlaria.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

//
// This class sits .accept-ing sockets from its parent MuxServer
// and ServerSocket entry ports.
//
public class MuxServerSocket extends ServerSocket
{
    int port;
    Vector pending = new Vector();
    MuxServer server;
    InetAddress bindAddress;
    boolean closed;

    public MuxServerSocket (MuxServer server, int port)
      throws IOException
    {
	this(server, port, 50);
    }

    public MuxServerSocket (MuxServer server, int port, int backlog)
      throws IOException
    {
	this(server, null, port, backlog);
    }

    public MuxServerSocket (MuxServer server, InetAddress bindAddress,
      int port, int backlog) throws IOException
    {
	// The superclass binds an ephemeral port, which the next step releases, so this object never
	// listens itself.
	super(0);
	try
	{
	    super.close();
	}
	catch (Exception e)
	{
	}
	this.server = server;
	this.bindAddress = bindAddress;
	// Holds the full channel id from openChannel; removeSession masks it back to the low 16-bit
	// key.
	this.port = port;
    }

    public synchronized Socket accept() throws IOException
    {
	try
	{
	    while (true)
	    {
		if (closed)
		    throw new SocketException("Socket is closed");
		if (pending.size() != 0)
		    break;
		// wait releases the lock so enqueue and close can run meanwhile.
		wait();
	    }
	}
	catch (InterruptedException e)
	{
	    // An interrupt surfaces as InterruptedIOException, leaving the queue untouched.
	    throw new InterruptedIOException(e.getMessage());
	}
	Socket socket = (Socket)(pending.firstElement());
	pending.removeElementAt(0);
	return socket;
    }

    synchronized void enqueue (Socket socket)
    {
	pending.addElement(socket);
    }

    public synchronized void close()
    {
	server.removeSession(port);
	// queued sockets that no accept took are closed, and a waiting accept is woken
	closed = true;
	for (int i = 0; i < pending.size(); i++)
	{
	    try
	    {
		((Socket)pending.elementAt(i)).close();
	    }
	    catch (IOException e)
	    {
	    }
	}
	pending.removeAllElements();
	notifyAll();
    }

    public InetAddress getInetAddress()
    {
	return bindAddress;
    }

    public int getLocalPort()
    {
	return port;
    }

    /**
     * Timeouts are ignored: accept blocks until a socket arrives or close runs.
     */
    public synchronized int getSoTimeout()
    {
	return 0;
    }

    public synchronized void setSoTimeout(int timeout)
    {
    }

    public String toString()
    {
	return "MuxServerSocket";
    }	
}
