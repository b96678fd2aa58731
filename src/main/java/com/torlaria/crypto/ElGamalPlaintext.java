/*
 * Wraps the numeric message for ElGamal and serializes it with the same framing as ciphertext
 * values: one length byte, then the value's two's-complement bytes.
 */
package com.torlaria.crypto;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class ElGamalPlaintext
{
    protected BigInteger value;

    public ElGamalPlaintext(BigInteger val)
    {
        value = val;
    }

    public BigInteger getValue()
    {
        return value;
    }

    public void write(OutputStream out) throws IOException
    {
        writePlaintext(this, out);
    }
    
    public static void writePlaintext(ElGamalPlaintext text, OutputStream out)
    throws IOException
    {
        byte[] val = text.getValue().toByteArray();
        // The length must fit in the single prefix byte.
        if (val.length > 255) throw new IOException("Plaintext value too long");
        out.write(val.length);
        out.write(val);
    }
    
    public static ElGamalPlaintext readPlaintext(InputStream in)
    throws IOException
    {
        int len = in.read();
        if (len == -1) throw new EOFException();

        byte[] arr = new byte[len];
        new DataInputStream(in).readFully(arr);

        // Read as an unsigned magnitude, so a non-negative value round-trips, and zero-length data
        // yields zero.
        BigInteger num = new BigInteger(1, arr);
        return (new ElGamalPlaintext(num));
    }	// END readPlaintext(InputStream)
  
}
