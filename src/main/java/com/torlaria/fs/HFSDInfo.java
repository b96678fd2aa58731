package com.torlaria.fs;

import com.torlaria.util.ByteCodec;

import java.io.Serializable;

/**
 * Java representation of a fixed-layout record of 32 bytes, read from and
 * written to byte arrays.
 */
public class HFSDInfo
    implements Serializable, Cloneable
{
    /**
     * Changing this value makes previously serialized HFSDInfo instances fail to deserialize.
     */
    static final long serialVersionUID = 4389484115027087781L;

    // field: short rTop, offset 0, size 2
    short rTop;
    
    // field: short rLeft, offset 2, size 2
    short rLeft;
    
    // field: short rBottom, offset 4, size 2
    short rBottom;
    
    // field: short rRight, offset 6, size 2
    short rRight;
    
    // field: int flags, offset 8, size 2
    int flags;
    
    // field: short locVertical, offset 10, size 2
    short locVertical;
    
    // field: short locHorizontal, offset 12, size 2
    short locHorizontal;
    
    // field: int view, offset 14, size 2
    int view;
    
    // field: short pScrollVertical, offset 16, size 2
    short pScrollVertical;
    
    // field: short pScrollHorizontal, offset 18, size 2
    short pScrollHorizontal;
    
    // field: int openChain, offset 20, size 4
    int openChain;
    
    // field: byte script, offset 24, size 1
    byte script;
    
    // field: byte Xflags, offset 25, size 1
    byte Xflags;
    
    // field: int comment, offset 26, size 2
    int comment;
    
    // field: int putAway, offset 28, size 4
    int putAway;
    

    
    /**
     * All fields start at zero, which is also what Java assigns by default, so a record built here
     * writes 32 zero bytes.
     */
    public HFSDInfo()
    {
        rTop = 0;
        rLeft = 0;
        rBottom = 0;
        rRight = 0;
        locVertical = 0;
        locHorizontal = 0;
        pScrollVertical = 0;
        pScrollHorizontal = 0;
        flags = 0;
        Xflags = 0;
        view = 0;
        comment = 0;
        script = 0;
        openChain = 0;
        putAway = 0;
    }
    
    /**
     * Reads with byte order 1. A null buffer leaves every field zero, and a buffer shorter than 32
     * bytes leaves the fields past its end at zero.
     */
    public HFSDInfo(
        byte[] buf)
    {
        readFrom(buf, 1);
    }
    
    /**
     * Any endianness other than 0 or 1 makes readFrom do nothing, so the object keeps all-zero
     * fields.
     */
    public HFSDInfo(
        byte[] buf,
        int endianness)
    {
        readFrom(buf, endianness);
    }
    
    /**
     * clear a flag
     */
    public void clearFlags(
        int flag)
    {
        // Bits set in flag are cleared and all others are kept. For example, flags 0x0105 with
        // flag 0x0004 gives 0x0101.
        flags &= ~flag;
    }
    
    /**
     * clear a flag
     */
    public void clearXflags(
        byte flag)
    {
        // The compound assignment narrows the result back to a byte, so no explicit cast is
        // needed.
        Xflags &= ~flag;
    }
    
    /**
     * shallow copy of the object
     */
    public Object clone()
    {
        // The class implements Cloneable, so super.clone() does not throw here and null is never
        // returned. Every field is a primitive, so the shallow copy shares no state with the
        // original.
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }
    
    /**
     * copy all fields from the src
     */
    public void copyFrom(
        HFSDInfo src)
    {
        // src must not be null, or the first access throws NullPointerException. The 32-byte
        // layout is not involved, so any field added to the class must also be added here.
        rTop = src.rTop;
        rLeft = src.rLeft;
        rBottom = src.rBottom;
        rRight = src.rRight;
        locVertical = src.locVertical;
        locHorizontal = src.locHorizontal;
        pScrollVertical = src.pScrollVertical;
        pScrollHorizontal = src.pScrollHorizontal;
        flags = src.flags;
        Xflags = src.Xflags;
        view = src.view;
        comment = src.comment;
        script = src.script;
        openChain = src.openChain;
        putAway = src.putAway;
    }
    
    /**
     * read data stored in the byte array and update fields of the object, using the
     * default byte order (1)
     */
    public void readFrom(
        byte[] buf)
    {
        // Same as readFrom(buf, 1).
        readFrom(buf, 1);
    }
    
    /**
     * read data stored in the byte array and update fields of the object.
     * endianness 1 is the default byte order, 0 the swapped one; other values are ignored.
     * Fields that do not fit in the array are left unchanged.
     */
    public void readFrom(
        byte[] buf,
        int endianness)
    {
        // A null buffer is ignored and the fields keep their current values.
        if (buf == null) {
            return;
        }
        // Case 0 uses the swapped ByteCodec readers and case 1 the plain ones. Any other value
        // returns without touching a field.
        switch (endianness) {
        case 0:
            {
                // The while (true) serves only as a block that break can leave. The loop body runs
                // once, and the first field that does not fit ends the read. A 10-byte buffer
                // fills rTop through flags and leaves locVertical onward unchanged.
                while (true) {
                    // field: short rTop, offset 0, size 2
                    if (buf.length >= 2) {
                        // The 16-bit value is narrowed to short, so a stored 65535 (0xFFFF)
                        // becomes -1.
                        rTop = (short)ByteCodec.getShortLE(buf, 0);
                    } else {
                        break;
                    }
                    // field: short rLeft, offset 2, size 2
                    if (buf.length >= 4) {
                        rLeft = (short)ByteCodec.getShortLE(buf, 2);
                    } else {
                        break;
                    }
                    // field: short rBottom, offset 4, size 2
                    if (buf.length >= 6) {
                        rBottom = (short)ByteCodec.getShortLE(buf, 4);
                    } else {
                        break;
                    }
                    // field: short rRight, offset 6, size 2
                    if (buf.length >= 8) {
                        rRight = (short)ByteCodec.getShortLE(buf, 6);
                    } else {
                        break;
                    }
                    // field: int flags, offset 8, size 2
                    if (buf.length >= 10) {
                        // flags, view and comment are ints and are not narrowed to short.
                        flags = ByteCodec.getShortLE(buf, 8);
                    } else {
                        break;
                    }
                    // field: short locVertical, offset 10, size 2
                    if (buf.length >= 12) {
                        locVertical = (short)ByteCodec.getShortLE(buf, 10);
                    } else {
                        break;
                    }
                    // field: short locHorizontal, offset 12, size 2
                    if (buf.length >= 14) {
                        locHorizontal = (short)ByteCodec.getShortLE(buf, 12);
                    } else {
                        break;
                    }
                    // field: int view, offset 14, size 2
                    if (buf.length >= 16) {
                        view = ByteCodec.getShortLE(buf, 14);
                    } else {
                        break;
                    }
                    // field: short pScrollVertical, offset 16, size 2
                    if (buf.length >= 18) {
                        pScrollVertical = (short)ByteCodec.getShortLE(buf, 16);
                    } else {
                        break;
                    }
                    // field: short pScrollHorizontal, offset 18, size 2
                    if (buf.length >= 20) {
                        pScrollHorizontal = (short)ByteCodec.getShortLE(buf, 18);
                    } else {
                        break;
                    }
                    // field: int openChain, offset 20, size 4
                    if (buf.length >= 24) {
                        // The int cast keeps the low 32 bits, so 0xFFFFFFFF becomes -1.
                        openChain = (int)ByteCodec.getIntLE(buf, 20);
                    } else {
                        break;
                    }
                    // field: byte script, offset 24, size 1
                    if (buf.length >= 25) {
                        // Single bytes are copied raw, so byte order does not apply to them.
                        script = buf[24];
                    } else {
                        break;
                    }
                    // field: byte Xflags, offset 25, size 1
                    if (buf.length >= 26) {
                        Xflags = buf[25];
                    } else {
                        break;
                    }
                    // field: int comment, offset 26, size 2
                    if (buf.length >= 28) {
                        comment = ByteCodec.getShortLE(buf, 26);
                    } else {
                        break;
                    }
                    // field: int putAway, offset 28, size 4
                    if (buf.length >= 32) {
                        putAway = (int)ByteCodec.getIntLE(buf, 28);
                    } else {
                        break;
                    }
                    // All 32 bytes have been read. Bytes past offset 31 are ignored.
                    break;
                }
            }
            break;
        case 1:
            {
                // This mirrors case 0 with the unswapped readers, and the same
                // stop-at-first-missing-field rule applies.
                while (true) {
                    // field: short rTop, offset 0, size 2
                    if (buf.length >= 2) {
                        rTop = (short)ByteCodec.getShort(buf, 0);
                    } else {
                        break;
                    }
                    // field: short rLeft, offset 2, size 2
                    if (buf.length >= 4) {
                        rLeft = (short)ByteCodec.getShort(buf, 2);
                    } else {
                        break;
                    }
                    // field: short rBottom, offset 4, size 2
                    if (buf.length >= 6) {
                        rBottom = (short)ByteCodec.getShort(buf, 4);
                    } else {
                        break;
                    }
                    // field: short rRight, offset 6, size 2
                    if (buf.length >= 8) {
                        rRight = (short)ByteCodec.getShort(buf, 6);
                    } else {
                        break;
                    }
                    // field: int flags, offset 8, size 2
                    if (buf.length >= 10) {
                        flags = ByteCodec.getShort(buf, 8);
                    } else {
                        break;
                    }
                    // field: short locVertical, offset 10, size 2
                    if (buf.length >= 12) {
                        locVertical = (short)ByteCodec.getShort(buf, 10);
                    } else {
                        break;
                    }
                    // field: short locHorizontal, offset 12, size 2
                    if (buf.length >= 14) {
                        locHorizontal = (short)ByteCodec.getShort(buf, 12);
                    } else {
                        break;
                    }
                    // field: int view, offset 14, size 2
                    if (buf.length >= 16) {
                        view = ByteCodec.getShort(buf, 14);
                    } else {
                        break;
                    }
                    // field: short pScrollVertical, offset 16, size 2
                    if (buf.length >= 18) {
                        pScrollVertical = (short)ByteCodec.getShort(buf, 16);
                    } else {
                        break;
                    }
                    // field: short pScrollHorizontal, offset 18, size 2
                    if (buf.length >= 20) {
                        pScrollHorizontal = (short)ByteCodec.getShort(buf, 18);
                    } else {
                        break;
                    }
                    // field: int openChain, offset 20, size 4
                    if (buf.length >= 24) {
                        openChain = (int)ByteCodec.getInt(buf, 20);
                    } else {
                        break;
                    }
                    // field: byte script, offset 24, size 1
                    if (buf.length >= 25) {
                        script = buf[24];
                    } else {
                        break;
                    }
                    // field: byte Xflags, offset 25, size 1
                    if (buf.length >= 26) {
                        Xflags = buf[25];
                    } else {
                        break;
                    }
                    // field: int comment, offset 26, size 2
                    if (buf.length >= 28) {
                        comment = ByteCodec.getShort(buf, 26);
                    } else {
                        break;
                    }
                    // field: int putAway, offset 28, size 4
                    if (buf.length >= 32) {
                        putAway = (int)ByteCodec.getInt(buf, 28);
                    } else {
                        break;
                    }
                    break;
                }
            }
            break;
        default:
            // An unknown endianness leaves the object unchanged.
            return;
        }
    }
    
    /**
     * store current values of all fields into the byte array using the default byte order (1)
     */
    public void writeTo(
        byte[] buf)
    {
        // Same as writeTo(buf, 1).
        writeTo(buf, 1);
    }
    
    /**
     * store current values of all fields into the byte array.
     * endianness 1 is the default byte order, 0 the swapped one; other values are ignored.
     * Fields that do not fit in the array are not written.
     */
    public void writeTo(
        byte[] buf,
        int endianness)
    {
        // A null buffer is ignored and nothing is written.
        if (buf == null) {
            return;
        }
        // Case 0 writes with the swapped ByteCodec writers and case 1 with the plain ones. Any
        // other value writes nothing.
        switch (endianness) {
        case 0:
            {
                // Writing stops at the first field that does not fit. Earlier fields are already
                // stored, so a 20-byte buffer receives rTop through pScrollHorizontal and nothing
                // else. Bytes past offset 31 of a longer buffer are never touched.
                while (true) {
                    // field: short rTop, offset 0, size 2
                    if (buf.length >= 2) {
                        // The short is widened to int with sign extension before it is written as
                        // 16 bits. For example, -1 is passed as -1, not 65535.
                        ByteCodec.putShortLE((int)rTop, buf, 0);
                    } else {
                        break;
                    }
                    // field: short rLeft, offset 2, size 2
                    if (buf.length >= 4) {
                        ByteCodec.putShortLE((int)rLeft, buf, 2);
                    } else {
                        break;
                    }
                    // field: short rBottom, offset 4, size 2
                    if (buf.length >= 6) {
                        ByteCodec.putShortLE((int)rBottom, buf, 4);
                    } else {
                        break;
                    }
                    // field: short rRight, offset 6, size 2
                    if (buf.length >= 8) {
                        ByteCodec.putShortLE((int)rRight, buf, 6);
                    } else {
                        break;
                    }
                    // field: int flags, offset 8, size 2
                    if (buf.length >= 10) {
                        ByteCodec.putShortLE(flags, buf, 8);
                    } else {
                        break;
                    }
                    // field: short locVertical, offset 10, size 2
                    if (buf.length >= 12) {
                        ByteCodec.putShortLE((int)locVertical, buf, 10);
                    } else {
                        break;
                    }
                    // field: short locHorizontal, offset 12, size 2
                    if (buf.length >= 14) {
                        ByteCodec.putShortLE((int)locHorizontal, buf, 12);
                    } else {
                        break;
                    }
                    // field: int view, offset 14, size 2
                    if (buf.length >= 16) {
                        ByteCodec.putShortLE(view, buf, 14);
                    } else {
                        break;
                    }
                    // field: short pScrollVertical, offset 16, size 2
                    if (buf.length >= 18) {
                        ByteCodec.putShortLE((int)pScrollVertical, buf, 16);
                    } else {
                        break;
                    }
                    // field: short pScrollHorizontal, offset 18, size 2
                    if (buf.length >= 20) {
                        ByteCodec.putShortLE((int)pScrollHorizontal, buf, 18);
                    } else {
                        break;
                    }
                    // field: int openChain, offset 20, size 4
                    if (buf.length >= 24) {
                        ByteCodec.putIntLE(openChain, buf, 20);
                    } else {
                        break;
                    }
                    // field: byte script, offset 24, size 1
                    if (buf.length >= 25) {
                        // Single bytes are stored raw, so byte order does not apply to them.
                        buf[24] = script;
                    } else {
                        break;
                    }
                    // field: byte Xflags, offset 25, size 1
                    if (buf.length >= 26) {
                        buf[25] = Xflags;
                    } else {
                        break;
                    }
                    // field: int comment, offset 26, size 2
                    if (buf.length >= 28) {
                        ByteCodec.putShortLE(comment, buf, 26);
                    } else {
                        break;
                    }
                    // field: int putAway, offset 28, size 4
                    if (buf.length >= 32) {
                        ByteCodec.putIntLE(putAway, buf, 28);
                    } else {
                        break;
                    }
                    // The full 32-byte record has been written.
                    break;
                }
            }
            break;
        case 1:
            {
                // This mirrors case 0 with the unswapped writers.
                while (true) {
                    // field: short rTop, offset 0, size 2
                    if (buf.length >= 2) {
                        ByteCodec.putShort((int)rTop, buf, 0);
                    } else {
                        break;
                    }
                    // field: short rLeft, offset 2, size 2
                    if (buf.length >= 4) {
                        ByteCodec.putShort((int)rLeft, buf, 2);
                    } else {
                        break;
                    }
                    // field: short rBottom, offset 4, size 2
                    if (buf.length >= 6) {
                        ByteCodec.putShort((int)rBottom, buf, 4);
                    } else {
                        break;
                    }
                    // field: short rRight, offset 6, size 2
                    if (buf.length >= 8) {
                        ByteCodec.putShort((int)rRight, buf, 6);
                    } else {
                        break;
                    }
                    // field: int flags, offset 8, size 2
                    if (buf.length >= 10) {
                        ByteCodec.putShort(flags, buf, 8);
                    } else {
                        break;
                    }
                    // field: short locVertical, offset 10, size 2
                    if (buf.length >= 12) {
                        ByteCodec.putShort((int)locVertical, buf, 10);
                    } else {
                        break;
                    }
                    // field: short locHorizontal, offset 12, size 2
                    if (buf.length >= 14) {
                        ByteCodec.putShort((int)locHorizontal, buf, 12);
                    } else {
                        break;
                    }
                    // field: int view, offset 14, size 2
                    if (buf.length >= 16) {
                        ByteCodec.putShort(view, buf, 14);
                    } else {
                        break;
                    }
                    // field: short pScrollVertical, offset 16, size 2
                    if (buf.length >= 18) {
                        ByteCodec.putShort((int)pScrollVertical, buf, 16);
                    } else {
                        break;
                    }
                    // field: short pScrollHorizontal, offset 18, size 2
                    if (buf.length >= 20) {
                        ByteCodec.putShort((int)pScrollHorizontal, buf, 18);
                    } else {
                        break;
                    }
                    // field: int openChain, offset 20, size 4
                    if (buf.length >= 24) {
                        ByteCodec.putInt(openChain, buf, 20);
                    } else {
                        break;
                    }
                    // field: byte script, offset 24, size 1
                    if (buf.length >= 25) {
                        buf[24] = script;
                    } else {
                        break;
                    }
                    // field: byte Xflags, offset 25, size 1
                    if (buf.length >= 26) {
                        buf[25] = Xflags;
                    } else {
                        break;
                    }
                    // field: int comment, offset 26, size 2
                    if (buf.length >= 28) {
                        ByteCodec.putShort(comment, buf, 26);
                    } else {
                        break;
                    }
                    // field: int putAway, offset 28, size 4
                    if (buf.length >= 32) {
                        ByteCodec.putInt(putAway, buf, 28);
                    } else {
                        break;
                    }
                    break;
                }
            }
            break;
        default:
            // An unknown endianness leaves the buffer unchanged.
            return;
        }
    }
    
    /**
     * get <b>comment</b>
     */
    public int getComment()
    {
        return comment;
    }
    
    /**
     * get <b>flags</b>
     */
    public int getFlags()
    {
        return flags;
    }
    
    /**
     * get <b>locHorizontal</b>
     */
    public short getLocHorizontal()
    {
        return locHorizontal;
    }
    
    /**
     * get <b>locVertical</b>
     */
    public short getLocVertical()
    {
        return locVertical;
    }
    
    /**
     * get <b>openChain</b>
     */
    public int getOpenChain()
    {
        return openChain;
    }
    
    /**
     * get <b>putAway</b>
     */
    public int getPutAway()
    {
        return putAway;
    }
    
    /**
     * get <b>rBottom</b>
     */
    public short getRBottom()
    {
        return rBottom;
    }
    
    /**
     * get <b>rLeft</b>
     */
    public short getRLeft()
    {
        return rLeft;
    }
    
    /**
     * get <b>rRight</b>
     */
    public short getRRight()
    {
        return rRight;
    }
    
    /**
     * get <b>rTop</b>
     */
    public short getRTop()
    {
        return rTop;
    }
    
    /**
     * get <b>script</b>
     */
    public byte getScript()
    {
        return script;
    }
    
    /**
     * get <b>pScrollHorizontal</b>
     */
    public short getPScrollHorizontal()
    {
        return pScrollHorizontal;
    }
    
    /**
     * get <b>pScrollVertical</b>
     */
    public short getPScrollVertical()
    {
        return pScrollVertical;
    }
    
    /**
     * get <b>view</b>
     */
    public int getView()
    {
        return view;
    }
    
    /**
     * get <b>Xflags</b>
     */
    public byte getXflags()
    {
        return Xflags;
    }
    
    /**
     * set <b>comment</b>
     */
    public void setComment(
        final int newValue)
    {
        comment = newValue;
    }
    
    /**
     * add flag
     */
    public void addFlags(
        int flag)
    {
        // Bits in flag are set and the existing bits are kept. For example, flags 0x0001 with flag
        // 0x0100 gives 0x0101.
        flags |= flag;
    }
    
    /**
     * set <b>flags</b>
     */
    public void setFlags(
        final int newValue)
    {
        flags = newValue;
    }
    
    /**
     * set <b>locHorizontal</b>
     */
    public void setLocHorizontal(
        final short newValue)
    {
        locHorizontal = newValue;
    }
    
    /**
     * set <b>locVertical</b>
     */
    public void setLocVertical(
        final short newValue)
    {
        locVertical = newValue;
    }
    
    /**
     * set <b>openChain</b>
     */
    public void setOpenChain(
        final int newValue)
    {
        openChain = newValue;
    }
    
    /**
     * set <b>putAway</b>
     */
    public void setPutAway(
        final int newValue)
    {
        putAway = newValue;
    }
    
    /**
     * set <b>rBottom</b>
     */
    public void setRBottom(
        final short newValue)
    {
        rBottom = newValue;
    }
    
    /**
     * set <b>rLeft</b>
     */
    public void setRLeft(
        final short newValue)
    {
        rLeft = newValue;
    }
    
    /**
     * set <b>rRight</b>
     */
    public void setRRight(
        final short newValue)
    {
        rRight = newValue;
    }
    
    /**
     * set <b>rTop</b>
     */
    public void setRTop(
        final short newValue)
    {
        rTop = newValue;
    }
    
    /**
     * set <b>script</b>
     */
    public void setScript(
        final byte newValue)
    {
        script = newValue;
    }
    
    /**
     * set <b>pScrollHorizontal</b>
     */
    public void setPScrollHorizontal(
        final short newValue)
    {
        pScrollHorizontal = newValue;
    }
    
    /**
     * set <b>pScrollVertical</b>
     */
    public void setPScrollVertical(
        final short newValue)
    {
        pScrollVertical = newValue;
    }
    
    /**
     * set <b>view</b>
     */
    public void setView(
        final int newValue)
    {
        view = newValue;
    }
    
    /**
     * add flag
     */
    public void addXflags(
        byte flag)
    {
        // The compound assignment narrows the result back to a byte.
        Xflags |= flag;
    }
    
    /**
     * set <b>Xflags</b>
     */
    public void setXflags(
        final byte newValue)
    {
        Xflags = newValue;
    }
    

}
