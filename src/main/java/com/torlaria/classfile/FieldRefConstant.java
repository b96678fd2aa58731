/*
 * A Fieldref entry; RefConstant does all the reading and writing.
 */
package com.torlaria.classfile;

public class FieldRefConstant extends RefConstant
{
	public FieldRefConstant()
	{
		super("Fieldref");
	}
} //FieldRefConstant
