package com.melrovia;

import com.torlaria.fs.URI;

public class EntityURI extends URI {

  static final long serialVersionUID = 1903036677669067183L;

  /**
   * Shared root instance built from the separator character alone.
   */
  private static final EntityURI root = new EntityURI("\uE001");

  public EntityURI() {
  }

  /**
   * A single name is placed directly under the root separator.
   */
  public EntityURI(String name) {
    this("\uE001", name);
  }

  public EntityURI(String parent, String child) {
    super(parent, child);
  }

  public static EntityURI getRoot2() {
    return root;
  }

  /**
   * Converts the given path to a native URI component.
   *
   * @param path the path to convert
   * @return the corresponding native URI component
   */
  public String toNativePath(String path) {
    if(path == null) return "";
    // Paths without the separator are returned unchanged.
    if(!containsSep(path)) return path;
    return path.replace('\uE000', '\uE001');
  }

  /**
   * Converts the given native URI path to a non-native one.
   *
   * @param path the path to convert
   * @return the corresponding non-native URI component
   */
  public String toIndepPath(String path) {
    if(path == null) return "";
    // Already-separated paths are left alone; only others have the native separator swapped back.
    if(containsSep(path)) return path;
    return path.replace('\uE001', '\uE000');
  }
}
