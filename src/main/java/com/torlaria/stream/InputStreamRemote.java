/*
 * Declares InputStream's operations as an RMI remote interface, so a stream can be read through a
 * stub. InputStreamRemoteAdapter implements it by forwarding each call to a local stream.
 */
package com.torlaria.stream;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An RMI interface equivalent to the methods of InputStream.
 *
 * @see InputStreamRemoteAdapter
 */
public interface InputStreamRemote extends Remote {
	public int available() throws IOException,  RemoteException ;
	public void close() throws IOException,  RemoteException ;
	public void mark(int readlimit) throws  RemoteException ;
	public boolean markSupported() throws  RemoteException ;
	public int read() throws IOException,  RemoteException ;
	/**
	 * Named methods replace the read overloads; the adapter maps them to read(byte[]) and
	 * read(byte[], int, int).
	 */
	public int readInto(byte[] buf) throws IOException,  RemoteException ;
	public int readIntoRange(byte[] buf, int offset, int len) throws IOException,  RemoteException ;
	public void reset() throws IOException,  RemoteException ;
	public long skip(long count) throws IOException,  RemoteException ;
}
