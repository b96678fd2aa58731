/*
 * A NameAndType constant pool entry: two two-byte indexes, the name and then the descriptor, each
 * pointing to another constant.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class NameAndTypeConstant extends ConstantPoolEntry
{
	int nameIndex; //U2
	int descriptorIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" NameAndType");
		nameIndex = in.readUnsignedShort();
		descriptorIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" nameIndex=" + nameIndex + ", descriptorIndex=" + descriptorIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// Write must keep read's order (tag, name, descriptor), or the written class file would
		// not read back.
		out.writeByte(tag);
		out.writeShort(nameIndex);
		out.writeShort(descriptorIndex);
	}
} //NameAndTypeConstant
