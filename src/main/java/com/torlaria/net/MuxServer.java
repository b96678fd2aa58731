/*
 * A daemon thread listens on one TCP port and hands each accepted connection to a virtual server
 * socket, chosen by a 4-byte int the client sends first. openChannel registers a MuxServerSocket
 * in the shared sessions table, and run looks up the key it reads, queues the socket there and
 * wakes its accept. removeSession drops a key when that socket closes.
 */
package com.torlaria.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;

//
// This class handles accept to dispatch connected socket to the
// correct MuxServerSocket
//
public class MuxServer extends Thread
{
    private static final Random random = new Random();

    Hashtable sessions = new Hashtable();
    InetAddress bindAddress = null;
    int port = -1;
    ServerSocket serverSocket = null;

    public MuxServer (int port)
    {
	this(null, port);
    }

    public MuxServer (InetAddress bindAddress, int port)
    {
	super("MuxServer");
	this.bindAddress = bindAddress;
	this.port = port;
	this.setDaemon(true);
    }

    synchronized void removeSession (int id)
    {
	sessions.remove(new Integer(id & 0xffff));
    }

    synchronized MuxServerSocket openChannel (int ch) throws IOException
    {
	Integer key = null;
	if (ch == 0)	// request server to assign channel number
	{
	    while (true)
	    {
		// Masking gives a key from 0 to 65535; the loop retries until the key is unused.
		ch = random.nextInt() & 0xffff;
		key = new Integer(ch);
		if (!sessions.containsKey(key))
		    break;
	    }
	}
	else
	    key = new Integer(ch);
	MuxServerSocket mux = null;
	// The port fills the upper 16 bits, e.g. port 8000 (0x1F40) and key 0x1234 give 0x1F401234. It
	// is -1 until run binds serverSocket.
	ch |= (getLocalPort() << 16);
	mux = new MuxServerSocket(this, bindAddress, ch, 50);
	sessions.put(key, mux);
	return mux;
    }

    public int getLocalPort()
    {
	return (serverSocket == null) ? -1 : serverSocket.getLocalPort();
    }

    public void run ()
    {
	try
	{
	    serverSocket = (bindAddress == null) ?
	      new ServerSocket(port)
		    : new ServerSocket(port, 50, bindAddress);
	}
	catch (IOException e)
	{
	   System.err.println("Cannot start MuxServer");
	   return;
	}

	while (true)
	{
	    Socket socket = null;
	    try
	    {
		socket = serverSocket.accept();
	    }
	    catch (IOException e)
	    {
		// Any accept failure ends the thread.
		break;
	    }
	    try
	    {
		DataInputStream ins = new DataInputStream(
		  socket.getInputStream());
		// A client that sends no channel number in time is dropped, so the next can be accepted.
		socket.setSoTimeout(1000);
		// The first four bytes, read big-endian, must match a session key exactly.
		MuxServerSocket mux = 
		    (MuxServerSocket)sessions.get(new Integer(ins.readInt()));
		// Clearing the timeout means the handed-off socket has no read timeout.
		socket.setSoTimeout(0);
		if (mux == null)
		{
		    socket.close();
		    continue;
		}
		// Holding the monitor that accept waits on lets notifyAll wake it.
		synchronized (mux)
		{
		    mux.enqueue(socket);
		    mux.notifyAll();
		}
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
		try
		{
		    socket.close();
		}
		catch (Exception e2)
		{
		}
	    }
	}
    }
}
