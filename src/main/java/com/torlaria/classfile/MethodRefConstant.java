/*
 * A Methodref entry; RefConstant reads and writes its two indexes.
 */
package com.torlaria.classfile;

public class MethodRefConstant extends RefConstant
{
	public MethodRefConstant()
	{
		super("Methodref");
	}
} //MethodRefConstant
