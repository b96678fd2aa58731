package com.melrovia;

/**
 * Marked entry for the root, holding the shared marked instances.
 */

public final class RootEntity extends FsEntry implements EntityMarker {
	public static final RootEntity ROOT = new RootEntity();
	public static final EmptyEntity DEFAULT_FOLDER = new EmptyEntity();
	public static final EmptyEntry SPECIAL_ENTRY = new EmptyEntry();
	
	public RootEntity() {
		// Uses the same root URI as EmptyEntity, so both compare by that location.
		super(EntityURI.getRoot2());
	}
	
	public long getTimestamp() {
		return 0;
	}

	/**
	 * Test if the FsEntry is a marked entry.
	 * @param entry the entry to test.
	 * @return true if this entry is a marked entry.
	 */
	public static boolean isMarked(FsEntry entry) {
		// Marked means the entry implements EntityMarker, as ROOT and DEFAULT_FOLDER do.
		return (entry instanceof EntityMarker);
	}
	
	/**
	 * Test if an entry is not a marked entry.
	 * @param entry the entry to test.
	 * @return true if this is not a marked entry.
	 */
	public static boolean isUnmarked(FsEntry entry) {
		// Null counts as neither marked nor unmarked.
		if (entry == null)
			return false;
	    
		return !isMarked(entry);
	}
}
