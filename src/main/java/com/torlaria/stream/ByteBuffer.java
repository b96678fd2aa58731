/*
 * Holds a byte sequence in a public array. Each append replaces that array with a new one of
 * exactly the combined length, copying the old bytes in first.
 */
package com.torlaria.stream;

public final class ByteBuffer {
    public byte[] bytes;

    private final BroadcastOutputStream owner;

    public ByteBuffer(BroadcastOutputStream owner, byte ch) {
        this.owner = owner;
        this.bytes = new byte[1];
        this.bytes[0] = ch;
    }

    /**
     * Keeps the given array itself rather than a copy, so the caller's later changes show through
     * until the next append replaces it.
     */
    public ByteBuffer(BroadcastOutputStream owner, byte[] bytes) {
        this.owner = owner;
        this.bytes = bytes;
    }

    public void append(byte ch) {
        byte[] newbytes = new byte[this.bytes.length+1];
        
        System.arraycopy(this.bytes, 0, newbytes, 0, this.bytes.length);
        newbytes[this.bytes.length] = ch;
        this.bytes = newbytes;
    }

    public void appendBuffer(ByteBuffer buf) {
        this.appendBytes(buf.bytes);
    }
    
    /**
     * Example: 3 held bytes plus 2 new ones give a fresh 5-byte array, with the old bytes at 0–2
     * and the new ones at 3–4.
     */
    public void appendBytes(byte bytes[]) {
        byte[] newbytes = new byte[this.bytes.length+bytes.length];
        
        System.arraycopy(this.bytes, 0, newbytes, 0, this.bytes.length);
        System.arraycopy(bytes, 0, newbytes, this.bytes.length, bytes.length);
        this.bytes = newbytes;
    }
}
