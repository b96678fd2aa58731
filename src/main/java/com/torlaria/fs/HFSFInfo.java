package com.torlaria.fs;

import com.torlaria.util.ByteCodec;

import java.io.Serializable;

/**
 * Java representation of the 32-byte Finder info of an HFS file (FInfo followed by FXInfo),
 * read from and written to byte arrays in big-endian order.
 */
public class HFSFInfo
    implements Serializable
{
    /**
     * Fixed so that serialized records stay readable when the class changes.
     */
    static final long serialVersionUID = -2561360412297430842L;

    // field: byte[] type, offset 0, size 4
    byte[] type = new byte[4];

    // field: byte[] creator, offset 4, size 4
    byte[] creator = new byte[4];

    // field: int flags, offset 8, size 2
    int flags;

    // field: short locVertical, offset 10, size 2
    short locVertical;

    // field: short locHorizontal, offset 12, size 2
    short locHorizontal;

    // field: int folder, offset 14, size 2
    int folder;

    // field: int iconID, offset 16, size 2
    int iconID;

    // offsets 18 to 23 are reserved and kept as they are in the packed array

    // field: byte script, offset 24, size 1
    byte script;

    // field: byte Xflags, offset 25, size 1
    byte Xflags;

    // field: int comment, offset 26, size 2
    int comment;

    // field: int putAway, offset 28, size 4
    int putAway;


    /**
     * All fields zero.
     */
    public HFSFInfo()
    {
    }

    /**
     * Reads the record from buf; see unpack.
     */
    public HFSFInfo(
        byte[] buf)
    {
        unpack(buf);
    }

    /**
     * read the 32-byte record. A null buffer, or one shorter than 32 bytes, leaves the fields
     * as they are.
     */
    public void unpack(
        byte[] buf)
    {
        // readBytes in AppleUnixFilesystem already pads to 32 bytes. A null buffer, where there is
        // no Finder info, leaves every field zero.
        if (buf == null || buf.length < 32) {
            return;
        }
        System.arraycopy(buf, 0, type, 0, 4);
        System.arraycopy(buf, 4, creator, 0, 4);
        flags = ByteCodec.getShort(buf, 8);
        // The casts keep the two coordinates signed 16-bit values, from -32768 to 32767.
        locVertical = (short)ByteCodec.getShort(buf, 10);
        locHorizontal = (short)ByteCodec.getShort(buf, 12);
        folder = ByteCodec.getShort(buf, 14);
        iconID = ByteCodec.getShort(buf, 16);
        script = buf[24];
        Xflags = buf[25];
        comment = ByteCodec.getShort(buf, 26);
        // Only the low 32 bits of the value getInt returns are kept.
        putAway = (int)ByteCodec.getInt(buf, 28);
    }

    /**
     * store the fields into the first 32 bytes of buf; the reserved bytes 18 to 23 are not
     * written. A null buffer, or one shorter than 32 bytes, is left as it is.
     */
    public void pack(
        byte[] buf)
    {
        // Bytes 18 to 23 are not touched, so packing into the array the record was unpacked from
        // keeps its reserved bytes.
        if (buf == null || buf.length < 32) {
            return;
        }
        System.arraycopy(type, 0, buf, 0, 4);
        System.arraycopy(creator, 0, buf, 4, 4);
        ByteCodec.putShort(flags, buf, 8);
        ByteCodec.putShort((int)locVertical, buf, 10);
        ByteCodec.putShort((int)locHorizontal, buf, 12);
        ByteCodec.putShort(folder, buf, 14);
        ByteCodec.putShort(iconID, buf, 16);
        buf[24] = script;
        buf[25] = Xflags;
        ByteCodec.putShort(comment, buf, 26);
        ByteCodec.putInt(putAway, buf, 28);
    }

    /**
     * A four-character code from its bytes, one character per byte.
     */
    private static String toCode(
        byte[] code)
    {
        char[] chars = new char[4];
        for (int i = 0; i < 4; i++) {
            // The mask maps bytes 0x80 to 0xFF to chars 128 to 255. Without it, byte -1 would
            // sign-extend to char 0xFFFF.
            chars[i] = (char)(code[i] & 0xFF);
        }
        return new String(chars);
    }

    /**
     * The low byte of the first four characters of s; a shorter code is padded with zero bytes.
     */
    private static void fromCode(
        String s,
        byte[] code)
    {
        for (int i = 0; i < 4; i++) {
            // Longer strings are cut to four characters, and each char keeps only its low byte.
            // For example, "AB" is stored as 'A', 'B', 0, 0.
            code[i] = (byte)(i < s.length() ? s.charAt(i) : 0);
        }
    }

    /**
     * get <b>type</b>
     */
    public String getType()
    {
        // Always four characters, zero bytes included. A record with no info gives four NUL
        // characters.
        return toCode(type);
    }

    /**
     * set <b>type</b>
     */
    public void setType(
        final String newValue)
    {
        fromCode(newValue, type);
    }

    /**
     * get <b>creator</b>
     */
    public String getCreator()
    {
        return toCode(creator);
    }

    /**
     * set <b>creator</b>
     */
    public void setCreator(
        final String newValue)
    {
        fromCode(newValue, creator);
    }

    /**
     * get <b>flags</b>
     */
    public int getFlags()
    {
        return flags;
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
     * add flag
     */
    public void addFlags(
        int flag)
    {
        flags |= flag;
    }

    /**
     * clear a flag
     */
    public void clearFlags(
        int flag)
    {
        // Only the bits set in flag are cleared; the other bits stay as they are.
        flags &= ~flag;
    }

    /**
     * get <b>Xflags</b>
     */
    public byte getExtendedFlags()
    {
        return Xflags;
    }

    /**
     * set <b>Xflags</b>
     */
    public void setExtendedFlags(
        final byte newValue)
    {
        Xflags = newValue;
    }

    /**
     * add flag
     */
    public void addExtendedFlags(
        byte flag)
    {
        Xflags |= flag;
    }

    /**
     * clear a flag
     */
    public void clearExtendedFlags(
        byte flag)
    {
        // The byte is widened to int, complemented, and narrowed back by the compound assignment.
        // For example, (byte)0x04 clears only bit 2.
        Xflags &= ~flag;
    }

    /**
     * get <b>locVertical</b>
     */
    public short getLocVertical()
    {
        return locVertical;
    }

    /**
     * set <b>locVertical</b>
     */
    public void setLocationV(
        final short newValue)
    {
        locVertical = newValue;
    }

    /**
     * get <b>locHorizontal</b>
     */
    public short getLocHorizontal()
    {
        return locHorizontal;
    }

    /**
     * set <b>locHorizontal</b>
     */
    public void setLocationH(
        final short newValue)
    {
        locHorizontal = newValue;
    }

    /**
     * get <b>folder</b>
     */
    public int getFolder()
    {
        return folder;
    }

    /**
     * set <b>folder</b>
     */
    public void setFolder(
        final int newValue)
    {
        folder = newValue;
    }

    /**
     * get <b>iconID</b>
     */
    public int getIconID()
    {
        return iconID;
    }

    /**
     * get <b>script</b>
     */
    public byte getScript()
    {
        return script;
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
     * get <b>comment</b>
     */
    public int getComment()
    {
        return comment;
    }

    /**
     * get <b>putAway</b>
     */
    public int getPutAway()
    {
        return putAway;
    }
}
