/*
 * Extends Socket so that application reads and writes pass through DES streams keyed by an
 * eight-byte session key, while the raw streams stay available for the key exchange. Connecting
 * constructors call performKeyExchange at once. It picks a random 64-bit value, encrypts it under
 * the server's ElGamal public key and sends the pair as serialized BigIntegers, which
 * ElGamalServerSocket.accept turns back into the same key. Sockets built without connecting get
 * their sessionKey from that accept method. Each of the four stream getters creates its stream on
 * the first call and returns that same stream afterwards.
 */
package com.torlaria.net;

import com.torlaria.crypto.ElGamalPublicKey;
import com.torlaria.stream.DesInputStream;
import com.torlaria.stream.DesOutputStream;

import java.beans.Beans;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * Wrap a java.net.Socket to handle
 * encryption over the connection.
 * The session key is negotiated at connect time
 * using an ElGamal public key exchange protocol.
 */
/**
 * @see java.net.Socket
 */
public class EncryptedSocket extends Socket 
{
    protected InputStream decryptedInput = null;
    /**
     * Null until a key exchange or the server's accept assigns it; the encrypted streams capture
     * whatever it holds when they are first requested.
     */
    protected byte[] sessionKey;
    protected InputStream rawInput = null;
    protected OutputStream encryptedOutput = null;
    protected OutputStream rawOutput = null;
	
    /** constructors *******************************************************/
    public EncryptedSocket()
      throws IOException
    {
    }

    public EncryptedSocket(String address, int port)
      throws IOException
    {
	super(address, port);
	// The exchange runs right after connecting, so the socket is keyed before the constructor
	// returns.
	performKeyExchange();
    }

    public EncryptedSocket(String address, int port, InetAddress localAddr,
      int localPort)
      throws IOException
    {
	super(address, port, localAddr, localPort);
	performKeyExchange();
    }

    /** @deprecated */
    public EncryptedSocket(String address, int port, boolean stream)
      throws IOException
    {
	super(address, port, stream);
	performKeyExchange();
    }

    public EncryptedSocket(InetAddress addr, int port)
      throws IOException
    {
	super(addr, port);
	performKeyExchange();
    }

    public EncryptedSocket(InetAddress addr, int port, InetAddress localAddr,
      int localPort)
      throws IOException
    {
	super(addr, port, localAddr, localPort);
	performKeyExchange();
    }

    /** @deprecated */
    public EncryptedSocket(InetAddress addr, int port, boolean stream)
      throws IOException
    {
	super(addr, port, stream);
	performKeyExchange();
    }

    public EncryptedSocket(SocketImpl impl)
      throws IOException
    {
	// No key exchange happens here, so sessionKey stays null until something assigns it.
	super(impl);
    }

    /** methods *******************************************************/
	
    /**
     * Gets the decrypted input stream.
     * @return The processed inputstream
     */
    public InputStream getInputStream() 
      throws IOException
    {
	if (decryptedInput == null)
	    decryptedInput = new SocketBoundInputStream(this, new DesInputStream(
	      getRawInputStream(), sessionKey, 1));
	return decryptedInput;
    }
	
    /**
     * Gets the encrypting output stream.
     * @return The processed outputstream
     */
    public OutputStream getOutputStream() 
      throws IOException
    {
	if (encryptedOutput == null)
	    encryptedOutput = new SocketBoundOutputStream(this, new DesOutputStream(
	      new BufferedOutputStream(getRawOutputStream(), 1024),
	      sessionKey, 0));
	return encryptedOutput;
    }
	
    /**
     * Gets the raw, unprocess inputstream.
     * @return The unprocessed inputstream
     */
    public InputStream getRawInputStream()
      throws IOException
    {
	if (rawInput == null)
	    rawInput = new SocketBoundInputStream(this, super.getInputStream());
	return rawInput;
    }
	
    /**
     * Gets the raw, unprocess outputstream.
     * @return The unprocessed outputstream
     */
    public OutputStream getRawOutputStream() 
      throws IOException
    {
	if(rawOutput == null)
	    rawOutput = new SocketBoundOutputStream(this, super.getOutputStream());
	return rawOutput;
    }

    /** The 8 bytes of a 64-bit key, without the sign byte or with leading zero bytes. */
    static byte[] toSessionKey(BigInteger kk)
    {
	// Setting bit 64 fixes the array length for values below 2^64: for kk = 5, the value 2^64+5
	// gives the bytes 01 00 00 00 00 00 00 00 05, and copying indices 1 to 8 keeps the low eight
	// bytes, 00 00 00 00 00 00 00 05.
	return Arrays.copyOfRange(kk.setBit(64).toByteArray(), 1, 9);
    }

    // Perform ElGamal D-H key exchange
    private void performKeyExchange()
      throws IOException
    {
	Random rng = new SecureRandom();
	ObjectOutputStream raw = new ObjectOutputStream(getRawOutputStream());
	ElGamalPublicKey serverKey = null;
	try
	{
	    // Beans.instantiate first looks for a serialized resource named serverkey_public.ser
	    // through the class loader, and only then for a class with that name.
	    serverKey = (ElGamalPublicKey)
	      (Beans.instantiate(getClass().getClassLoader(),
	      "serverkey_public"));
	}
	catch (Exception e)
	{
	    throw new IOException("Cannot read server public key : " +
	      e.toString());
	}
	BigInteger p = serverKey.getPrime();
	// Uniform in 0 to 2^64−1, so toSessionKey keeps every bit of it.
	BigInteger kk = new BigInteger(64, rng);
        sessionKey = toSessionKey(kk);
	// Has at most one bit fewer than p, so k2 is always below p.
	BigInteger k2 = new BigInteger(p.bitLength() - 1, rng);
	BigInteger g = serverKey.getAlpha();
	BigInteger y = serverKey.getBeta();
	BigInteger alpha = g.modPow(k2, p);
	// The server, holding x with y = g^x mod p, divides out y^k2 = alpha^x and gets kk back,
	// exactly when kk is below p.
	BigInteger beta = kk.multiply(y.modPow(k2, p)).mod(p);
	raw.writeObject(alpha);
	raw.writeObject(beta);
	raw.close();
    }
}
