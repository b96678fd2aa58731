/*
 * An InterfaceMethodref entry; RefConstant reads and writes both indexes.
 */
package com.torlaria.classfile;

public class InterfaceMethodRefConstant extends RefConstant
{
	public InterfaceMethodRefConstant()
	{
		super("InterfaceMethodref");
	}
} //InterfaceMethodRefConstant
