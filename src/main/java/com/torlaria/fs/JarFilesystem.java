package com.torlaria.fs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class implements read-only support for ZIP and JAR archives.
 */
public class JarFilesystem extends AbstractPosixFilesystem implements Serializable {
  static final long serialVersionUID = 2397419278452683365L;

  /**
   * All names resolve against this one fixed path, as in TarFilesystem.
   */
  private final static URI workingPath = new URI("", "");

  /**
   * jarname is the only state that is serialized; readObject rebuilds the rest from the archive.
   */
  private String jarname;

  /**
   * Path to inode, directory path to the inodes of its entries, file path to ZipEntry; rebuilt
   * from the archive rather than serialized.
   */
  private transient Hashtable entries, children, zipEntries;

  private transient ZipFile zip;

  public String describe() {
    return "ZIP filesystem from " + jarname;
  }

  public JarFilesystem(String filename) throws IOException {
    jarname = filename;
    loadEntries();
  }

  /**
   * Reads the archive's directory. Folders the archive names only in the paths of their entries
   * are added as read-only directories.
   */
  protected void loadEntries() throws IOException {
    zip = new ZipFile(jarname);
    entries = new Hashtable();
    children = new Hashtable();
    zipEntries = new Hashtable();

    for (Enumeration e = zip.entries(); e.hasMoreElements();) {
      ZipEntry ze = (ZipEntry) e.nextElement();
      // Each entry name resolves against the fixed working path. Parent folders named only inside
      // paths, such as "a" of "a/b.txt", are created on the way.
      PosixInode entry = addEntry(workingPath.resolve(ze.getName()));

      // A directory the archive lists itself takes the archive's time; one that is only implied
      // keeps the load time set in addEntry.
      entry.lastModified = ze.getTime();
      if (!ze.isDirectory()) {
        // 0100444 is a regular file readable by all and writable by none; directories get 040555.
        entry.mode = 0100444;
        entry.length = ze.getSize();
        // Only files get a ZipEntry, so opening a directory throws FileNotFoundException.
        zipEntries.put(entry.path, ze);
      }
    }
  }

  /**
   * Returns the inode of path, adding it and its missing parents as directories.
   */
  protected PosixInode addEntry(URI path) {
    PosixInode entry = (PosixInode) entries.get(path);
    if (entry == null) {
      entry = new PosixInode();
      entry.path = path;
      entry.mode = 040555;
      entry.lastModified = System.currentTimeMillis();
      entries.put(path, entry);

      // An inode joins its parent's list only when it is first created, so a name that appears
      // twice in the archive is listed once. The root ends the recursion.
      if (!path.isRoot()) {
        URI parent = addEntry(path.resolve("..")).path;
        Vector list = (Vector) children.get(parent);
        if (list == null)
          children.put(parent, list = new Vector());
        list.addElement(entry);
      }
    }
    return entry;
  }

  protected void fetchListing(URI dir, URI target) {
    Vector list = (Vector) children.get(target);
    Vector files = new Vector(), directories = new Vector();

    for (int i = 0; list != null && i < list.size(); i++) {
      PosixInode entry = (PosixInode) list.elementAt(i);
      // The listing also puts each child's inode into infoCache.
      infoCache.put(entry.path, entry);
      if (entry.isDirectory())
        directories.addElement(entry.path.getName());
      else
        files.addElement(entry.path.getName());
    }
    // The caches are keyed by dir as asked, while the children are looked up by target.
    filesCache.put(dir, toArray(files));
    dirsCache.put(dir, toArray(directories));
  }

  private static String[] toArray(Vector names) {
    if (names.size() == 0)
      return emptyStringArray;
    String[] array = new String[names.size()];
    names.copyInto(array);
    return array;
  }

  protected InputStream openInputStream(URI path) throws IOException {
    ZipEntry ze = (ZipEntry) zipEntries.get(path);
    if (ze == null)
      throw new FileNotFoundException(path.getDepURI());
    return zip.getInputStream(ze);
  }

  protected OutputStream createOutputStream(URI path) throws IOException {
    throw new IOException("JarFilesystem: Read-only filesystem");
  }

  protected OutputStream openOutputStream(URI path, boolean append) throws IOException {
    throw new IOException("JarFilesystem: Read-only filesystem");
  }

  public boolean isAbsolute(String path) {
    return path.startsWith("/");
  }

  // read-only filesystem
  public boolean canWrite(URI p) {
    return false;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // The transient tables and the open ZipFile are rebuilt, which needs the archive to still
    // exist at jarname.
    loadEntries();
  }
}
