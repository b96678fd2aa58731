/*
 * Accepts TCP connections as EncryptedSocket objects and completes the server side of the ElGamal
 * session-key exchange before handing each one back. For every connection it loads the server
 * private key from serverkey_private.ser and reads two BigIntegers from the client. It then
 * recovers the client's key value by multiplying delta by the inverse of gamma raised to the
 * private exponent, modulo p. That value becomes the socket's DES session key.
 */
package com.torlaria.net;

import com.torlaria.crypto.ElGamalPrivateKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ElGamalServerSocket extends ServerSocket
{
    public ElGamalServerSocket (int port) throws IOException
    {
	super(port);
    }
	
    public ElGamalServerSocket (int port, int backlog) throws IOException
    {
	super(port, backlog);
    }
	
    public ElGamalServerSocket (int port, int backlog, InetAddress bindAddr)
      throws IOException
    {
	super(port, backlog, bindAddr);
    }
	
    public Socket accept () throws IOException
    {
	// Extended accept to support ElGamal encryption
	EncryptedSocket socket = new EncryptedSocket();
	implAccept(socket);
	// The ObjectInputStream constructor below reads the serialization header at once, so this
	// timeout already limits that read to one second.
	socket.setSoTimeout(1000);
	ObjectInputStream raw = new ObjectInputStream(
	  socket.getRawInputStream())
	{
	    // Only BigInteger, its superclass Number and byte arrays may be resolved, so the client
	    // can send nothing but BigIntegers. Any other class throws InvalidClassException, which
	    // the catch below turns into a closed socket and a "Protocol error".
	    protected Class resolveClass(ObjectStreamClass desc)
	      throws IOException, ClassNotFoundException
	    {
		String name = desc.getName();
		if (!name.equals("java.math.BigInteger") &&
		  !name.equals("java.lang.Number") &&
		  !name.equals("[B"))
		    throw new InvalidClassException(name,
		      "Unexpected class in key exchange");
		return super.resolveClass(desc);
	    }
	};
	ObjectInputStream kis = new ObjectInputStream(
	  new FileInputStream("serverkey_private.ser"));
	ElGamalPrivateKey privateKey = null;
	try
	{
	    privateKey = (ElGamalPrivateKey)kis.readObject();
	}
	catch (Exception e)
	{
	    throw new IOException("Key error");
	}
	BigInteger p = privateKey.getPublicKey().getPrime();
	kis.close();
	BigInteger gamma = null;
	BigInteger delta = null;
	try
	{
	    socket.setSoTimeout(1000);
	    gamma = (BigInteger)(raw.readObject());
	    delta = (BigInteger)(raw.readObject());
	}
	catch (Exception e)
	{
	    try
	    {
		socket.close();
	    }
	    catch (Exception e2)
	    {
	    }
	    throw new IOException("Protocol error");
	}
	// Clears the timeout so that application reads on the returned socket block without limit.
	socket.setSoTimeout(0);
	// Compute the session key, K = delta.(gamma ^ (p - 1 - x))
	//   where gamma ^ (p - 1 - x) = (gamma ^ (-x)) mod p
	BigInteger kk = 
	  delta.multiply(gamma.modPow(privateKey.getExponent(), p)
	    .modInverse(p)).mod(p);
	// Sets the same eight bytes the client derived, provided the client's 64-bit value was below
	// p.
	socket.sessionKey = EncryptedSocket.toSessionKey(kk);
	raw.close();
	return socket;
    }
}
