/*
 * Implements one directory name that is backed by several alternative sources, each a MountedNode
 * or a DirNode wrapper. Lookups give every child the same full path and take the first non-null
 * answer. Listings form the union of the children's names. When MountableEntityFactory.RENAME_DUP
 * is set, a repeated name in FILE-mode listings is given a numbered suffix and stored in
 * renameMap, so a later getEntity or getDirectory on that suffixed path reaches the child that
 * produced it. The map is filled only while listing, so a suffixed path resolves only after a
 * listing of its directory has run.
 */
package com.melrovia;

import com.torlaria.fs.URI;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

class MergedNode extends DirNode {
  final static long serialVersionUID = 306950877484901339L;

  /**
   * Pads the rename counter to three digits, so the first repeat of "f" becomes "f.001".
   */
  private final NumberFormat extFmt = new DecimalFormat("000");

  /**
   * Maps the suffixed full path to a RenameInfo that holds the child that produced it and the
   * child's original path.
   */
  private Hashtable renameMap = new Hashtable();

  public MergedNode(String name) {
    super(name);
  }

  /**
   * A mount is ignored if a direct mounted child, or a direct child of any DirNode wrapper, has
   * the same name and an equal factory.
   */
  public void addChild(Node child) {

    if (child instanceof MountedNode) {
      MountedNode mchild = (MountedNode) child;
      for (int i = 0; i < this.childList.size(); i++) {
        Node curNode = (Node) this.childList.elementAt(i);
        if (curNode instanceof MountedNode) {
          boolean sameFactory = curNode.name.equals(mchild.name)
              && ((MountedNode) curNode).factory.equals(mchild.factory);

          if (sameFactory) {
            return;
          }

          continue;
        }

        else if (curNode instanceof DirNode) {
          DirNode dn = (DirNode) curNode;
          for (int j = 0; j < dn.childList.size(); j++) {
            Node child2 = (Node) dn.childList.elementAt(j);

            if (child2.name.equals(mchild.name)
                && ((child2 instanceof MountedNode) && ((MountedNode) child2).factory
                    .equals(mchild.factory))) {
              return;

            }
          }
        }
      }
    }

    // A mount named like this node serves this directory's own contents, so it is appended
    // directly and receives whole paths.
    if (child instanceof MountedNode && child.name.equals(this.name)) {
      this.childList.addElement(child);
      return;
    }

    // Any other child is wrapped in a DirNode named like this node and placed first, so newer
    // additions are consulted before older ones. For example, the root "" wraps mount "x", and the
    // path separator+"x"+separator+"f" reaches "x" with separator+"f".
    DirNode newChild = new DirNode(this.name);
    newChild.addChild(child);
    this.childList.insertElementAt(newChild, 0);
  }

  public BaseEntry getEntity(URI in, String path, PlatformContext po) {
    boolean singleSlash = path.equals("\ue001");
    boolean renameDuplicates = MountableEntityFactory.RENAME_DUP;

    if (singleSlash) {
      BaseEntry out = new TimestampEntity(in);
      return out;
    }

    // A suffixed path goes only to the recorded child with its original path, and the entry is
    // renamed to the suffixed name; a null result there is final and no other child is tried.
    if (renameDuplicates) {
      RenameInfo ri = (RenameInfo) this.renameMap.get(path);
      if (ri != null) {
        BaseEntry dirEnt = ri.node.getEntity(in, ri.original, po);

        if (dirEnt == null) {
          return null;
        }

        dirEnt.setName(ri.name);
        return dirEnt;
      }

    }

    // Children stand at this same level, so the path is passed on unchanged and not stripped.
    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);

      BaseEntry dirEnt = curNode.getEntity(in, path, po);

