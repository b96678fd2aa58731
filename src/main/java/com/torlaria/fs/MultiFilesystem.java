/*
 * Presents several filesystems as one tree, each mounted under a one-segment prefix below "/". The
 * first one added also serves paths whose first segment names no mount. Each path operation passes
 * its URI through getRealPath, which splits off the prefix, finds the mount in the shared map and
 * re-parses the rest with that filesystem, then delegates the call. The root belongs to no
 * filesystem, so each method gives its own answer there, such as the mount names for a listing or
 * true for exists. Mounts are only added, under a lock, and list keeps their order.
 */
package com.torlaria.fs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Filesystem that supports multiple mount points
  * below the root directory.
  * @see Filesystem
  * @see URI
**/

public class MultiFilesystem extends AbstractFilesystem
  implements Serializable {

  /**
   * Mounts in the order they were added; element 0 is the constructor's filesystem and takes paths
   * whose first segment is not a prefix.
   */
  private Vector      list = new Vector ();
  /**
   * Prefix to mount, for lookup by the first path segment; it holds the same mounts as list.
   */
  private Hashtable   map = new Hashtable ();
  /**
   * The current directory, which stays the root; getCurrentDirectory returns it.
   */
  private final URI pwd = parsePath("/");


  /**
   * The first filesystem becomes the default that receives paths with an unknown first segment.
   */
  public MultiFilesystem(Filesystem fs, String prefix) {

    addFilesystem(fs, prefix);

  }


  public synchronized void addFilesystem(Filesystem fs, String prefix) {

    if (fs == null || prefix == null) throw
      new IllegalArgumentException("fs=" + fs + ", id=" + prefix);

    // A '/' in the prefix could never match, since getRealPath takes the prefix only up to the
    // first '/' after the leading one.
    if (prefix.indexOf("/") != -1) throw
      new IllegalArgumentException("Id (" + prefix + ") "
				   + "cannot contain private use Unicode");

    // Duplicate prefixes are refused, so map and list stay in step.
    if (map.containsKey(prefix)) throw
      new IllegalArgumentException("Filesystem " + prefix
				   + " already exists");

    FilesystemMount m = new FilesystemMount(fs, prefix);
    list.addElement(m);
    map.put(prefix, m);

  }


  public boolean canRead
    (URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);

    // The root has no backing filesystem and is reported readable.
    if (p != null) return p.filesystem.canRead(p.uri);
    else return (path.getDepURI().equals("/"));

  }


  public boolean isFile2
    (URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);

    if (p != null) return p.filesystem.isFile2(p.uri);
    else return false;

  }

  public boolean delete2
    (URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);

    if (p != null) return p.filesystem.delete2(p.uri);
    else return false;

  }

  public boolean exists
    (URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);

    if (p != null) return p.filesystem.exists(p.uri);
    else return (path.getDepURI().equals("/"));

  }


  public String describe() throws java.rmi.RemoteException {

    StringWriter str = new StringWriter ();
    PrintWriter out = new PrintWriter (str);

    out.println ("MultiFilesystem");
    Enumeration e = list.elements ();

    // Each mount prints as its prefix, "---" and its own description, followed by an empty line
    // from the loop's update step.
    for (;
	 e.hasMoreElements (); out.println ()) {

      FilesystemMount mount = (FilesystemMount) e.nextElement ();
      out.print (mount.path);
      out.print("---");
      out.println(mount.filesystem.describe());

    }

    out.close ();
    return str.toString ();

  }


  public String[] listFilesOnly
    (URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.listFilesOnly(p.uri);
    else return null;

  }


  public InputStream openInput(URI path)
    throws IOException, java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    // Nothing can be read at the root, so this throws rather than returning null.
    if (p != null) return p.filesystem.openInput(p.uri);
    else throw new FileNotFoundException(path.getDepURI());

  }


  public URI canonicalize
    (URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.canonicalize(p.uri);
    else return path;

  }


  public OutputStream createOutput(URI path)
    throws IOException, java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.createOutput(p.uri);
    else throw new IOException("Cannot write");

  }


  public OutputStream openOutput(URI path, boolean append)
    throws IOException, java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.openOutput(p.uri, append);
    else throw new IOException("Cannot write");
  }


  /**
   * Maps a path onto a mounted filesystem, or gives null for the root, a dependent path of at most
   * one character. For "/docs/a.txt" the id is "docs" and the inner path "/a.txt"; for "/docs" the
   * inner path is "/". If no mount has that id, the whole path, e.g. "/other/x", goes unchanged to
   * the first mount. Each step is traced to standard error.
   */
  private FilesystemUriPair getRealPath(URI path)
    throws java.rmi.RemoteException {

    System.err.println("MultiFS.getRealPath(" + path + ")");

    String id;
    String depPath = path.getDepURI();

    if (depPath.length() <= 1) {
      System.err.println("  root");
      return null;  // Root directory
    }

    String p;
    int i = depPath.indexOf("/", 1);

    if (i == -1) id = depPath.substring(1);
    else id = depPath.substring(1, i);

    System.err.println("  id=" + id);
    if (i == -1) p = "/";
    else p = depPath.substring(i);

    System.err.println("  path=" + p);
    FilesystemMount e = (FilesystemMount) map.get(id);

    if (e == null) {

      // Return the default filesystem
      e = (FilesystemMount) list.elementAt(0);
      p = depPath.substring(0);
      System.err.println("  path=" + p);
    }

    System.err.println("  entry=" + e);

    // The inner path is parsed by the target filesystem itself, so that filesystem's own URI
    // handling applies to it.
    return new FilesystemUriPair(
				 e.filesystem,
				 e.filesystem.parsePath(p));

  }



  /** List available mount points at the root directory,
    * otherwise the directories of the mounted filesystem.
    * @param path URI to list
    * @return array of mount point names at the root
    * @see #addFilesystem
  **/
  public String[] listDirectories(URI path) throws java.rmi.RemoteException {

    // Only exactly "/" lists mount names. Any other path is delegated, and one that getRealPath
    // treats as root, such as an empty path, gives null.
    boolean isRoot = path.getDepURI().equals("/");
    String[] list;

    if (isRoot) list = new String[this.list.size()];
    else {

      FilesystemUriPair p = getRealPath(path);

      if (p == null) return null;
      else return p.filesystem.listDirectories(p.uri);

    }

    // Names come out in mount order, with the default first.
    for (int i = 0; i < list.length; i++) {

	list[i] = ((FilesystemMount) this.list.elementAt(i)).path;

    }

    return(list);

  }

  public URI getCurrentDirectory () {

      return(pwd);

  }


  public boolean isAbsolute(String path) throws java.rmi.RemoteException {

    // Only the leading '/' decides; no mount is looked up.
    return (path.startsWith("/"));

  }


  public boolean isDevice(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.isDevice(p.uri);
    else return false;

  }


  public boolean isDirectory(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.isDirectory(p.uri);
    else return (path.getDepURI().equals("/"));

  }


  public boolean makeDirectory(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.makeDirectory(p.uri);
    else return false;

  }


  public boolean isLink(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.isLink(p.uri);
    else return false;

  }


  public long lastModified2(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    // The root has no stored time, so the current time is reported.
    if (p != null) return p.filesystem.lastModified2(p.uri);
    else return System.currentTimeMillis();

  }


  public long length(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    // The root reports a length of zero.
    if (p != null) return p.filesystem.length(p.uri);
    else return 0;

  }


  public boolean removeDirectory(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.removeDirectory(p.uri);
    else return false;

  }


  public boolean canWrite(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.canWrite(p.uri);
    else return false;

  }


  public boolean rename(URI oldname, URI newname)
    throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(oldname);
    FilesystemUriPair q = getRealPath(newname);


    // A rename cannot involve the root or cross mounts; both paths must resolve to equal
    // filesystems.
    if (p == null || q == null) return false;
    if (!p.filesystem.equals(q.filesystem)) return false;
    else return(p.filesystem.rename(p.uri, q.uri));

  }


  public URI resolveLink(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.resolveLink(p.uri);
    else return path;

  }


  public String getDependentPath(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.getDependentPath(p.uri);
    else return path.getIndepPath();

  }


  public String getIndependentPath(URI path) throws java.rmi.RemoteException {

    FilesystemUriPair p = getRealPath(path);
    if (p != null) return p.filesystem.getIndependentPath(p.uri);
    else return path.getIndepPath();

  }

}
