/*
 * A Class constant pool entry: one two-byte index to the class name.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class ClassConstant extends ConstantPoolEntry
{
	int nameIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" Class");
		nameIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" nameIndex=" + nameIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// The tag is written here because readEntry consumed it before calling read.
		out.writeByte(tag);
		out.writeShort(nameIndex);
	}
} //ClassConstant
