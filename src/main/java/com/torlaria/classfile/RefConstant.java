package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * The layout that Fieldref, Methodref and InterfaceMethodref entries share: a class and a
 * name-and-type index.
 */
abstract class RefConstant extends ConstantPoolEntry
{
	int classIndex; //U2
	int nameAndTypeIndex; //U2
	/**
	 * Used only as the label in verbose output; it plays no part in reading or writing.
	 */
	private final String kind;

	RefConstant(String kind)
	{
		this.kind = kind;
	}

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" " + kind);
		// Class index first, then name-and-type, the same order write uses.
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
} //RefConstant
