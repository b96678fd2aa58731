package com.melrovia;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.HFSFilesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.PosixFilesystem;
import com.torlaria.fs.URI;
import com.torlaria.fs.UriKeyedMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A FilesystemEntityFactory provides Entity objects representing files
 * and directories on a Filesystem-based filesystem.
 */

public class FilesystemEntityFactory extends EntityFactory
 implements Serializable {

  static final long serialVersionUID = -793391046365613923L;

  // all cache URIs will be normalized by the factory
  public static final int CACHE_LIMIT = 0;
  /**
   * Not serialized directly; readObject restores it from the stream or from the local filesystem.
   */
  transient Filesystem fs;
  transient boolean macFS;
  Hashtable rootURI = new Hashtable();

  /**
   * Rebuilt empty after deserialization; keyed by resolved absolute URIs.
   */
  transient UriKeyedMap cache = new UriKeyedMap(CACHE_LIMIT);

  /**
   * Instantiate a FilesystemEntityFactory using the given Filesystem as
   * the source of Files and file data.
   *
   * @param fs the filesystem to use
   */
  public FilesystemEntityFactory(Filesystem fs, URI root) {
    if(fs == null){
      throw new NullPointerException("FilesystemEntityFactory created with null Filesystem");
    }
    this.fs = fs;
    // HFS filesystems get their entries wrapped in HFS-specific types in getEntity and
    // getDirectory.
    this.macFS = fs instanceof HFSFilesystem; 
    if(fs instanceof LocalFilesystem)
      ((LocalFilesystem)fs).setRMISupported(false);
    // The empty-string key marks a single unnamed root that all relative paths resolve against.
    rootURI.put("", root);
  }

  public FilesystemEntityFactory(Filesystem fs, URI[] roots) {
    if(fs == null){
      throw new NullPointerException("FilesystemEntityFactory created with null Filesystem");
    }
    this.fs = fs;
    this.macFS = fs instanceof HFSFilesystem; 
    if(fs instanceof LocalFilesystem)
      ((LocalFilesystem)fs).setRMISupported(false);
    for(int i=0; i<roots.length; i++) {
      // Each root is keyed by its name; two roots with the same name keep only the last one.
      rootURI.put(roots[i].getName(), roots[i]);
    }
  }

  /**
   * Get's an Entity object for the entry identified by the given the URI.
   * This may be either a file or directory.
   *
   * @param uri the URI of the Entity
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return an Entity describing the given file or directory
   */
   public BaseEntry getEntity(URI uri, PlatformContext info) {
    BaseEntry entry;
    URI absolute = resolveUri(uri);
    // A root URI with no unnamed root yields a snapshot entry instead of null.
    if(uri.isRoot() && absolute == null) return new SnapshotEntry(uri);
    if(absolute == null) return null;
    try {
      // Entries for which fs.exists is false are not exposed.
      if(!fs.exists(absolute)) return null;
      if(uri.isRoot()){
        entry = new FilesystemEntry(this, uri, absolute);
      } else {
        if(fs.isLink(absolute)){
          entry = new FilesystemLinkEntry(this, uri, absolute);
        } else {
          entry = new FilesystemEntry(this, uri, absolute);
        }
      }
    } catch (RemoteException ex) {
      return null;
    }
    // On HFS every entry is wrapped, so callers see an HfsVolumeEntry rather than the inner entry.
    if(macFS && (entry != null)) {
      // need to wrap in a VolumeEntry
      BaseEntry inner = entry;
      entry = new HfsVolumeEntry(this, inner, absolute);
    }
    return entry;
  }

  public StreamEntity getDirectory(URI uri, PlatformContext info) {
    boolean cacheable = true;
    StreamEntity entity = null;
    URI absolute = resolveUri(uri);
    if(absolute == null) return null;
    // A cached source skips the exists check and is reused for any later URI resolving to the
    // same absolute path.
    StreamSource source = (StreamSource) cache.get(absolute);
    try {
      if(source == null){
        if(!fs.exists(absolute)) return null;
        if(macFS) {
          source = new HfsFilesystemEntity(this, absolute);
        } else {
          source = new FilesystemSource(this, absolute);
        }
        // The context may turn caching off per call; the default is to cache.
        cacheable = info.getBoolean("cacheable", true);
        if(cacheable) cache.put(absolute, source);
      }
      if(macFS){
        entity = new FileInfoEntity(uri, (HfsFilesystemEntity) source);
      } else {
        boolean link = fs.isLink(absolute);
        if(link){
          entity = new FilesystemEntity(this, uri, source, absolute);
        } else {
          entity = new StreamEntity(uri, source);
        }
      }
    } catch (RemoteException ex) {
      return null;
    }
    return entity;
  }

  /**
   * Implements an equality test based on the Filesystem and URI
   * components of two FilesystemEntityFactory objects.
   *
   * @param obj a FilesystemEntityFactory
   * @return true if the two match
   */
  public boolean equals(Object obj) {
    if(!(obj instanceof FilesystemEntityFactory)) return false;
    FilesystemEntityFactory other = (FilesystemEntityFactory) obj;
    // Compares the filesystem and every keyed root; map sizes are checked first so the key loop
    // covers both sides.
    if(!other.fs.equals(fs)) return false;
    if(other.rootURI.size() != rootURI.size()) return false;
    for(Enumeration keys = rootURI.keys(); keys.hasMoreElements(); ) {
      String key = (String) keys.nextElement();
      if(!rootURI.get(key).equals(other.rootURI.get(key))) return false;
    }
    return true;
  }

  /**
   * Lists the names of the files in the directory referenced by the given
   * URI if the Filesystem is writable.
   *
   * @param uri the directory URI
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return the names of the files in the directory referenced by the
   * given URI if the filesystem is writable.
   */
  public String[] listFiles(URI uri, PlatformContext info) {
    URI absolute = uri;
    // With several named roots and no unnamed one, the root listing is built from the roots
    // themselves.
    if(absolute.isRoot() && !rootURI.containsKey("")){
      Vector entries = new Vector();
      for(Enumeration e = rootURI.elements();e.hasMoreElements();){
        absolute = (URI) e.nextElement();
        try {
          // Roots failing isDirectory or throwing a remote error are skipped.
          if(!fs.isDirectory(absolute)) continue;
        } catch(RemoteException ex) {
          // skip roots that cannot be queried
          continue;
        }
        entries.addElement(absolute.getName());
      }
      // No qualifying root gives null rather than an empty array.
      if(entries.size() == 0) return null;
      String[] mentries = new String[entries.size()];
      entries.copyInto(mentries);
      return mentries;
    }
    absolute = resolveUri(uri);
    if(absolute == null) return null;
    try {
      return filterReadable(absolute, fs.listDirectories(absolute));
    } catch(RemoteException ex) {
      return null;
    }
  }

  /**
   * Lists the names of the directories contained within the directory listed
   * by the given URI.
   *
   * @param uri  the directory URI
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return the names of the directories contained within the directory listed
   * by the given URI
   */
  public String[] listDirectories(URI uri, PlatformContext info) {
    URI absolute = uri;
    if(absolute.isRoot() && !rootURI.containsKey("")){
      Vector entries = new Vector();
      for(Enumeration e = rootURI.elements();e.hasMoreElements();){
        absolute = (URI) e.nextElement();
        try {
          // A root is listed only if it is a file (isFile2) that can be read (canRead).
          if(fs.isFile2(absolute)) {
            if(fs.canRead(absolute)) {
              entries.addElement(absolute.getName());
            }
          }
        } catch(RemoteException ex) {
          // skip roots that cannot be queried
        }
      }
      if(entries.size() == 0) return null;
      String[] mentries = new String[entries.size()];
      entries.copyInto(mentries);
      return mentries;
    }
    absolute = resolveUri(uri);
    if(absolute == null) return null;
    try {
      return filterReadable(absolute, fs.listFilesOnly(absolute));
    } catch(RemoteException ex) {
      return null;
    }
  }

  public static FileEntry statEntry(PosixFilesystem fs, URI uri){
    try {
      // Stays -1 when isDevice is false.
      int major = -1, minor = -1;
      if(fs.isDevice(uri)){
        major = fs.getDeviceMajor(uri);
        minor = fs.getDeviceMinor(uri);
      }
      // For this branch a second FileEntry built from the resolved link target is attached.
      if(fs.isLink(uri)){
        URI linkURI = fs.resolveLink(uri);
        return new FileEntry(fs.getMode(uri), fs.getUid(uri), fs.getGid(uri), major, minor,
          new FileEntry(fs.getMode(linkURI), fs.getUid(linkURI), fs.getGid(linkURI)));
      } else {
        return new FileEntry(fs.getMode(uri), fs.getUid(uri), fs.getGid(uri), major, minor);
      }
    } catch(RemoteException re){
      // Any remote failure yields null instead of a partial entry.
      return null;
    }
  }


  /**
   * Throws out any file names whose Fileobject can't be read in
   * the uri directory
   */
  private String[] filterReadable(URI uri, String[] names)
   throws RemoteException {
     if(names == null) return null;
     // Stays null while every name can be read, so the original array is returned without copying.
     Vector entries = null;
     for(int i=0;i<names.length;i++){
       URI resolved = uri.resolve(names[i]);
       if(fs.canRead(resolved)){
         if(entries != null) entries.addElement(names[i]);
       } else {
         // On the first unreadable name, the names already checked are copied in before continuing.
         if(entries == null){
           entries = new Vector();
           for(int k=0;k<i;k++){
             entries.addElement(names[k]);
           }
         }
       }
     }
     if(entries == null) return names;
     // If every name is unreadable the result is null, not an empty array.
     if(entries.size() == 0) return null;
     String[] fentries = new String[entries.size()];
     entries.copyInto(fentries);
     return fentries;
  }

  private URI resolveUri(URI uri){
    URI absolute;
    if(uri.isRoot()){
      return (URI) rootURI.get("");
    }
    // Search starts at 1 to skip the leading separator; a -1 result means a single-segment path.
    int pathSep1 = uri.getPath().indexOf("\uE001", 1);
    if(pathSep1 == -1){
      String name = uri.getPath().substring(1);
      // The first segment is tried as a named root before falling back to the unnamed root.
      absolute = (URI) rootURI.get(name);
      if(absolute == null){
        absolute = (URI) rootURI.get("");
        if(absolute != null){
          absolute = absolute.resolve(name);
        }
      }
    } else {
      String name = uri.getPath().substring(1, pathSep1);
      absolute = (URI) rootURI.get(name);
      if(absolute == null){
        absolute = (URI) rootURI.get("");
        if(absolute != null){
          // Under the unnamed root the whole path, first segment included, is resolved with the
          // separator converted.
          absolute = absolute.resolve(uri.getPath().substring(1).replace('\uE001', '\uE000'));
        }
      } else {
        // Under a named root only the part after the first segment is resolved, e.g.
        // separator,"a",separator,"b" resolves "b" against root "a".
        absolute = absolute.resolve(uri.getPath().substring(pathSep1 + 1).replace('\uE001', '\uE000'));
      }
    }
    return absolute;
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Matches the flag written by writeObject; without a serialized filesystem the local one is
    // used.
    if(in.readBoolean()) {
      fs = (Filesystem) in.readObject();
    } else {
      fs = LocalFilesystem.getInstance();
      if(fs instanceof LocalFilesystem) {
        ((LocalFilesystem)fs).setRMISupported(false);
      }
    }
    macFS = (fs instanceof HFSFilesystem);
    // The transient cache would otherwise be null after deserialization.
    cache = new UriKeyedMap(CACHE_LIMIT);
  }

  public void evict(URI uri){
    cache.removeUri(uri);
  }

  public String toString(){
    StringBuffer sb = new StringBuffer("FilesystemEntityFactory: ");
    for(Enumeration e = rootURI.elements(); e.hasMoreElements();){
      sb.append(e.nextElement());
      if(e.hasMoreElements()) sb.append(',');
    }
    return sb.toString();
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException {
    out.defaultWriteObject();
    // Non-serializable filesystems are not written; the false flag makes readObject substitute the
    // local filesystem.
    if(fs instanceof java.io.Serializable) {
      out.writeBoolean(true);
      out.writeObject(fs);
    } else {
      out.writeBoolean(false);
    }
  }
}
