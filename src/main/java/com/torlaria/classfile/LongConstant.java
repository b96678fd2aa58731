package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Takes two constant pool slots; ConstantPool adds the unused second one.
 */
public class LongConstant extends ConstantPoolEntry
{
	long value; //U8

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" Long");
		// Eight bytes, big endian.
		value = in.readLong();
		if (ClassFile.verbose)
			System.out.print(" value=" + value);
	} //read(DataInput)

	/**
	 * Writes one entry only; the second slot that follows writes nothing.
	 */
	public void write(DataOutput out) throws java.io.IOException
	{
		out.writeByte(tag);
		out.writeLong(value);
	}
} //LongConstant
