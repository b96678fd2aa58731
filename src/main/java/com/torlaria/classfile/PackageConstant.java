package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Used for both Module (tag 19) and Package (tag 20) entries, which have the same layout.
 */
public class PackageConstant extends ConstantPoolEntry
{
	int nameIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		// Verbose output says Package for Module entries too; the stored tag keeps them apart.
		if (ClassFile.verbose)
			System.out.print(" Package");
		nameIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" nameIndex=" + nameIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		out.writeByte(tag);
		out.writeShort(nameIndex);
	}
} //PackageConstant
