package com.torlaria.fs;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements read-only support for the UNIX tar format.
 */
public class TarFilesystem extends AbstractPosixFilesystem implements Serializable {
  public static boolean DEBUG = false;

  // version
  static final long serialVersionUID = 303273955866201474L;

  // record types
  private static final int REC_TYPE_OLDNORMAL = 0x0;

  private static final int REC_TYPE_NORMAL = 0x30;

  private static final int REC_TYPE_LINK = 0x31;

  private static final int REC_TYPE_SYMLINK = 0x32;

  private static final int REC_TYPE_CHR = 0x33;

  private static final int REC_TYPE_BLK = 0x34;

  private static final int REC_TYPE_DIR = 0x35;

  private static final int REC_TYPE_FIFO = 0x36;

  private static final int REC_TYPE_CONTIG = 0x37;

  // a cache so that each tar file is loaded only once
  private final static Hashtable cache = new Hashtable();

  /**
   * All names resolve against this one fixed path, so relative and absolute tar names end up in
   * the same tree.
   */
  private final static URI workingPath = new URI("", "");

  private String tarname;

  /**
   * These tables are rebuilt from the archive rather than serialized.
   */
  private transient Hashtable tree, entries;

  private transient RandomAccessFile tar;

  public String describe() {
    return "TAR filesystem from " + tarname;
  }

  /**
   * Return a tar-backed filesystem use a cached filesystem if possible
   */
  public static TarFilesystem open(String filename) throws IOException {
    // Entries are keyed by File, so different spellings of the same path string may map to
    // separate instances. Nothing shown ever removes an entry, so an archive changed on disk keeps
    // its first load until reload is called.
    File key = new File(filename);
    TarFilesystem tfs = (TarFilesystem) cache.get(key);
    if (tfs != null)
      return tfs;

    tfs = new TarFilesystem(filename);

    // Two threads opening the same name at once can each build an instance, and the later put
    // replaces the earlier one.
    cache.put(key, tfs);

    return tfs;
  }

  public TarFilesystem(String filename) throws IOException {
    tree = new Hashtable();
    entries = new Hashtable();
    tarname = filename;
    tar = new RandomAccessFile(filename, "r");

    loadRecords();
  }

  /**
   * Load cache entries for the children of a directory
   */
  protected void fetchListing(URI dir, URI depPath) {
    if (DEBUG)
      System.out.println("TarFilesystem.loadCacheImpl(" + dir + ", " + depPath + ")");

    // if directory is known to be empty, then cache it trivially
    if (filesCache.get(dir) == emptyStringArray)
      return;

    Hashtable dirNode = findTreeNode(depPath);

    // A missing or empty node is cached as empty for both lists, so later lookups on this
    // directory return early.
    if (dirNode == null || dirNode.size() == 0) {
      if (DEBUG)
        System.out.println("    directory table not found");
      filesCache.put(dir, emptyStringArray);
      dirsCache.put(dir, emptyStringArray);
      return;
    }

    // initialize file/directory lists
    Vector files = new Vector(), directories = new Vector();

    for (Enumeration e = dirNode.keys(); e.hasMoreElements();) {
      // Tree keys are single path components: the entry is looked up under depPath, the folder
      // listed, and cached under dir, which differs from it when dir is a link to a folder.
      String name = (String) e.nextElement();
      URI pathInDir = dir.resolve(name);
      PosixInode entry = (PosixInode) entries.get(depPath.resolve(name));
      if (DEBUG && entry == null) {
        System.out.println("    entry null for " + pathInDir);
        continue;
      }

      if (entry.isSymlink()) {
        PosixInode target = (PosixInode) entries.get(entry.link);

        // flag the link according to the kind of its target
        if (target != null && target.isDirectory())
          entry.linkMode |= 0x4000;
        else
          entry.linkMode |= 0x8000;
      }

      // add entry to metadata cache
      infoCache.put(pathInDir, entry);

      // add entries to file/directory lists
      if (entry.isDirectory())
        directories.addElement(entry.path.getName());
      else
        files.addElement(entry.path.getName());
    }

    // stuff files array into cache
    if (files.size() > 0) {
      String[] fileList = new String[files.size()];
      files.copyInto(fileList);
      filesCache.put(dir, fileList);
    } else
      filesCache.put(dir, emptyStringArray);

    // stuff directories array into cache
    if (directories.size() > 0) {
      String[] directoryList = new String[directories.size()];
      directories.copyInto(directoryList);
      dirsCache.put(dir, directoryList);
    } else
      dirsCache.put(dir, emptyStringArray);
  }

