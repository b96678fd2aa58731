/*
 * Declares OutputStream's operations as an RMI remote interface; a deserialized RemoteOutputStream
 * writes through a stub of it.
 */
package com.torlaria.stream;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An RMI interface equivalent to the methods of OutputStream.
 *
 * @see RemoteOutputStream
 */
public interface RemoteOutput extends Remote {
	public void close() throws IOException,  RemoteException ;
	public void flush() throws IOException,  RemoteException ;
	public void write(int b) throws IOException,  RemoteException ;
	/**
	 * Distinct names replace the write overloads; the adapter maps them to write(byte[]) and
	 * write(byte[], int, int).
	 */
	public void writeBytes(byte[] bytes) throws IOException,  RemoteException ;
	public void writeRange(byte[] bytes, int offset, int len) throws IOException,  RemoteException ;
}
