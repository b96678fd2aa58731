package com.melrovia;

import com.torlaria.fs.URI;

/**
 * A labeled StreamEntity without a label.
 */

public class PlainEntity extends StreamEntity implements Labeled {
	public PlainEntity(URI name, StreamSource data) {
		super(name, data);
	}
	
	public String getLabel() {
		// The label is always null; subclasses supply a real one.
		return null;
	}
}