  protected OutputStream createOutputStream(URI path) throws IOException {
    throw new IOException("TarFilesystem: Read-only filesystem");
  }

  protected OutputStream openOutputStream(URI path, boolean append) throws IOException {
    throw new IOException("TarFilesystem: Read-only filesystem");
  }

  protected InputStream openInputStream(URI path) throws IOException {
    // resolve links
    TarInode entry = (TarInode) entries.get(resolveLink(path));

    if (entry == null)
      throw new FileNotFoundException(path.getDepURI());
    // The stream shares the single RandomAccessFile of this instance, so reads from it depend on
    // the file pointer this object also uses.
    return new com.torlaria.stream.FileSegmentInputStream(tar, entry.position, entry.length);
  }

  public boolean isAbsolute(String path) {
    return path.startsWith("/");
  }

  protected void loadRecords() throws IOException {
    // Tables are cleared rather than replaced, because reload paths call this again on a live
    // instance.
    if (entries == null)
      entries = new Hashtable();
    else
      entries.clear();

    if (tree == null)
      tree = new Hashtable();
    else
      tree.clear();

    if (DEBUG)
      System.out.println("Loading records.");

    tar.seek(0);

    // Tar headers and data are laid out in 512-byte blocks.
    byte[] record = new byte[512];

    try {
      while (true) {
        tar.readFully(record);

        // A header whose first byte is NUL marks the zero-filled end-of-archive block, so reading
        // stops here without treating it as an entry.
        if (record[0] == '\0')
          break; // successful end of file reading

        // record current location in the stream
        long position = tar.getFilePointer();

        // file name
        int nul = 0;
        // The name ends at its first NUL. A name filling all 100 bytes has no NUL and the scan
        // runs on into the following fields.
        for (nul = 0; record[nul] != '\0'; ++nul)
          ;
        String name = new String(record, 0, nul, "UTF8");

        if (DEBUG)
          System.out.print(name + ": ");

        // mode
        String modeOctal = new String(record, 100, 7, "UTF8");

        // uid/gid
        String uidOctal = new String(record, 108, 7, "UTF8");
        // Numeric fields are read as 7 or 11 octal digits, leaving out the field's terminating
        // byte. A non-octal field aborts loading through the catch below.
        String gidOctal = new String(record, 116, 7, "UTF8");

        // file size
        String sizeOctal = new String(record, 124, 11, "UTF8");

        // modified time
        String mtimeOctal = new String(record, 136, 11, "UTF8");

        // posix attributes
        String attrOctal = new String(record, 329, 7, "UTF8");
        String extattrOctal = new String(record, 337, 7, "UTF8");

        int mode;
        try {
          mode = Integer.parseInt(modeOctal, 8);
        } catch (Exception fnfe) {
          if (DEBUG)
            System.out.println("TarFilesystem: format error in mode \"" + modeOctal + "\"");
          throw fnfe;
        }

        int uid;
        try {
          uid = Integer.parseInt(uidOctal, 8);
        } catch (Exception fnfe) {
          if (DEBUG)
            System.out.println("TarFilesystem: format error in uid \"" + uidOctal + "\"");
          throw fnfe;
        }

        int gid;
        try {
          gid = Integer.parseInt(gidOctal, 8);
        } catch (Exception fnfe) {
          if (DEBUG)
            System.out.println("TarFilesystem: format error in gid \"" + gidOctal + "\"");
          throw fnfe;
        }

        long size;
        try {
          size = Long.parseLong(sizeOctal, 8);
        } catch (Exception fnfe) {
          if (DEBUG)
            System.out.println("TarFilesystem: format error in size \"" + sizeOctal + "\"");
          throw fnfe;
        }

        long mtime;
        try {
          // Tar stores seconds; Java timestamps are in milliseconds.
          mtime = Long.parseLong(mtimeOctal, 8) * 1000 /* milliseconds */;
        } catch (Exception fnfe) {
          if (DEBUG)
            System.out.println("TarFilesystem: format error in mtime \"" + mtimeOctal + "\"");
          throw fnfe;
        }

        // linkname
        int linknameOffset = 157;
        // The link name field starts at offset 157 and is cut at its first NUL.
        for (; record[linknameOffset] != '\0'; ++linknameOffset)
          ;
        String linkname = new String(record, 157, linknameOffset - 157, "UTF8");

        if (DEBUG) {
          System.out.println("mode=" + Integer.toOctalString(mode) + ", size=" + size + ", uid=" + uid + ", gid="
              + gid + ", linkname=" + linkname);
        }

        // skip the file contents in chunks that fit into skipBytes
        if (size > Integer.MAX_VALUE) {
          // skipBytes takes an int, so sizes above Integer.MAX_VALUE are skipped in chunks of that
          // size plus a remainder.
          long count = size;

          while (count > Integer.MAX_VALUE) {
            tar.skipBytes(Integer.MAX_VALUE);
            count -= Integer.MAX_VALUE;
          }

          tar.skipBytes((int) count);
        } else
          tar.skipBytes((int) size);

        // advance to next record
        if (size % 512 > 0)
          tar.skipBytes((int) (512 - (size % 512)));

        // The pointer now sits on the next header, because data is padded up to a 512 multiple: a
        // size of 700 skips 700 bytes, then 324 more, ending at 1024.
        int type = record[156];

        // prepare an entry and add it to the directory hierarchy
        if (type == REC_TYPE_LINK) {
          // A hard link becomes a copy of the earlier entry under the new name. If the target has
          // not been read yet, the link record is dropped.
          URI linkPath = resolvePath(linkname);

          if (entries.containsKey(linkPath)) {
            TarInode original = (TarInode) entries.get(linkPath);
            TarInode clone = (TarInode) original.clone();

            clone.path = resolvePath(name);

            addEntry(clone);
          }

          continue;
        }

        TarInode entry = new TarInode();

        entry.path = resolvePath(name);
        // The position is taken right after the 512-byte header was read, so it points at the
        // first data byte of this entry; openInputStream reads length bytes from there.
        entry.position = position;
        entry.exists = true;
        entry.mode = mode | typeBits(type);
        entry.user = uid;
        entry.group = gid;
        entry.length = size;
        entry.lastModified = mtime;

        // A symlink target is resolved against the link's parent directory, so relative targets
        // work as in the archive.
        if (type == REC_TYPE_SYMLINK)
          entry.link = entry.path.resolve("..").resolve(linkname);

        // Attribute fields are parsed only for devices. They are not wrapped, so a bad value
        // ends loading like any other parse error.
        if (entry.isDevice()) {
          entry.attrs = Integer.parseInt(attrOctal, 8);
          entry.extAttrs = Integer.parseInt(extattrOctal, 8);
        }

        addEntry(entry);
      }
    } catch (EOFException eofe) {
      if (DEBUG)
        System.out.println("Tar EOF reached.");
    } catch (Exception e) {
      // Any other failure stops loading but keeps the entries already added, so a damaged archive
      // yields a partial tree.
      e.printStackTrace();
      if (DEBUG)
        System.out.println("Record: " + new String(record));
    }
  }

