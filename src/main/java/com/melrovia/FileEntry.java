/*
 * Holds a UNIX-style mode word, user and group ids, optional device major and minor numbers, and
 * an optional parent entry. All constructors chain to the six-argument one. The predicates test
 * single bits or the type field of mode with masks.
 */
package com.melrovia;

import com.torlaria.fs.PosixModeConstants;

/** Entry object for evaluating attributes of files within the file system.
<p>Mode bits follow the UNIX file mode layout.
*/
public class FileEntry
extends Attributes
implements PosixModeConstants
  {
  private int mode;
  private int user;
  private int group;
  /**
   * Major and minor stay -1 unless a device constructor supplies them; the four-argument
   * constructor also passes -1.
   */
  private int major = -1;
  private int minor = -1;
  /**
   * Null when built through the three- or five-argument constructor.
   */
  private FileEntry parent;

public FileEntry (int mode, int user, int group)
  {
  this (mode, user, group, null);
  }

public FileEntry (int mode, int user, int group, int major, int minor)
  {
  this (mode, user, group, major, minor, null);
  }

public FileEntry (int mode, int user, int group, int major, int minor, FileEntry parent)
  {
  this.mode = mode;
  this.user = user;
  this.group = group;
  this.major = major;
  this.minor = minor;
  this.parent = parent;
  }

public FileEntry (int mode, int user, int group, FileEntry parent)
  {
  this (mode, user, group, -1, -1, parent);
  }

public int getMajor()
  {
  return major;
  }

public int getMinor()
  {
  return minor;
  }

public int getGroup()
  {
  return group;
  }

public FileEntry getParent()
  {
  return parent;
  }

public int getMode()
  {
  return mode;
  }

public int getUser()
  {
  return user;
  }

/**
 * The group bits are octal 040 read (0x20), 020 write (0x10) and 010 exec (8).
 */
public boolean isGroupExec()
  {
  return (mode & 8) != 0;
  }

public boolean isGroupRead()
  {
  return (mode & 0x20) != 0;
  }

public boolean isGroupWrite()
  {
  return (mode & 0x10) != 0;
  }

/** True for block (060000) and character (020000) devices. */
public boolean isDevice()
  {
  // The 0xf000 mask (octal 0170000) keeps only the type field, so permission bits never matter;
  // e.g. mode 020666 yields 8192.
  int modeType = mode & 0xf000;
  return (modeType == 24576 || modeType == 8192);
  }

/** True for symbolic links (0120000). */
public boolean isSymlink()
  {
  return (mode & 0xf000) == 40960;
  }

/**
 * The owner bits are octal 0400 read (0x100), 0200 write (0x80) and 0100 exec (0x40).
 */
public boolean isOwnerExec()
  {
  return (mode & 0x40) != 0;
  }

public boolean isOwnerRead()
  {
  return (mode & 0x100) != 0;
  }

public boolean isOwnerWrite()
  {
  return (mode & 0x80) != 0;
  }

public String toString()
  {
  StringBuffer buffer = new StringBuffer("{");
  buffer.append("mode=");
  // Printed in octal, so mode 0755 shows as 755; major, minor and parent are left out.
  buffer.append(Integer.toOctalString(mode));
  buffer.append(", user=");
  buffer.append(user);
  buffer.append(", group=");
  buffer.append(group);
  buffer.append("}");
  return buffer.toString();
  }

/**
 * The other bits are octal 4 read, 2 write and 1 exec.
 */
public boolean isOtherExec()
  {
  return (mode & 1) != 0;
  }

public boolean isOtherRead()
  {
  return (mode & 4) != 0;
  }

public boolean isOtherWrite()
  {
  return (mode & 2) != 0;
  }
}
