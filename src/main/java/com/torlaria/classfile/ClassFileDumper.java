/*
 * Reads each class file named on the command line into a new ClassFile and prints its class name,
 * class attributes, methods and fields as an indented tree. Names are resolved with
 * constantPool.getString, which prints as null when an index is out of range. An IOException on
 * one file is reported to standard error and the loop goes on to the next argument.
 */
package com.torlaria.classfile;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Command line utility to dump contents of a class file to screen.
 */
public class ClassFileDumper
{
	public static void main(String [] argv)
	{
		// With verbose set, the readers print constant pool entries and members while parsing, so
		// this trace appears before each file's "File:" header.
		ClassFile.verbose = true;
		for (int i=0; i<argv.length; i++)
		{
			ClassFile cf = new ClassFile();
			try
			{
				cf.read(new DataInputStream(new FileInputStream(argv[i])));
				System.out.println("File: " + argv[i]);
				// thisClass names a ClassConstant entry, and getString follows its nameIndex to
				// the Utf8 name.
				System.out.println("  Class " + cf.constantPool.getString(cf.thisClass));
				System.out.println("  Attributes");
				printAttributes(cf.attributes, cf, 4);
				System.out.println("  Methods");
				printMethods(cf, 4);
				System.out.println("  Fields");
				printFields(cf, 4);
			}
			catch (IOException e)
			{
				System.err.println("Error reading file " + argv[i]);
				e.printStackTrace(System.err);
			}
		}
	} //main

	/**
	 * Recurses into a CodeAttribute's own attribute list two spaces deeper, so a method's
	 * attributes at indent 6 show their nested code attributes at indent 8.
	 */
	private static void printAttributes(AttributeList attributes, ClassFile cf, int i)
	{
		printIndent(i); System.out.println("count=" + attributes.attributes.size());

		for (int j=0; j<attributes.attributes.size(); j++)
		{
			GenericAttribute attribute = (GenericAttribute)attributes.attributes.elementAt(j);
			printIndent(i);
			String name = cf.constantPool.getString(attribute.nameIndex);
			System.out.print("name=" + name);

			// A code attribute lists its nested attributes instead of a length.
			if (attribute instanceof CodeAttribute)
			{
				System.out.println();
				printAttributes(((CodeAttribute)attribute).attributes, cf, i + 2);
			}
			else
			{
				System.out.print(", length=");
				// An attribute with no info array is printed as length 0.
				if (attribute.info != null)
					System.out.println(attribute.info.length);
				else
					System.out.println('0');
			}
			
		} //foreach attribute
	} //printAttributes

	private static void printFields(ClassFile cf, int indent)
	{
		for (int i=0; i<cf.fields.size(); i++)
		{
			FieldInfo fi = (FieldInfo)cf.fields.elementAt(i);
			printIndent(indent);
			System.out.print("name=" + cf.constantPool.getString(fi.nameIndex));
			// Each flag is tested on its own, so 0x0009 prints ", public, static"; the volatile
			// and transient bits are not printed.
			if ( (fi.accessFlags & MemberInfo.ACC_PUBLIC) != 0 )
				System.out.print(", public");
			if ( (fi.accessFlags & MemberInfo.ACC_PROTECTED) != 0 )
				System.out.print(", protected");
			if ( (fi.accessFlags & MemberInfo.ACC_PRIVATE) != 0 )
				System.out.print(", private");
			if ( (fi.accessFlags & MemberInfo.ACC_STATIC) != 0 )
				System.out.print(", static");
			if ( (fi.accessFlags & MemberInfo.ACC_FINAL) != 0 )
				System.out.print(", final");
			System.out.println();
			printIndent(indent); System.out.println("Attributes");
			printAttributes(fi.attributes, cf, indent+2);
		}
	} //printFields

	/**
	 * Writes indent spaces with no newline, so callers print the rest of the line after it.
	 */
	private static void printIndent(int indent)
	{
		for (int j=0; j<indent; j++)
			System.out.print(' ');
	} //printIndent

	private static void printMethods(ClassFile cf, int indent)
	{
		for (int i=0; i<cf.methods.size(); i++)
		{
			MethodInfo mi = (MethodInfo)cf.methods.elementAt(i);
			printIndent(indent);
			System.out.print("name=" + cf.constantPool.getString(mi.nameIndex));
			// Same flag checks as printFields; the synchronized, native and abstract bits are not
			// printed.
			if ( (mi.accessFlags & MemberInfo.ACC_PUBLIC) != 0 )
				System.out.print(", public");
			if ( (mi.accessFlags & MemberInfo.ACC_PROTECTED) != 0 )
				System.out.print(", protected");
			if ( (mi.accessFlags & MemberInfo.ACC_PRIVATE) != 0 )
				System.out.print(", private");
			if ( (mi.accessFlags & MemberInfo.ACC_STATIC) != 0 )
				System.out.print(", static");
			if ( (mi.accessFlags & MemberInfo.ACC_FINAL) != 0 )
				System.out.print(", final");
			System.out.println();
			printIndent(indent); System.out.println("Attributes");
			printAttributes(mi.attributes, cf, indent+2);
		} //foreach method
	} //printMethods
} //ClassFileDumper
