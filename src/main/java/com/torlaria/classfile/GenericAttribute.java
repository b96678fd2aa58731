package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * An attribute kept as its raw bytes.
 */
public class GenericAttribute implements Persistable
{
	int nameIndex; //U2
	byte [] info;  //U4 length, then the bytes

	public GenericAttribute() {} //constructor

	// The name index is read by AttributeList, which picks the attribute class from the name.
	public void read(DataInput in) throws java.io.IOException
	{
		// The length is read as a signed int and the array holds exactly that many bytes.
		info = new byte[in.readInt()];
		in.readFully(info);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// The name index was read by AttributeList, but each attribute writes it back itself.
		out.writeShort(nameIndex);
		out.writeInt(info.length);
		out.write(info);
	}
} //GenericAttribute
