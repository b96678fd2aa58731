package com.melrovia;

/**
 * One set of Rock Ridge system use records queued for a directory's continuation area: which
 * records to write (the FILE_SU_ flags of RockRidgeCatalog), their length, and the entry they
 * describe. The offset within the continuation area is set when the entry is queued.
 */
class SuspEntry
{
  /**
   * Left at 0 by the constructor and set only when the entry is queued into the continuation area.
   */
  long offset;
  long length;
  int flags;
  FsEntry entry;
  Attributes attributes;
  String name;
  String symlinkTarget;

  SuspEntry( int flags, long length, FsEntry entry, Attributes attributes, String name,
             String symlinkTarget )
  {
    this.flags = flags;
    this.length = length;
    this.entry = entry;
    this.attributes = attributes;
    this.name = name;
    this.symlinkTarget = symlinkTarget;
  }
}
