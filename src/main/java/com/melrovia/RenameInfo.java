/*
 * Records which child serves a renamed listing entry, under which name, and its original path.
 */
package com.melrovia;

import java.io.Serializable;

class RenameInfo implements Serializable {
  static final long serialVersionUID = 239420934209834L;

  Node node;

  String name;

  String original;

  public RenameInfo(Node n, String e, String o) {
    this.node = n;
    this.name = e;
    this.original = o;
  }

}
