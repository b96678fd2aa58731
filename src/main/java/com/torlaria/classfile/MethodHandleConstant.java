/*
 * A MethodHandle constant pool entry: a one-byte reference kind, then a two-byte index of the
 * referenced constant.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class MethodHandleConstant extends ConstantPoolEntry
{
	int referenceKind; //U1
	int referenceIndex; //U2

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" MethodHandle");
		// The kind is a single unsigned byte, so the body is three bytes; write keeps this order.
		referenceKind = in.readUnsignedByte();
		referenceIndex = in.readUnsignedShort();
		if (ClassFile.verbose)
			System.out.print(" referenceKind=" + referenceKind + ", referenceIndex=" + referenceIndex);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		out.writeByte(tag);
		out.writeByte(referenceKind);
		out.writeShort(referenceIndex);
	}
} //MethodHandleConstant
