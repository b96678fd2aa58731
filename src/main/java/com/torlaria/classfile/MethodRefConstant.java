package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class MethodRefConstant extends ConstantPoolEntry
{
	int classIndex; //U2
	int nameAndTypeIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" Methodref");
		classIndex = in.readUnsignedShort();
		nameAndTypeIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" classIndex=" + classIndex + ", nameAndTypeIndex=" + nameAndTypeIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		out.writeByte(tag);
		out.writeShort(classIndex);
		out.writeShort(nameAndTypeIndex);
	}
} //MethodRefConstant
