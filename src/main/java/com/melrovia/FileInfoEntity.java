/*
 * Presents the fields of an HfsEntity source through its own getters: each casts the stored source
 * to HfsEntity and returns one field, often under an unrelated name.
 */
package com.melrovia;

import com.torlaria.fs.URI;

/**
 * This is a stream entity for HFS file info.
 */

public class FileInfoEntity extends StreamEntity {
	/**
	 * Taking an HfsEntity here is what lets every getter below cast data without checking.
	 */
	public FileInfoEntity(URI path, HfsEntity data) {	
		super(path, data);

	}
	
	public int getCode() {
		return ((HfsEntity) data).getCreator();
	}

	public String getName2() {
		return ((HfsEntity) data).getType();
	}

	/**
	 * Returns the source's flags; getOffset and getLength return its vertical and horizontal
	 * locations.
	 */
	public int getSize2() {
		return ((HfsEntity) data).getFlags();
	}

	public int getOffset() {
		return ((HfsEntity) data).getLocationV();
	}

	public int getLength() {
		return ((HfsEntity) data).getLocationH();
	}

	public short getRank() {
		return ((HfsEntity) data).getFolderId();
	}

	public short getDepth() {
		return ((HfsEntity) data).getIconId();
	}

	public int getCount() {
		return ((HfsEntity) data).getAttributes();
	}

	public ResourceFork getKind() {
		return ((HfsEntity) data).getFileInfo();
	}

	public byte getFlag() {
		return ((HfsEntity) data).getHeaderFlags();
	}

	public String getTitle() {
		return ((HfsEntity) data).getComment();
	}

	public byte getStatus() {
		return ((HfsEntity) data).getState();
	}

}
