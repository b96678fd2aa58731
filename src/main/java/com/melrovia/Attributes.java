package com.melrovia;

/**
 * The POSIX permissions of an entry. Entries from a source with no stat information share this
 * default, rwxr-xr-x, so directories stay traversable; FileEntry overrides it with real mode bits.
 */
public class Attributes
{
  public boolean isOwnerRead() { return true; }

  public boolean isOwnerWrite() { return true; }

  public boolean isOwnerExec() { return true; }

  public boolean isGroupRead() { return true; }

  /**
   * Only the owner may write; with the other answers here this is mode 0755 in octal.
   */
  public boolean isGroupWrite() { return false; }

  public boolean isGroupExec() { return true; }

  public boolean isOtherRead() { return true; }

  public boolean isOtherWrite() { return false; }

  public boolean isOtherExec() { return true; }
}
