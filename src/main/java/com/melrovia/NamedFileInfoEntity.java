/*
 * File-info entity that carries a caller-given label, stored as passed and returned unchanged by
 * getLabel.
 */
package com.melrovia;

import com.torlaria.fs.URI;

/**
 * Define a labeled entity.
 */

public class NamedFileInfoEntity extends FileInfoEntity implements Labeled {
	String label;
	
	public NamedFileInfoEntity(URI path, HfsEntity data, String label) {
		super(path, data);
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
