package com.torlaria.classfile;

import java.io.DataInput;
import java.io.DataOutput;

// classes implementing this interface are able to write their 
// portions of the class file in whatever format they
// wish. They also have to be able to initialize themselves
// from a DataInput objects' bytes.
public interface Persistable 
{
	/**
	 * Implementations fill their fields from the stream in the same order that write emits them,
	 * so a read then write reproduces the bytes.
	 */
	public void read(DataInput in) throws java.io.IOException;
	public void write(DataOutput out) throws java.io.IOException;
}
