package com.melrovia;

/**
 * The continuation area written after a directory's records, handed to
 * DescriptorSource.writeCeEntries; the queued records themselves are kept by the catalog.
 */
class ContinuationEntry
{
}
