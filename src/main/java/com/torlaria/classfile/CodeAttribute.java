package com.torlaria.classfile;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;

/**
 * The Code attribute of a method, split into its parts; info stays null.
 */
public class CodeAttribute extends GenericAttribute
{
	int maxStack;  //U2
	int maxLocals; //U2
	byte [] code;  //U4 length, then the bytes
	int [] exceptionTable; // start pc, end pc, handler pc, catch type (U2 each) for each entry
	AttributeList attributes;

	public CodeAttribute() {} //constructor

	public void read(DataInput in) throws java.io.IOException
	{
		// The stored length is skipped; write computes it again from the parts, so edits to them
		// stay consistent.
		in.readInt(); // attribute length; write works it out again from the parts
		maxStack = in.readUnsignedShort();
		maxLocals = in.readUnsignedShort();
		code = new byte[in.readInt()];
		in.readFully(code);
		// Four U2 values per entry, so 2 entries give an array of 8.
		exceptionTable = new int[in.readUnsignedShort() * 4];
		for (int i=0; i<exceptionTable.length; i++)
			exceptionTable[i] = in.readUnsignedShort();
		attributes = new AttributeList();
		// Read without a constant pool, so nested attributes are always kept raw.
		attributes.read(in);
	} //read(DataInput)

	public void write(DataOutput out) throws java.io.IOException
	{
		// The body is built in memory because its length has to be written before it:
		// 2+2+4+code+2+8 per entry+attributes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		body.writeShort(maxStack);
		body.writeShort(maxLocals);
		body.writeInt(code.length);
		body.write(code);
		body.writeShort(exceptionTable.length / 4);
		for (int i=0; i<exceptionTable.length; i++)
			body.writeShort(exceptionTable[i]);
		attributes.write(body);

		out.writeShort(nameIndex);
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
	}
} //CodeAttribute
