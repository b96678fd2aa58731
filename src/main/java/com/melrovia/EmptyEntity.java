package com.melrovia;

/**
 * Defines the empty entity.
 */

public class EmptyEntity extends StreamEntity implements EntityMarker {
	public EmptyEntity() {
		// Each instance is rooted at getRoot2 with a NullSource, and is a marked entity.
		super(EntityURI.getRoot2(), new NullSource());
	}
}
