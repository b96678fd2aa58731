package com.melrovia;

/**
 * An empty marker interface.
 */
public interface Marker
{
}
// Marker