  /**
   * File type bits for a header type flag: ustar and GNU archives keep the type there and only
   * the permissions in the mode field. Old archives (flag NUL) keep their own mode bits.
   */
  private static int typeBits(int type) {
    switch (type) {
    case REC_TYPE_OLDNORMAL:
      return 0;
    case REC_TYPE_DIR:
      return directoryType;
    case REC_TYPE_SYMLINK:
      return symlinkType;
    case REC_TYPE_CHR:
      return charDeviceType;
    case REC_TYPE_BLK:
      return blockDeviceType;
    case REC_TYPE_FIFO:
      return fifoType;
    default:
      return regularFileType;
    }
  }

  protected void addEntry(TarInode entry) {
    if (DEBUG)
      System.out.println("TarFilesystem.add(" + entry + ")");

    // add entry to flat hashtable
    entries.put(entry.path, entry);

    // add entry to hierarchy
    StringTokenizer st = entry.path.tokenize();

    Hashtable current = tree;
    URI wd = getWorkingPath().getRoot();

    if (DEBUG)
      System.out.print("    ");

    // iterate through path; create any missing intermediate elements
    while (st.hasMoreElements()) {
      // Every ancestor directory missing from the archive is synthesized, so a path like a/b/f
      // also yields entries for the root, a and a/b.
      if (!entries.containsKey(wd)) {
        TarInode dir = new TarInode();
        dir.path = wd;
        dir.exists = true;
        // The octal value 040555 is a POSIX directory with read and execute for everyone and no
        // write, matching the read-only filesystem.
        dir.mode = 040555;
        dir.user = 0;
        dir.group = 0;
        dir.length = 0;
        dir.lastModified = System.currentTimeMillis();

        entries.put(wd, dir);
      }

      String key = st.nextToken();
      wd = wd.resolve(key);

      if (DEBUG)
        System.out.print(key);

      // The last path component is stored as a leaf holding the inode. Every other component
      // becomes a nested table, created on first use.
      if (!st.hasMoreElements() && !entry.isDirectory())
        // store entry as a leaf node
        current.put(key, entry);
      else if (current.containsKey(key))
        current = (Hashtable) current.get(key);
      else {
        if (DEBUG)
          System.out.print('*');

        Hashtable node = new Hashtable();
        current.put(key, node);
        current = node;
      }

      if (DEBUG && st.hasMoreElements())
        System.out.print("->");
    }

    if (DEBUG)
      System.out.println();
  }

