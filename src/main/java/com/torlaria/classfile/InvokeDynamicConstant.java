package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Used for both Dynamic (tag 17) and InvokeDynamic (tag 18) entries, which have the same layout.
 */
public class InvokeDynamicConstant extends ConstantPoolEntry
{
	int bootstrapMethodAttrIndex; //U2
	int nameAndTypeIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		// Verbose output says InvokeDynamic for tag 17 too; only the stored tag tells the two
		// apart.
		if (ClassFile.verbose)
			System.out.print(" InvokeDynamic");
		bootstrapMethodAttrIndex = in.readUnsignedShort();
		nameAndTypeIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" bootstrapMethodAttrIndex=" + bootstrapMethodAttrIndex + ", nameAndTypeIndex=" + nameAndTypeIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// The stored tag is written back, so a Dynamic entry stays tag 17.
		out.writeByte(tag);
		out.writeShort(bootstrapMethodAttrIndex);
		out.writeShort(nameAndTypeIndex);
	}
} //InvokeDynamicConstant
