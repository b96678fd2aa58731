/*
 * A String constant pool entry: one two-byte index of the constant that holds the string's text.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class StringConstant extends ConstantPoolEntry
{
	int stringIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" String");
		stringIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" stringIndex=" + stringIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// The tag goes first, since readEntry reads it before read.
		out.writeByte(tag);
		out.writeShort(stringIndex);
	}
} //StringConstant