      if (dirEnt != null) {
        return dirEnt;
      }
    }

    return null;
  }

  public StreamEntity getDirectory(URI in, String path, PlatformContext po) {
    boolean singleSlash = path.equals("\ue001");
    boolean renameDuplicates = MountableEntityFactory.RENAME_DUP;

    if (singleSlash) {
      return null;
    }

    if (renameDuplicates) {
      RenameInfo ri = (RenameInfo) this.renameMap.get(path);
      if (ri != null) {

        StreamEntity dirEnt = ri.node.getDirectory(in, ri.original, po);

        if (dirEnt == null) {
          return null;
        }

        dirEnt.setName(ri.name);
        return dirEnt;
      }

    }

    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);

      StreamEntity dirEnt = curNode.getDirectory(in, path, po);

      if (dirEnt != null) {
        return dirEnt;
      }
    }

    return null;
  }

  /**
   * Returns the first match found by any child; a mounted child answers with itself when its
   * listing holds the name.
   */
  public Node getChild(String name) {
    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);
      Node child = curNode.getChild(name);
      if (child != null)
        return child;

    }

    return null;
  }

  protected String[] listNames(URI in, String path, int dirOrFile,
                               PlatformContext po) {
    boolean renameDuplicates = MountableEntityFactory.RENAME_DUP;
    Vector outVec = new Vector();

    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);
      String[] names = dirOrFile == DIR ? curNode.listFiles(in,
          path, po) : curNode.listDirectories(in, path, po);

      if (names == null) {
        continue;
      }

      for (int j = 0; j < names.length; j++) {
        String curName = names[j];

        if (renameDuplicates) {
          if (dirOrFile != DIR) {
            int cnt = 0;

            // Example: child A lists "f" first; child B also lists "f", which is taken, so "f.001"
            // is tried, added, and recorded as separator+"f.001" pointing to B with separator+"f".
            while (true) {
              if (outVec.indexOf(curName) == -1) {
                outVec.addElement(curName);

                if (cnt == 0) {
                  // nothing to rename
                  break;
                }

                // At the directory itself the path is already the separator, so it is not doubled.
                String destUri = path.equals("\ue001")
                    ? path + curName : path
                        + "\ue001" + curName;
                String sourceUri = path.equals("\ue001")
                    ? path + names[j] : path
                        + "\ue001" + names[j];

                RenameInfo ri = new RenameInfo(curNode, curName, sourceUri);
                this.renameMap.put(destUri, ri);

                break;

              }

              curName = names[j] + "." + this.extFmt.format(++cnt);
            }

          } else {
            // ignore duplicates
            if (outVec.indexOf(curName) == -1) {
              outVec.addElement(curName);
            }
          }
        } else {
          if (outVec.indexOf(curName) == -1) {
            outVec.addElement(curName);
          }
        }
      }
    }

    // An empty union gives null, as plain DirNode listings do.
    if (outVec.size() == 0)
      return null;

    String[] out = new String[outVec.size()];
    outVec.copyInto(out);
    return out;
  }

  protected String typeName() {
    return "MergedNode";
  }

  /**
   * Drops a mounted child whole when its listing holds the name; other children remove the name
   * themselves, and a wrapper left empty is dropped too.
   */
  public void removeChild(String name) {
    for (int i = 0; i < this.childList.size(); i++) {
      Node curNode = (Node) this.childList.elementAt(i);
      boolean isMounted = curNode instanceof MountedNode;

      if (isMounted) {
        Node match = curNode.getChild(name);
        if (match == null) {
          continue;
        }

        // Stepping the index back keeps the element that shifts into this slot from being skipped.
        this.childList.removeElementAt(i--);
        continue;
      }

      curNode.removeChild(name);

      boolean isDirNode = curNode instanceof DirNode;
      if (!isDirNode) {
        continue;
      }

      Vector childList = ((DirNode) curNode).childList;
      if (childList.size() == 0) {
        this.childList.removeElementAt(i--);
        continue;
      }

    }
  }

  public String toString() {
    return "MergedNode: " + this.name;
  }
}
