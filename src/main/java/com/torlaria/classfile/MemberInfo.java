/*
 * Holds one field or method entry: access flags, name index and descriptor index, each read as an
 * unsigned 16-bit value, followed by its attribute list. write emits them in the same order read
 * consumes them.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

// used for field information, method information
public class MemberInfo implements Persistable
{
	/**
	 * Single-bit masks combined in accessFlags, for example 0x0019 is public, static and final.
	 */
	static final int ACC_PUBLIC    = 0x0001;
	static final int ACC_PRIVATE   = 0x0002;
	static final int ACC_PROTECTED = 0x0004;
	static final int ACC_STATIC    = 0x0008;
	static final int ACC_FINAL     = 0x0010;

	int accessFlags;     //U2
	int nameIndex;       //U2
	int descriptorIndex; //U2
	AttributeList attributes;

	public MemberInfo() {} //constructor

	/**
	 * Passes the constant pool on to the attribute reader.
	 */
	public void read(DataInput in, ConstantPool cp) throws java.io.IOException
	{
		accessFlags = 		in.readUnsignedShort();
		nameIndex = 		in.readUnsignedShort();
		descriptorIndex = 	in.readUnsignedShort();
		attributes = new AttributeList();
		attributes.read(in, cp);
	} //read(DataInput, ConstantPool)

	public void read(DataInput in) throws java.io.IOException
	{
		accessFlags = 		in.readUnsignedShort();
		nameIndex = 		in.readUnsignedShort();
		descriptorIndex = 	in.readUnsignedShort();
		// Prints raw pool indexes, not resolved names.
		if (ClassFile.verbose)
			System.out.println("Read field " + nameIndex + ", desc=" + descriptorIndex + ", access=" + accessFlags);
		attributes = new AttributeList();
		attributes.read(in);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		out.writeShort(accessFlags);
		out.writeShort(nameIndex);
		out.writeShort(descriptorIndex);
		attributes.write(out);
	}
} //MemberInfo
