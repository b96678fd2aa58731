/*
 * Lets an InputStream be passed across RMI. The constructor exports an adapter for the stream and
 * keeps the stream too, while serialization writes only the remote stub. In the creating JVM local
 * is set and every call goes to it. After deserialization local is null and calls go to the stub,
 * with a RemoteException turned into an IOException that carries its cause's message.
 */
package com.torlaria.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteInputStream
	extends InputStream
	implements Serializable {
	static final long serialVersionUID = -3856246151495387405L;
	private InputStreamRemote remote;
	private transient InputStream local;

	public RemoteInputStream(InputStream s)
		throws RemoteException {
		local = s;
		// Port 0 lets RMI pick an anonymous port.
		remote = (InputStreamRemote) UnicastRemoteObject.exportObject(new InputStreamRemoteAdapter(s), 0);
	}
	
	public int available()
		throws IOException {
		if (local != null) {
			return local.available();
		}
		try {
			return remote.available();
		} catch (RemoteException e) {
			throw new IOException(e.detail.getMessage());
		}
	}
	
	public void close()
		throws IOException {
		if (local != null) {
			local.close();
			return;
		}
		try {
			remote.close();
		} catch (RemoteException e) {
			throw new IOException(e.detail.getMessage());
		}
	}
	
	/**
	 * getClientHost throws ServerNotActiveException outside an RMI call, so the stream is exported
	 * only while a remote call is being served and is returned unchanged otherwise.
	 */
	public static InputStream wrap(InputStream input)
		throws RemoteException {
		try {
			RemoteServer.getClientHost();
			return new RemoteInputStream(input);
		} catch (ServerNotActiveException e) {
			return input;
		}	
	}
	
	public synchronized void mark(int readlimit) {
		if (local != null) {
			local.mark(readlimit);
			return;
		}
		// Remote failures are ignored because mark cannot throw IOException.
		try {
			remote.mark(readlimit);
		} catch (RemoteException e) {
			// ignore
		}
	}
	
	public boolean markSupported() {
		if (local != null) {
			return local.markSupported();
		}
		try {
			return remote.markSupported();
		} catch (RemoteException e) {
			return false;
		}
	}
	
	public int read()
		throws IOException {
		if (local != null) {
			return local.read();
		}
		try {
			return remote.read();
		} catch (RemoteException e) {
			throw new IOException(e.detail.getMessage());
		}
	}
	
	public int read(byte[] b)
		throws IOException {
		if (local != null) {
			return local.read(b);
		}
		try {
			// InputStream's default passes this to read(b, 0, len), which reads through read() one
			// byte at a time, so each byte costs one remote call.
			return super.read(b);
		} catch (RemoteException e) {
			throw new IOException(e.detail.getMessage());
		}
	}
	
	public int read(byte[] b, int off, int len)
		throws IOException {
		if (local != null) {
			return local.read(b, off, len);
		}
		try {
			return super.read(b, off, len);
		} catch (RemoteException e) {
			throw new IOException(e.detail.getMessage());
		}
	}
	
	/**
	 * Only the stub is restored, which leaves local null and sends every call to the remote side.
	 */
	private void readObject(java.io.ObjectInputStream s)
		throws IOException, ClassNotFoundException {
		remote = (InputStreamRemote) s.readObject();
		local = null;
	}
	
	public synchronized void reset()
		throws IOException {
		if (local != null) {
			local.reset();
			return;
		}
		try {
			remote.reset();
		} catch (RemoteException e) {
			throw new IOException(e.detail.getMessage());
		}
	}
	
	public long skip(long n)
		throws IOException {
		if (local != null) {
			return local.skip(n);
		}
		try {
			return remote.skip(n);
		} catch (RemoteException e) {
			throw new IOException(e.detail.getMessage());
		}
	}
	
	private void writeObject(java.io.ObjectOutputStream s)
		throws IOException {
		s.writeObject(remote);
	}
}
