package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Vector;

// A whole class file. All multibytes are big endian.
public class ClassFile implements Persistable
{
	/**
	 * When set, the readers print what they read.
	 */
	static boolean verbose = false;

	/**
	 * 0xCAFEBABE is a negative int literal, which matches the signed value readInt returns.
	 */
	int magic;           //U4, 0xCAFEBABE
	int minorVersion;    //U2
	int majorVersion;    //U2
	ConstantPool constantPool = new ConstantPool();
	int accessFlags;     //U2
	int thisClass;       //U2
	int superClass;      //U2
	int [] interfaces;   //U2 each
	Vector fields;       // FieldInfo
	Vector methods;      // MethodInfo
	AttributeList attributes = new AttributeList();

	public ClassFile() {} //constructor

	public void read(DataInput in) throws java.io.IOException
	{
		magic = in.readInt();
		if (magic != 0xCAFEBABE)
			throw new java.io.IOException("Not a class file");
		minorVersion = in.readUnsignedShort();
		majorVersion = in.readUnsignedShort();
		if (verbose)
			System.out.println("  Version " + majorVersion + "." + minorVersion);
		// The pool is read before the members, whose attribute names are looked up in it.
		constantPool.read(in);
		accessFlags = in.readUnsignedShort();
		thisClass = in.readUnsignedShort();
		superClass = in.readUnsignedShort();
		interfaces = new int[in.readUnsignedShort()];
		for (int i=0; i<interfaces.length; i++)
			interfaces[i] = in.readUnsignedShort();

		// Members are read with the constant pool so their Code attributes are split.
		fields = new Vector();
		for (int i=in.readUnsignedShort(); i>0; i--)
		{
			FieldInfo fi = new FieldInfo();
			fi.read(in, constantPool);
			fields.addElement(fi);
		}
		methods = new Vector();
		for (int i=in.readUnsignedShort(); i>0; i--)
		{
			MethodInfo mi = new MethodInfo();
			mi.read(in, constantPool);
			methods.addElement(mi);
		}
		// Class attributes also get the pool, so a Code attribute there is split as well.
		attributes.read(in, constantPool);
	} //read

	public void write(DataOutput out) throws java.io.IOException
	{
		// Writes exactly the fields read, so read must have run first; before it interfaces,
		// fields and methods are null.
		out.writeInt(magic);
		out.writeShort(minorVersion);
		out.writeShort(majorVersion);
		constantPool.write(out);
		out.writeShort(accessFlags);
		out.writeShort(thisClass);
		out.writeShort(superClass);
		out.writeShort(interfaces.length);
		for (int i=0; i<interfaces.length; i++)
			out.writeShort(interfaces[i]);
		out.writeShort(fields.size());
		for (int i=0; i<fields.size(); i++)
			((FieldInfo)fields.elementAt(i)).write(out);
		out.writeShort(methods.size());
		for (int i=0; i<methods.size(); i++)
			((MethodInfo)methods.elementAt(i)).write(out);
		attributes.write(out);
	} //write
} //ClassFile
