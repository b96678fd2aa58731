package com.melrovia;

import com.torlaria.fs.URI;

/**
 * This entity returns its creation time for its access date, creation date
 * and timestamp.
 */

final class TimestampEntity extends BaseEntry {
    long timestamp = System.currentTimeMillis();
    
    TimestampEntity(URI location) {
        super(location);
    
    }
    
    public long getAccessDate() {
        // The access date reports the creation time, matching the class comment.
        return timestamp;
    }
    
    public long getCreationDate() {
        return timestamp;
    }
    
	public long getTimestamp() {
		return timestamp;
	}
}
