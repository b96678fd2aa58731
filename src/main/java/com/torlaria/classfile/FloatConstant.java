/*
 * A Float constant pool entry: a four-byte big-endian IEEE 754 value read and written through
 * DataInput and DataOutput.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class FloatConstant extends ConstantPoolEntry
{
	float value; //U4

	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" Float");
		value = in.readFloat();
		if (ClassFile.verbose)
			System.out.print(" value=" + value);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// Writes the tag that readEntry consumed.
		out.writeByte(tag);
		out.writeFloat(value);
	}
} //FloatConstant
