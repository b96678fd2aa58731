package com.melrovia;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read in BinHex (HQX) data and decode it, including run-length
 * expansion.
 */
public class HqxInputStream extends FilterInputStream {
    
    /**
     * Lookup table from encoded characters to 6-bit values;
     * 0x7F marks characters outside the alphabet.
     */
    protected static final byte[] DECODE_TABLE = new byte[256];
    
    /**
     * Define the character alphabet to recognize.
     */
    protected static final String ALPHABET =
            "!\"#$%&'()*+,-012345689@ABCDEFGHIJKLMNPQRSTUVXYZ[`abcdefhijklmpqr";
    
    /**
     * The buffer that holds the decoded bytes. 
     */
    protected byte[] decodeBuffer;
    /**
     * The current position within the decoded buffer.
     */
    protected int decodePos;
    
    /**
     * If data repeats, keep record of how many times to repeat
     * the data.
     */
    protected int pendingRepeats = 0;
    
    /**
     * The end of the decoded data in the decode buffer.
     */
    protected int decodeEnd;

    /**
     * Keeper of the last byte unpacked.
     */
    protected int lastByte;

    /**
     * True if the end of the decoding context has
     * been reached.
     */
    protected boolean endReached;        

	static {
		// 0x7F marks a character outside the alphabet; the 64 alphabet positions map to 0..63.
		for (int i=0; i < DECODE_TABLE.length; ++i)
			DECODE_TABLE[i] = (byte)0x7F;
		
		
		for (int i = 0; i < ALPHABET.length(); i++) {
			char c = ALPHABET.charAt(i);
			
			DECODE_TABLE[c] = (byte) i;
		}
	}


	public HqxInputStream(InputStream is) throws IOException {
		super(is);
		
        decodeBuffer = new byte[3];
		decodePos = 0;
		decodeEnd = 0;
		endReached = false;
		
		// Skip everything up to the starting ':'
		while (true) {
			int i = is.read();
			if ((i == -1) || (i == ':'))
				break;
		}
	}

	public int available() throws IOException {
		if (decodePos < decodeEnd)
			return (decodeEnd - decodePos + super.available()
				+ pendingRepeats);
	    else
	        return (super.available() + pendingRepeats);
	}

	/**
	 * Reads a sequence of characters from the input stream and tries
	 * to decode a 4-tuple of characters each 6-bits into 3 bytes.
	 * The output is written into the byte array <em>decodeBuffer</em>.
	 * Fewer than 4 characters are allowed only when the closing ':'
	 * ends the group; EOF inside a group throws an EOFException.
	 * Returns false if no more bytes could be decoded.
	 */
	protected boolean decodeGroup()
		throws IOException, EOFException {
			
	    if (endReached) {
	        return false;
	    }
	    
	    decodeEnd = 0;
	    decodePos = 0;
	    
	    byte[] temp = new byte[4];
        
        int curr = 0;
        while (curr < 4) {
            int i = in.read();
            
            if (i == -1) {
                if (curr > 0)
                    throw new EOFException("Missing HQX data");
                
                this.endReached = true;
                return false;
            }
            
            // A ':' inside a group ends the data, and slots that are not filled are marked as
            // padding. For example "AB:" yields one byte.
            if (i == ':') {
                // All remainder is padding
                while (curr < 4)
                    temp[curr++] = 127;
                break;
            }
            
            // Skip characters outside the alphabet, such as line breaks
            if (DECODE_TABLE[i] == 127)
                continue;

            temp[curr++] = DECODE_TABLE[i];
        }
        
        if (temp[0] == 127) {
            this.endReached = true;
            return false;
        }
        
        // Four 6-bit values pack into 3 bytes: a<<2|b>>4, then b<<4|c>>2, then c<<6|d. The byte
        // casts drop the high bits.
        decodeBuffer[decodeEnd++] = (byte) ((temp[0] << 2) | (temp[1] >> 4));
        
        if (temp[2] == 127) {
            this.endReached = true;
            return true;
        }
        
        decodeBuffer[decodeEnd++] = (byte) ((temp[1] << 4) | (temp[2] >> 2));
        if (temp[3] == 127) {
            this.endReached = true;
            return true;
        }
        
        decodeBuffer[decodeEnd++] = (byte)((temp[2] << 6) | temp[3]);

        return true;
    }

	/**
	 * Debug entry point: prints the decoded bytes in hex, 34 per line.
	 */
	public static void main(String[] args) {
		try {
			InputStream is = new HqxInputStream(new FileInputStream(args[0]));
			int col = 0;
			while (true) {
			    int value = is.read();
			    if (value == -1)
			    	break;
				String svalue = Integer.toHexString(value);
				if (svalue.length() != 2)
					System.out.print('0');
				System.out.print(svalue);
				col++;
				if (col > 33) {
					System.out.println();
					col = 0;
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void mark(int readLimit) {
	    System.err.println("HQXInputStream.mark not supported");
	}

	public boolean markSupported() {
		return false;
	}
	
	
	/** Check and get the next byte. */
	protected int readDecodedByte() throws IOException {
	    // An empty buffer is refilled a group at a time, and false from decodeGroup means end of
	    // data.
	    if (decodePos >= decodeEnd)
	        if (!decodeGroup())
	            return -1;
	        
	    byte b = decodeBuffer[decodePos++];
	    // Converts the signed byte to 0..255.
	    if (b < 0)
	    	return (256 + b);
	    
	    return b;
	}
	
	public int read() throws IOException {
		// See if we are running a repeat.
		if (pendingRepeats > 0) {
			--pendingRepeats;
			
			return lastByte;
		}
		
		// Check for next.
		int value = readDecodedByte();
		if (value == -1)
			return -1;
		// 0x90 starts a run-length code, and the next byte is the count. Count 0 means a literal
		// 0x90. Otherwise the previous byte appears count times in total; one copy is returned
		// here and count-2 copies are pending. For example "41 90 03" gives 41 41 41.
		if (value != 0x90) {
			lastByte = value;
			return value;
		}
		
		// Check for repeats.
		value = readDecodedByte();
		if (value == -1)
			return -1;
		if (value == 0) {
			lastByte = 0x90;
			return 0x90;
		}
		// A count of 1 adds no repeats and just moves on to the next byte.
		if (value == 1)
			return (read());
		
		pendingRepeats = value - 2;

		return lastByte;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int result = 0;
		
		while (len-- > 0) {
			int value = read();
			if (value != -1) {
				b[off++] = (byte) value;
				result++;
			} else {
				break;
			}
		}
		
		// Returns -1 only when no byte was produced, including when len is 0.
		if (result == 0)
			return -1;
		
		return result;
	}

	public synchronized void reset() throws IOException {
		throw new IOException("HQXInputStream.mark not supported");
	}

	public long skip(long l) throws IOException {
		long result = 0;
		
		while (l-- > 0) {
			int value = read();
			if (value != -1)
				result++;
			else
				break;
		}
		
		return result;
	}
}
