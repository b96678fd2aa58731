/*
 * Reads a stream whose header holds an RSA-transformed 8-byte key, then reads the rest of the
 * source through a DesInputStream built with that key. The header is read lazily: the first read,
 * skip or available call, under the instance lock, parses it and builds cipherStream over the same
 * source. The constructor used decides the key operation, either the public key's encrypt or the
 * key pair's decrypt. Later calls go straight to cipherStream.
 */
package com.torlaria.stream;

import com.torlaria.crypto.RSAKeyPair;
import com.torlaria.crypto.RSAPublicKey;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class RSAInputStream
	extends InputStream {
	private InputStream source;
	private RSAKeyPair privateKey;
	private RSAPublicKey publicKey;
	private DesInputStream cipherStream;

	public RSAInputStream(com.torlaria.crypto.RSAPublicKey PublicKey, InputStream Source) {
		this.publicKey = PublicKey;
		this.source = Source;
	}
	
	public RSAInputStream(com.torlaria.crypto.RSAKeyPair PrivateKey, InputStream Source) {
		this.privateKey = PrivateKey;
		this.source = Source;
	}
	
	protected void readSessionKey()
		throws IOException {
		// A single length byte limits the encoded key to 255 bytes.
		int n = this.source.read();
		if (n == -1) {
			throw new EOFException();
		}
		byte[] keyBytes = new byte[n];
		new DataInputStream(this.source).readFully(keyBytes);
		// BigInteger reads the bytes as two's complement, so a first byte with its top bit set
		// gives a negative number.
		BigInteger cipherKey = new BigInteger(keyBytes);
		BigInteger key;
		if (this.publicKey != null)  {
			key = this.publicKey.encrypt(cipherKey);
		} else {
			key = this.privateKey.decrypt(cipherKey);
		}
		keyBytes = key.toByteArray();
		byte[] fixedKeyBytes = new byte[8];
		// Normalizes the result to exactly 8 bytes: a 6-byte value is copied into indexes 2 to 7,
		// with zeros before it.
		if (keyBytes.length == fixedKeyBytes.length) {
			fixedKeyBytes = keyBytes;
		} else if (keyBytes.length < fixedKeyBytes.length) {
			System.arraycopy(keyBytes, 0, fixedKeyBytes, fixedKeyBytes.length - keyBytes.length, keyBytes.length);
		} else if (keyBytes.length == fixedKeyBytes.length + 1 && keyBytes[0] == 0) {
			// a key with its top bit set carries a leading sign byte
			System.arraycopy(keyBytes, 1, fixedKeyBytes, 0, fixedKeyBytes.length);
		} else {
			throw new IOException("Key too large");
		}
		this.cipherStream = new DesInputStream(this.source, fixedKeyBytes, 1);
	}
	
	public int read()
		throws IOException {
		synchronized (this) {
			if (this.cipherStream == null) {
				this.readSessionKey();
			}
		}
		return this.cipherStream.read();
	}
	    
	public int read(byte[] b, int off, int len)
		throws IOException {
		synchronized (this) {
			if (this.cipherStream == null) {
				this.readSessionKey();
			}
		}
		return this.cipherStream.read(b, off, len);
	}
	    
	public long skip(long n)
		throws IOException {
		synchronized (this) {
			if (this.cipherStream == null) {
				this.readSessionKey();
			}
		}
		return this.cipherStream.skip(n);
	}
	    
	public int available()
		throws IOException {
		synchronized (this) {
			if (this.cipherStream == null) {
				this.readSessionKey();
			}
		}
		return this.cipherStream.available();
	}
	    
	public boolean markSupported() {
		return false;
	}
	
	public void close()
		throws IOException {
		// Before any read there is no cipherStream, so the source is closed directly.
		if (this.cipherStream == null) {
			this.source.close();
			return;
		}
		this.cipherStream.close();
	}
}
