/*
 * Holds one ElGamal ciphertext as the pair gamma and delta, and moves it to and from a byte
 * stream. Each value is written as one length byte followed by its big-endian two's-complement
 * bytes, gamma first. Reading takes the values back in the same order as unsigned magnitudes.
 */
package com.torlaria.crypto;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class ElGamalCiphertext
{
    protected BigInteger gamma;
    protected BigInteger delta;

    public ElGamalCiphertext(BigInteger gamma, BigInteger delta)
    {
        this.gamma = gamma;
        this.delta = delta;
    }	// END ElGamalCiphertext(BigInteger, BigInteger)

    public BigInteger getGamma()
    {
        return gamma;
    }

    public BigInteger getDelta()
    {
        return delta;
    }

    public void write(OutputStream out) throws IOException
    {
        writeCiphertext(this, out);
    }
    
    public static void writeCiphertext(ElGamalCiphertext cipher, OutputStream out)
    throws IOException
    {
        byte[] gam = cipher.getGamma().toByteArray();
        byte[] del = cipher.getDelta().toByteArray();
        // A single length byte caps each value at 255 bytes. toByteArray adds a sign bit, so
        // values up to 2039 bits fit, and a 2040-bit value needs 256 bytes and is refused.
        if (gam.length > 255 || del.length > 255) throw new IOException("Ciphertext value too long");
        out.write(gam.length);
        out.write(gam);

        out.write(del.length);
        out.write(del);
    }   // END writeCiphertext(ElGamalCiphertext, OutputStream)
    

    public static ElGamalCiphertext readCiphertext(InputStream in)
    throws IOException
    {
        // read returns -1 only at end of stream, so any length from 0 to 255 is accepted.
        // readFully then throws EOFException if fewer bytes follow.
        int len = in.read();
        if (len == -1) throw new EOFException();

        byte[] arr = new byte[len];
        new DataInputStream(in).readFully(arr);

        // Signum 1 reads the bytes as unsigned, so a leading zero sign byte from write does no
        // harm, and a zero length gives zero.
        BigInteger gam = new BigInteger(1, arr);

        len = in.read();
        if (len == -1) throw new EOFException();

        arr = new byte[len];
        new DataInputStream(in).readFully(arr);
        BigInteger del = new BigInteger(1, arr);

        return (new ElGamalCiphertext(gam, del));
    }	// END readCiphertext(InputStream)


}
