/*
 * Implements a named directory in the mount tree whose children sit in an ordered Vector. Each
 * path lookup strips the leading separator, takes the text up to the next separator as a child
 * name, and hands the rest of the path to the first child with that name. addChild keeps names
 * distinct at this level by folding a second child with an existing name into a MergedNode that
 * holds both. getEntity, getDirectory and the listing methods all resolve paths this way, so a
 * change to the split rule must be made in all three places.
 */
package com.melrovia;

import com.torlaria.fs.URI;

import java.util.Enumeration;
import java.util.Vector;

class DirNode extends Node {
  final static long serialVersionUID = -6654573637560873049L;

  protected static final int DIR = 0;

  protected static final int FILE = 1;

  /**
   * Lookups scan this list from index 0 and stop at the first useful answer, so the order of
   * children decides which one wins.
   */
  Vector childList = new Vector();

  public DirNode(String name) {
    super(name);
  }

  /**
   * Finds the first existing child with the same name and then either drops the new child, passes
   * it to an existing MergedNode, or merges the two; only an unused name is appended at the end.
   */
  public void addChild(Node child) {
    for (int i = 0; i < childList.size(); i++) {
      Object name = ((Node) childList.elementAt(i)).name;

      if (!((String) name).equals(child.name)) {
        continue;
      }

      Node curNode = (Node) childList.elementAt(i);
      boolean isMountedNode = curNode instanceof MountedNode;

      // A mount with the same name and an equal factory is a repeat and is dropped; a mount with a
      // different factory falls through and is merged.
      if (isMountedNode) {
        if (child instanceof MountedNode) {
          boolean isEqual = ((MountedNode) curNode).factory
              .equals(((MountedNode) child).factory);
          if (isEqual) {
            return;
          }
        }
      }

      if (curNode instanceof MergedNode) {
        ((MergedNode) curNode).addChild(child);
        return;
      }

      // two children with the same name are combined under a merged node
      DirNode merged = new MergedNode(curNode.getName());
      merged.childList.addElement(curNode);
      merged.childList.addElement(child);
      childList.setElementAt(merged, i);
      return;
    }

    childList.addElement(child);
  }

  public Enumeration children() {
    return childList.elements();
  }

  public BaseEntry getEntity(URI in, String path, PlatformContext po) {
    // A path that is only the separator addresses this directory itself, and the answer is a
    // TimestampedEntry built from the caller's URI.
    boolean singleSlash = path.equals("\ue001");

    if (singleSlash) {
      return new TimestampedEntry(in);
    }

    int nextSlash = path.indexOf("\ue001", 1);
    String findStr;
    String uriStr;

    // A result below 2 means there is no further separator (-1) or one sits right after the first
    // character; either way the whole rest is the name and the child gets a bare separator. With
    // separator+"a"+separator+"b" the result is 2, so the name is "a" and the child is asked for
    // separator+"b".
    if (nextSlash < 2) {
      findStr = path.substring(1);
      uriStr = "\ue001";
    } else {
      findStr = path.substring(1, nextSlash);
      uriStr = path.substring(nextSlash);
    }

    for (int i = 0; i < childList.size(); i++) {
      Node curNode = (Node) childList.elementAt(i);

      if (!curNode.getName().equals(findStr)) {
        continue;
      }

      // A null answer from one matching child does not end the search; any later child with the
      // same name is tried.
      BaseEntry curEntity = curNode.getEntity(in, uriStr, po);

      if (curEntity != null) {
        return curEntity;
      }
    }

    return null;
  }

  public StreamEntity getDirectory(URI in, String path, PlatformContext po) {
    boolean singleSlash = path.equals("\ue001");

    if (singleSlash) {
      // A plain directory yields no StreamEntity for itself; only a mounted factory further down
      // can supply one.
      return null;
    }

    int nextSlash = path.indexOf("\ue001", 1);
    String findStr;
    String uriStr;

    if (nextSlash < 2) {
      findStr = path.substring(1);
      uriStr = "\ue001";
    } else {
      findStr = path.substring(1, nextSlash);
      uriStr = path.substring(nextSlash);
    }

    for (int i = 0; i < childList.size(); i++) {
      Node curNode = (Node) childList.elementAt(i);

      if (!curNode.getName().equals(findStr)) {
        continue;
      }

      StreamEntity dirEnt = curNode.getDirectory(in, uriStr, po);

      if (dirEnt != null) {
        return dirEnt;
      }
    }

    return null;
  }

  /**
   * Needs the exact same class, the same name and children that are equal pairwise in the same
   * order, so identical mounts added in a different order compare unequal.
   */
  public boolean equals(Object o) {
    if (!this.getClass().equals(o.getClass()))
      return false;

    DirNode other = (DirNode) o;

    boolean nameEq = this.name.equals(other.name);
    if (!nameEq)
      return false;

    int count = this.childList.size();
    if (count != other.childList.size())
      return false;

    for (int i = 0; i < count; i++) {
      boolean eqChild = this.childList.elementAt(i).equals(
          other.childList.elementAt(i));
      if (!eqChild)
        return false;
    }

    return true;
  }

  public Node getChild(String name) {
    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);
      if (curNode.name.equals(name))
        return curNode;
    }

    return null;
  }

  public String[] listFiles(URI in, String path, PlatformContext po) {
    return this.listNames(in, path, DIR, po);
  }

  public String[] listDirectories(URI in, String path,
                                  PlatformContext po) {
    return this.listNames(in, path, FILE, po);
  }

  /**
   * At this directory itself, DIR mode returns every child's name and FILE mode returns null; a
   * deeper path goes only to the first child whose name matches the next component.
   */
  protected String[] listNames(URI in, String path, int dirOrFile,
                               PlatformContext po) {
    boolean singleSlash = path.equals("\ue001");

    if (singleSlash) {
      if (dirOrFile == FILE)
        return null;

      String[] out = new String[this.childList.size()];
      for (int i = 0; i < out.length; i++) {
        out[i] = ((Node) this.childList.elementAt(i)).getName();
      }

      return out;
    }

    int nextSlash = path.indexOf("\ue001", 1);
    String findStr;
    String uriStr;

    if (nextSlash < 2) {
      findStr = path.substring(1);
      uriStr = "\ue001";
    } else {
      findStr = path.substring(1, nextSlash);
      uriStr = path.substring(nextSlash);
    }

    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);

      if (!curNode.getName().equals(findStr)) {
        continue;
      }

      // the first child with a matching name answers, even with null
      return dirOrFile == DIR
          ? curNode.listFiles(in, uriStr, po) : curNode.listDirectories(in, uriStr, po);
    }

    return null;
  }

  protected String typeName() {
    return "DirNode";
  }

  /**
   * Removes at most one child, the first whose name matches; an unknown name leaves the list
   * unchanged.
   */
  public void removeChild(String name) {
    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);
      if (curNode.name.equals(name)) {
        this.childList.removeElementAt(i);
        return;
      }

    }
  }

  public String toString() {
    return "DirNode: " + this.name;
  }
}
