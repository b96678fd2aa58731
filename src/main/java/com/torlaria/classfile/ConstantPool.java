package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Vector;

public class ConstantPool implements Persistable
{
	Vector entries = new Vector();

	public ConstantPool() {} //constructor

	/**
	 * Returns a string value from the constant pool given an index or
	 * null if nothing can be found.
	 */
	public String getString(int idx)
	{
		String rv = null;

		if (idx >= 1 /* the first one is unused */ && idx < entries.size())
		{
			// For reference entries the lookup follows the index chain recursively until it
			// reaches a Utf8 entry; other entry types give null.
			ConstantPoolEntry cpe = (ConstantPoolEntry)entries.elementAt(idx);
			if (cpe instanceof Utf8Info)
				rv = ((Utf8Info)cpe).value;
			else if (cpe instanceof ClassConstant)
				rv = getString(((ClassConstant)cpe).nameIndex);
			else if (cpe instanceof StringConstant)
				rv = getString(((StringConstant)cpe).stringIndex);
			else if (cpe instanceof FieldRefConstant)
				rv = getString(((FieldRefConstant)cpe).nameAndTypeIndex);
			else if (cpe instanceof MethodRefConstant)
				rv = getString(((MethodRefConstant)cpe).nameAndTypeIndex);
			else if (cpe instanceof InterfaceMethodRefConstant)
				rv = getString(((InterfaceMethodRefConstant)cpe).nameAndTypeIndex);
			else if (cpe instanceof NameAndTypeConstant)
				rv = getString(((NameAndTypeConstant)cpe).descriptorIndex);
		} //if we have the index

		return rv;
	} //getString

	// format is constant pool count followed by count-1 entries.
	// all multibytes are big endian.
	public void read(DataInput in) throws java.io.IOException
	{
		int count = 0; // # of CP entries
		boolean printdeux = ClassFile.verbose;

		if ( printdeux )
			System.out.println("  Constant pool..");
		count = in.readUnsignedShort();
		if ( printdeux )
			System.out.println("    length=" + count);

		entries.removeAllElements();
		// Slot 0 is a null placeholder so vector positions match constant pool indices, which
		// start at 1.
		entries.addElement(null); // first one isn't used. 

		// reads the remaining entries and puts entries and slots into the vector.
		for (int i=1; i < count; i++)
		{
			if ( printdeux )
				System.out.print("    " + i + ": ");
			ConstantPoolEntry cpe;
			cpe = ConstantPoolEntry.readEntry(in);
			entries.addElement(cpe);

			// Long and double entries take two index slots, so a filler entry is added and the
			// loop skips one index to keep later indices aligned.
			if (cpe instanceof LongConstant || cpe instanceof DoubleConstant)
			{
				entries.addElement(new ConstantPoolEntry()); // doesn't fit in index space
				i++;
			}
			if ( printdeux )
				System.out.println();
		}
	} //read

	public void write(DataOutput out) throws java.io.IOException
	{
		// The count written is the vector size including slot 0, matching the count read, e.g. 10
		// for slot 0 plus nine entries.
		out.writeShort(entries.size());
		// Starts at 1 because slot 0 holds null and has nothing to write.
		for (int i=1; i<entries.size(); i++)
			((Persistable)entries.elementAt(i)).write(out);
	} //write
} //ConstantPool
