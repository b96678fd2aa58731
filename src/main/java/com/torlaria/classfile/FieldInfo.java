/*
 * Adds the field-only access flag masks to MemberInfo.
 */
package com.torlaria.classfile;

public class FieldInfo extends MemberInfo
{
	static final int ACC_VOLATILE  = 0x0040;
	static final int ACC_TRANSIENT = 0x0080;
} //FieldInfo
