package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Vector;

// format is attribute count followed by the attributes.
public class AttributeList implements Persistable
{
	Vector attributes = new Vector(); // GenericAttribute

	public AttributeList() {} //constructor

	/**
	 * Without a constant pool the names are unknown, so every attribute is read as a
	 * GenericAttribute.
	 */
	public void read(DataInput in) throws java.io.IOException
	{
		read(in, null);
	} //read(DataInput)

	/**
	 * Attributes named Code are read as CodeAttribute, the others as GenericAttribute.
	 */
	public void read(DataInput in, ConstantPool cp) throws java.io.IOException
	{
		// Earlier contents are dropped, so the same list can be read again.
		int count = in.readUnsignedShort();
		attributes.removeAllElements();
		for (int i=0; i<count; i++)
		{
			int nameIndex = in.readUnsignedShort();
			GenericAttribute attribute;
			// Only a constant pool string exactly equal to "Code" selects CodeAttribute; without a
			// pool every attribute stays raw.
			if (cp != null && "Code".equals(cp.getString(nameIndex)))
				attribute = new CodeAttribute();
			else
				attribute = new GenericAttribute();
			// The name index is consumed here, so the attribute's own read starts at its length
			// field.
			attribute.nameIndex = nameIndex;
			attribute.read(in);
			attributes.addElement(attribute);
		}
	} //read(DataInput, ConstantPool)

	public void write(DataOutput out) throws java.io.IOException
	{
		// The count is written as 16 bits; only its low 16 bits are kept.
		out.writeShort(attributes.size());
		for (int i=0; i<attributes.size(); i++)
			((GenericAttribute)attributes.elementAt(i)).write(out);
	} //write
} //AttributeList
