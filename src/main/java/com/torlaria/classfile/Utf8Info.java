/*
 * Constant pool entry holding one string in DataInput's modified UTF-8 form: a two-byte length,
 * then the bytes.
 */
package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

public class Utf8Info extends ConstantPoolEntry
{
	String value;
	
	public void read(DataInput in) throws java.io.IOException
	{
		if (ClassFile.verbose)
			System.out.print(" Utf-8");
		value = in.readUTF();
		if (ClassFile.verbose)
			System.out.print(" value=" + value);
	} //read(DataInput)

	public String toString()
	{
		return "UTF-8";
	} //toString

	public void write(DataOutput out) throws java.io.IOException
	{
		// The tag byte goes before the string here, while read starts at the string.
		out.writeByte(tag);
		out.writeUTF(value);
	}
}
