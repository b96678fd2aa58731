package com.melrovia;

/**
 * Marks special entries such as the root and empty entities.
 */

public interface EntityMarker {
}
