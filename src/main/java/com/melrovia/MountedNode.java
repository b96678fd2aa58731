/*
 * Implements a leaf that serves every path below it from a mounted EntityFactory. It resolves the
 * remaining path against EntityURI.getRoot2(), and results are re-addressed to the caller's full
 * URI. Child names are cached lazily in names and cleared by setUri, which also forwards eviction
 * to the factory. The tree structure cannot be changed through this node, because addChild and
 * removeChild do nothing.
 */
package com.melrovia;

import com.torlaria.fs.URI;

import java.io.PrintWriter;
import java.util.Enumeration;

class MountedNode extends Node {
  final static long serialVersionUID = -5957781389121498458L;

  EntityFactory factory;

  /**
   * Holds the top-level names of the mounted factory; it is transient, so it is not serialized and
   * is rebuilt after deserialization.
   */
  transient String[] names = null;

  public MountedNode(String name, EntityFactory ef) {
    super(name);
    this.factory = ef;
  }

  public void addChild(Node child) {

  }

  public Enumeration children() {
    return new EmptyEnumeration();
  }

  /**
   * The factory sees a path relative to its own root, but the entry it returns is given the
   * caller's URI.
   */
  public BaseEntry getEntity(URI in, String path, PlatformContext po) {
    URI resURI = EntityURI.getRoot2().resolve(path);
    BaseEntry out = this.factory.getEntity(resURI, po);

    if (out == null) {
      return null;
    }

    out.setUri(in);
    out.setOriginalUri(in);

    return out;
  }

  public StreamEntity getDirectory(URI in, String path, PlatformContext po) {
    URI resURI = EntityURI.getRoot2().resolve(path);
    StreamEntity out = this.factory.getDirectory(resURI, po);

    if (out == null) {
      return null;
    }

    out.setUri(in);
    out.setOriginalUri(in);

    return out;
  }

  /**
   * Lists files and then directories at the factory root with a fresh PlatformContext; if both are
   * null the result is an empty array, so later scans need no null check.
   */
  protected void loadNames() {

    if (this.names != null)
      return;

    PlatformContext po = new PlatformContext();

    String[] files = this.listFiles(EntityURI.getRoot2(), "\ue001",
        po);
    String[] dirs = this.listDirectories(EntityURI.getRoot2(),
        "\ue001", po);

    if (files == null) {
      if (dirs == null) {
        this.names = new String[0];
        return;
      }

      this.names = dirs;
      return;
    } else if (dirs == null) {
      this.names = files;
      return;
    }

    this.names = new String[files.length + dirs.length];
    System.arraycopy(files, 0, this.names, 0, files.length);
    System.arraycopy(dirs, 0, this.names, files.length, dirs.length);

  }

  public boolean equals(Object o) {
    if (!(o instanceof MountedNode))
      return false;

    MountedNode other = (MountedNode) o;
    if (!this.name.equals(other.name))
      return false;

    return this.factory.equals(other.factory);
  }

  /**
   * Returns this node itself instead of a separate child, so tree walks in the factory stay on the
   * mount node for deeper components.
   */
  public Node getChild(String name) {
    this.loadNames();

    for (int i = 0; i < this.names.length; i++) {
      if (this.names[i].equals(name))
        return this;

    }

    return null;
  }

  public String[] listFiles(URI in, String path, PlatformContext po) {
    return this.factory.listFiles(EntityURI.getRoot2().resolve(path),
        po);
  }

  public EntityFactory getFactory() {
    return factory;
  }

  public String[] listDirectories(URI in, String path,
                                  PlatformContext po) {
    return this.factory.listDirectories(EntityURI.getRoot2().resolve(
        path), po);
  }

  protected String typeName() {
    return "MountedNode";
  }

  protected void dumpChildren(PrintWriter pw, int level) {
    this.loadNames();

    for (int i = 0; i < this.names.length; i++) {
      this.indent(pw, level + 1);
      pw.println(this.names[i]);
    }
  }

  protected void dumpSelf(PrintWriter pw) {
    super.dumpSelf(pw);
    pw.print(" -> ");
    pw.print(this.factory.toString());
  }

  /**
   * Dropping the cache makes the next getChild or dump list the factory again.
   */
  public void setUri(URI in) {
    this.names = null;
    this.factory.evict(in);
  }

  public void removeChild(String name) {

  }

  public String toString() {
    return "MountedNode: " + this.name + " ["
        + this.factory + "])";
  }
}
