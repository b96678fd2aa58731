/*
 * Groups one CodeBuilder's state: offsets, sizes, a type and name, an item list, a stack and a
 * byte buffer.
 */
package com.torlaria.util;

import java.io.ByteArrayOutputStream;
import java.util.Stack;
import java.util.Vector;

/**
 * Container class holding state for a CodeBuilder
 *
 */
class StreamContext {
	int start;
	int end;
	int width;
	int height;
	int depth;

	Class type;
	String name;
	String description;

	Vector items;
	Stack stack;
	ByteArrayOutputStream buffer;
	CodeBuilder writer;

}
