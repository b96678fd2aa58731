package com.torlaria.fs;

/**
 * Inode of a TAR archive entry.
 */
class TarInode extends PosixInode {
  /** Offset of the entry's data in the archive. */
  long position;
}
