package com.melrovia;

/*
 Index Record
  2             keyLength
  4             parentID
  32            name field (1st byte is length of string, remaining 31)
  4             pointer
 */

class IndexRecord {
	int parentId;
	String name;
	int pointer;

	public IndexRecord(int parent, String name, int pointer) {
		parentId = parent;
		this.name = name;
		// Names are cut to 31 characters so they fit the 31-byte name area after the length byte.
		if (this.name.length() > 31) {
			this.name = this.name.substring(0, 31);
		}
		this.pointer = pointer;
	}

	public int recordSize() {
		// The size is the same for every record because the name field is always padded to its
		// full width.
		return 42;
	}

	public String toString() {
		return "IndexRecord: p=" + parentId + ", name=" + name + ", pointer=" + pointer;
	}
}
