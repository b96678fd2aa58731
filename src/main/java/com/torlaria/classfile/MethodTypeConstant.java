/*
 * A MethodType constant pool entry: one two-byte index of the descriptor constant, read after the
 * tag and written back behind it.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class MethodTypeConstant extends ConstantPoolEntry
{
	int descriptorIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" MethodType");
		descriptorIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" descriptorIndex=" + descriptorIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// The tag is written first, mirroring readEntry.
		out.writeByte(tag);
		out.writeShort(descriptorIndex);
	}
} //MethodTypeConstant
