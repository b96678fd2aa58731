/*
 * Combines other EntityFactory instances into one namespace by mounting each at a URI path in a
 * tree rooted at a MergedNode named "". Queries pass the URI's path to the root, which walks down
 * to the MountedNode that serves it. mount first creates any missing directories with findDir and
 * then adds a MountedNode. unmount keeps resolving the URI with matchPath into a chain of nodes
 * from the root and removes the last node in the chain until no chain matches.
 */
package com.melrovia;

import com.torlaria.fs.URI;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MountableEntityFactory extends EntityFactory implements Serializable {
  static final long serialVersionUID = 5235132010533086528L;

  /**
   * When set, removeNode prints each removal to standard output.
   */
  public static boolean DEBUG = false;

  /**
   * Static, so it applies to every instance; MergedNode reads it on each lookup and listing.
   */
  public static boolean RENAME_DUP = true;

  private MergedNode root = new MergedNode("");

  public BaseEntry getEntity(URI inUri, PlatformContext po) {
    return this.root.getEntity(inUri, inUri.getPath(), po);
  }

  public StreamEntity getDirectory(URI inUri, PlatformContext po) {
    return this.root.getDirectory(inUri, inUri.getPath(), po);
  }

  public boolean equals(Object o) {
    if (!(o instanceof MountableEntityFactory))
      return false;
    MountableEntityFactory other = (MountableEntityFactory) o;
    return this.root.equals(other.root);
  }

  public String[] listFiles(URI uri, PlatformContext po) {
    return this.root.listFiles(uri, uri.getPath(), po);
  }

  public String[] listDirectories(URI uri, PlatformContext po) {
    return this.root.listDirectories(uri, uri.getPath(), po);
  }

  /**
   * Fills path[index] onward and returns true once every slot holds a node. At a MergedNode it
   * tries each alternative in turn and backtracks when the deeper match fails.
   */
  protected boolean matchPath(Node[] path, String[] components, int index) {
    if (index == 0) {
      path[0] = this.root;
      return matchPath(path, components, index + 1);
    }

    if (index == path.length)
      return true;

    int i = 0;
    Node tempNode = path[index - 1];

    if (tempNode instanceof MergedNode) {
      MergedNode prevNode = (MergedNode) path[index - 1];

      for (i = 0; i < prevNode.childList.size(); i++) {
        Node curNode = ((Node) prevNode.childList.elementAt(i)).getChild(components[index]);

        if (curNode == null) {
          continue;
        }

        path[index] = curNode;

        if (matchPath(path, components, index + 1)) {
          return true;
        }
      }

      path[index] = null;
      return false;
    } else {
      // A node that is not a MergedNode offers exactly one candidate, so no backtracking is needed
      // here.
      tempNode = path[index - 1].getChild(components[index]);
    }

    if (tempNode == null)
      return false;

    path[index] = tempNode;

    return matchPath(path, components, index + 1);
  }

  protected Node[] resolveNodes(URI uri) {
    StringTokenizer st = uri.tokenize();
    int tokenCount = st.countTokens();

    if (tokenCount == 0) {
      Node[] nodes = new Node[1];
      nodes[0] = this.root;
      return nodes;
    }

    // the first component stands for the root node
    String[] components = new String[tokenCount + 1];
    components[0] = "\ue001";
    for (int i = 1; i <= tokenCount; i++) {
      components[i] = st.nextToken();
    }

    // For tokens "a" and "b" the components are separator, "a", "b", and the chain is root, a node
    // for "a", a node for "b"; a MountedNode repeats itself below the mount point.
    Node[] nodes = new Node[tokenCount + 1];

    if (this.matchPath(nodes, components, 0)) {
      return nodes;
    } else {
      return null;
    }
  }

  /**
   * The root counts as absent; any other URI exists when some chain of nodes matches every
   * component.
   */
  public boolean exists(URI uri) {
    if (uri.isRoot()) {
      return false;
    }

    Node[] nodes = this.resolveNodes(uri);
    if ((nodes == null) || (nodes.length == 0))
      return false;

    return true;
  }


  /**
   * Walks the tokens and creates a DirNode wherever a child is missing or is not a directory, so
   * it always returns a directory; a created name that clashes with an existing one is merged by
   * addChild.
   */
  public DirNode findDir(URI path) {
    DirNode currentLevel = this.root;
    StringTokenizer st = path.tokenize();

    while (true) {
      if (!st.hasMoreElements()) {
        break;
      }

      String nextElem = st.nextToken();
      Node found = currentLevel.getChild(nextElem);

      if (found == null || !(found instanceof DirNode)) {
        DirNode dir = new DirNode(nextElem);
        currentLevel.addChild(dir);
        currentLevel = dir;
      } else {
        currentLevel = (DirNode) found;
      }
    }

    return currentLevel;
  }

  public boolean mount(URI uri, EntityFactory ef) {
    if (uri.isRoot()) {
      // The root's own name is "", so MergedNode.addChild appends this mount directly rather than
      // wrapping it.
      this.root.addChild(new MountedNode("", ef));
      return true;
    }

    URI parentUri = uri.resolve("..");
    String mountName = uri.getName();

    DirNode mountLocation = findDir(parentUri);
    if (mountLocation == null) {
      return false;
    }

    mountLocation.addChild(new MountedNode(mountName, ef));
    return true;
  }

  public void dump() {
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(System.out));
    pw.println("--- Dumping MountableEntityFactory ---");
    this.root.dump(pw, 0);
    pw.println("--- ---");
    pw.flush();
  }

  /**
   * Node.setUri passes the URI down the tree, so each mounted node clears its cached names and
   * forwards the eviction to its factory.
   */
  public void evict(URI uri) {
    this.root.setUri(uri);
  }

  /**
   * One pass removes only one matching chain, so resolution repeats until every alternative under
   * the URI is gone.
   */
  public void unmount(URI uri) {
    if (uri.isRoot())
      return;

    Node[] nodes = this.resolveNodes(uri);
    while (nodes != null) {
      this.removeNode(nodes);
      nodes = this.resolveNodes(uri);
    }
  }

  /**
   * Scans back from the node before the last to find the nearest DirNode. Nodes below a mount
   * repeat the MountedNode, so the node after that DirNode is the one to remove.
   */
  protected void removeNode(Node[] path) {
    int i = path.length - 2;

    for (; i >= 0; i--) {
      boolean isDirNode = path[i] instanceof DirNode;
      if (isDirNode) {
        break;
      }
    }

    if (i < 0)
      return;

    if (DEBUG)
      System.out.println("Removing " + path[i + 1] + " from " + path[i]);

    // Removal by name is used unless a mount sits in a MergedNode; in that case only this exact
    // instance is removed, by identity, so other sources with the same name stay.
    if (!(path[i] instanceof MergedNode) || !(path[i + 1] instanceof MountedNode)) {
      path[i].removeChild(path[i + 1].name);
      return;
    }

    MergedNode parent = (MergedNode) path[i];
    for (int j = 0; j < parent.childList.size(); j++) {
      Node child = (Node) parent.childList.elementAt(j);
      if (child == path[i + 1]) {
        parent.childList.removeElementAt(j);
        return;
      }

      if (!(child instanceof DirNode)) {
        continue;
      }

      DirNode dirChild = (DirNode) child;

      for (int k = 0; k < dirChild.childList.size(); k++) {
        Vector childList = dirChild.childList;

        if (childList.elementAt(k) == path[i + 1]) {
          childList.removeElementAt(k);
          childList = dirChild.childList;
          // A wrapper left empty would leave an empty alternative in the merged node, so the
          // wrapper is removed too.
          if (childList.size() == 0) {
            parent.childList.removeElementAt(j);
          }
          return;
        }
      }
    }
  }

}