  public URI resolvePath(String path) {
    URI pathURI = getWorkingPath().resolve(path);

    return pathURI;
  }

  /**
   * Fixed absolute working path against which names are resolved.
   */
  public URI getWorkingPath() {
    return workingPath;
  }

  /**
   * Helper function for gathering all nodes in a directory
   */
  private Hashtable findTreeNode(URI dir) {
    StringTokenizer st = dir.tokenize();

    Hashtable current = tree;

    while (st.hasMoreElements()) {
      Object next = current.get(st.nextElement());

      // Returns null when a component is missing or names a leaf rather than a directory table.
      if ((next == null) || !(next instanceof Hashtable))
        return null;
      else
        current = (Hashtable) next;
    }

    return current;
  }

  // read-only filesystem: no links, special files or writing
  public boolean canWrite(URI p) {
    return false;
  }

  public boolean isSpecial(URI p) {
    return false;
  }

  public boolean isWritable(URI p) {
    return false;
  }

  public boolean canLink(URI p, URI q) {
    return false;
  }

  public static void main(String[] args) {
    if (args.length != 1) {
      System.out.println("Usage: com.torlaria.fs.TarFilesystem <filename>");
      System.exit(0);
    }

    try {
      TarFilesystem fs = new TarFilesystem(args[0]);
      AbstractFilesystem.printTree(new PrintWriter(System.out, true), fs, fs.resolvePath("\ue000"), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void reload() {
    // reopen the archive and reload its records
    try {
      // IO failures while reopening are ignored and the cached tables are reset anyway, so a
      // vanished archive leaves whatever records loaded before the failure.
      tar.close();
      tar = new RandomAccessFile(tarname, "r");
      loadRecords();
    } catch (IOException ioe) {
    }

    super.reload();
  }

  public void reloadPath(URI path) {
    // reopen the archive and reload its records
    try {
      tar.close();
      tar = new RandomAccessFile(tarname, "r");
      loadRecords();
    } catch (IOException ioe) {
    }

    super.reloadPath(path);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // The file handle and tables are transient, so after deserialization the archive is reopened
    // by name and fully reparsed. This fails if the file is no longer at that path.
    tar = new RandomAccessFile(tarname, "r");
    loadRecords();
  }
}
