package com.torlaria.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A HashTable of paths (strings) that also has the following features:<br>
 * - Key paths can be removed in their entirety from the internal
 *   values map.<br>
 * - If a maxSize above the default 0 is given, a UniqueQueue of the put
 *   keys is used to remove entries once more than maxSize are held.<br>
 * - A String can be used as a path separator.
 */
public class PathTable extends Hashtable {

  /**
   * The queue exists only when maxSize is above zero; put relies on that before it uses the queue.
   */
  private UniqueQueue policy = null;
  private int maxSize = 0;
  private String separator;

  public PathTable() {
    this(0);
  }

  public PathTable(int maxSize) {
    this(maxSize,"/");
  }

  public PathTable(int maxSize, String separator) {
    this.maxSize = maxSize;
    this.separator = separator;
    if(this.maxSize > 0) {
      policy = new UniqueQueue();
    }
  }

  public PathTable(String separator) {
    this(0,separator);
  }

  public synchronized void clear() {
    super.clear();
    if(policy != null) {
      policy.reset();
    }
  }

  public synchronized Object get(Object path) {
    // Every stored value is wrapped in a PathTableNode, so get unwraps it and callers see the raw
    // value.
    PathTableNode node = (PathTableNode)super.get(path);
    if(node != null) {
      return node.value;
    } else {
      return null;
    }
  }

  public synchronized void removeTree(String path) {
    // Removing the separator path clears everything, because every path lies below it.
    if(path.equals(separator)) {
      this.clear();
      return;
    }

    this.removeChildren(path);

    int p;

    // The loop stops at position 0, so a leading separator keeps the root-level segment; for
    // example "/a/b" removes "/a/b" and then "/a".
    while((p = path.lastIndexOf(separator)) > 0) {
      remove(path);
      path = path.substring(0,p);
    }

    remove(path);
    remove(separator);
  }

  public synchronized Object put(Object key, Object value) {
    if(maxSize > 0) {
      // Eviction runs before the insert and can remove this very key if it is the oldest; a
      // non-String key throws ClassCastException here.
      policy.offer(key);
      while(policy.getCount() > maxSize) {
        Object value2 = policy.poll();
        this.remove((String)value2);
      }
    }

    // A PathTableNode value is stored as is, with no parent link added.
    if(!(value instanceof PathTableNode)) {
      if(!(key instanceof String)) {
        throw new IllegalArgumentException("key must be a string");
      }

      String path = (String)key;

      Object result = null;

      PathTableNode node = (PathTableNode)super.get(key);
      if(node == null) {
        node = new PathTableNode(value);
        result = super.put(key, node);
      } else {
        node.value = value;
      }

      int p = path.lastIndexOf(separator);

      // Children are linked only to a parent that already exists, so putting parents before
      // children is needed for removeTree to reach them.
      if(p >= 1) {
        String parentPath = path.substring(0,p);
        PathTableNode parent = (PathTableNode)super.get(parentPath);
        if(parent != null) {
          // The duplicate check keeps a repeated put from listing the same child twice.
          if(parent.children.indexOf(path) == -1) {
            parent.children.addElement(path);
          }
        }
      }

      return result;
    } else {
      return super.put(key,value);
    }
  }

  private void removeChildren(String path) {
    PathTableNode node = (PathTableNode)super.get(path);
    if(node != null) {
      // The size is read once, and recursion removes only grandchildren, so this node's own child
      // list does not change during the loop.
      for(int i = 0, size =node.children.size(); i < size; i++) {
        String child = (String)node.children.elementAt(i);
        removeChildren(child);
        remove(child);
      }
    }
  }

}
