/*
 * Adds the method-only access flag masks to MemberInfo.
 */
package com.torlaria.classfile;

public class MethodInfo extends MemberInfo
{
	static final int ACC_SYNCHRONIZED = 0x0020;
	static final int ACC_NATIVE       = 0x0100;
	static final int ACC_ABSTRACT     = 0x0400;
} //MethodInfo
