package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * One constant pool entry. This base class is also the unused second slot of a long or double
 * entry, so its read and write do nothing.
 */
public class ConstantPoolEntry implements Persistable
{
	int tag; //U1

	public ConstantPoolEntry() {} //constructor

	/**
	 * Reads the tag byte, creates the entry class for it and lets that entry read the rest.
	 */
	public static ConstantPoolEntry readEntry(DataInput in) throws java.io.IOException
	{
		// The tag is the one byte that selects the entry class.
		int tag = in.readUnsignedByte();
		ConstantPoolEntry cpe;
		switch (tag)
		{
			case 1:  cpe = new Utf8Info(); break;
			case 3:  cpe = new IntegerConstant(); break;
			case 4:  cpe = new FloatConstant(); break;
			case 5:  cpe = new LongConstant(); break;
			case 6:  cpe = new DoubleConstant(); break;
			case 7:  cpe = new ClassConstant(); break;
			case 8:  cpe = new StringConstant(); break;
			case 9:  cpe = new FieldRefConstant(); break;
			case 10: cpe = new MethodRefConstant(); break;
			case 11: cpe = new InterfaceMethodRefConstant(); break;
			case 12: cpe = new NameAndTypeConstant(); break;
			case 15: cpe = new MethodHandleConstant(); break;
			case 16: cpe = new MethodTypeConstant(); break;
			// Dynamic shares the InvokeDynamic class; the tag stored below keeps the two apart
			// when written.
			case 17: // Dynamic
			case 18: cpe = new InvokeDynamicConstant(); break;
			// Module shares the Package class in the same way.
			case 19: // Module
			case 20: cpe = new PackageConstant(); break;
			// Tags 2, 13, 14 and anything above 20 are not read; the pool read stops with this
			// exception.
			default:
				throw new java.io.IOException("Unknown constant pool tag " + tag);
		}
		// Stored before read so that each subclass's write can emit it again.
		cpe.tag = tag;
		cpe.read(in);
		return cpe;
	} //readEntry

	/**
	 * Left empty so the second slot of a long or double entry reads and writes no bytes.
	 */
	public void read(DataInput in) throws java.io.IOException {}

	public void write(DataOutput out) throws java.io.IOException {}
} //ConstantPoolEntry
