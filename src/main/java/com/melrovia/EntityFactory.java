package com.melrovia;

import com.torlaria.fs.URI;

/**
 * EntityFactory instances can provide one or more Entity instances based on
 * URIs.
 */

public abstract class EntityFactory implements Cloneable
{
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }


  /**
   * Return an Entity object for the given directory URI. This method
   * should return null if no Entity is available for the given URI.
   *
   * @param uri the URI of the Entity
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   *
   * @return the Entity, or null if the URI is not recognized
   */
  public abstract BaseEntry getEntity(URI uri, PlatformContext info);


  /**
   * Return an Entity object for the given directory URI. This method
   * should return null if no Entity is available for the given URI.
   *
   * @param uri the URI of the Entity
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   *
   * @return the Entity, or null if the URI is not recognized
   */
  public abstract StreamEntity getDirectory(URI uri, PlatformContext info);


  /**
   * Returns the number of entries contained in the directory identified by
   * the given URI. This should correspond to the length of the array
   * returned by listEntries.
   *
   * @param uri the URI of the parent directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return the number of Entity objects contained by the parent directory
   *
   * @see #listEntries
   */
  public int countEntries(URI uri, PlatformContext info) {
    // A null listing counts as zero, so the count may exceed the array listEntries finally returns
    // only when entries are dropped by the marking check.
    FsEntry[] entries = listEntries(uri, info);
    return (entries == null) ? 0 : entries.length;
  }


  /**
   * List the entries of the directory identified by the given
   * URI.
   *
   * @param uri The URI of the parent directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return An array of Entity objects, or null if none exist
   */
  public FsEntry[] listEntries(URI uri, PlatformContext info) {
    String[] files = listFiles(uri, info),
             dirs = listDirectories(uri, info);
    if (files == null && dirs == null) return null;
    // Either list may be null; each null side contributes zero, e.g. 3 files and a null directory
    // list give 4 slots only if dirs has one name.
    int totalEntries = ((files == null) ? 0 : files.length) + ((dirs == null) ? 0 : dirs.length);
    // Two empty arrays give no entries, reported as null rather than an empty array.
    if (totalEntries == 0) return null;
    FsEntry entries[] = new FsEntry[totalEntries];
    int count = 0;
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        BaseEntry entry = getEntity(uri.resolve(files[i]), info);
        // Only entries that RootEntity.isUnmarked accepts are stored; the rest leave unused slots
        // at the end of the array.
        if(RootEntity.isUnmarked(entry)){
          // Files are always placed before directories in the result.
          entries[count++] = entry;
        }
      }
    }
    if (dirs != null) {
      for (int i = 0; i < dirs.length; i++) {
        StreamEntity dir = getDirectory(uri.resolve(dirs[i]), info);
        if(RootEntity.isUnmarked(dir)) entries[count++] = dir;
      }
    }
    // When every candidate passed, the full-size array is returned as is; otherwise it is trimmed,
    // e.g. 5 slots with 3 accepted entries yield a 3-element copy.
    if (count == entries.length) {
      return entries;
    } else {
      FsEntry[] mentries = new FsEntry[count];
      System.arraycopy(entries, 0, mentries, 0, mentries.length);
      return mentries;
    }
  }


  /**
   * Default does nothing; subclasses that cache entries override it.
   */
  public void evict(URI uri){
  }

  /**
   * Returns a list of file entries in the given directory URI
   *
   * @param uri the URI of the directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return An array of string names for the entries, or null if the
   * URI does not represent a non-directory
   */
  public abstract String[] listFiles(URI uri, PlatformContext info);
  /**
   * Returns a list of directory entries in the given directory URI
   *
   * @param uri the URI of the directory
   * @param info a PlatformContext object defining additional information
   * about the CD platform in use
   * @return An array of string names for the entries, or null if the
   * URI does not represent a non-directory
   */
  public abstract String[] listDirectories(URI uri, PlatformContext info);

  public static boolean flag;
  public static boolean debug;
}
