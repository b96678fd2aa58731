/*
 * Defines the abstract node of the mount tree: each node has a mutable name and answers lookups
 * for a path relative to itself. It also provides a tree dump, in which dump prints the node's
 * line and then recurses through children() with a deeper level. setUri passes a URI down the same
 * way, one component shorter at each level.
 */
package com.melrovia;

import com.torlaria.fs.URI;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;

abstract class Node implements Serializable {
  final static long serialVersionUID = -4990038309615810304L;

  String name;

  public Node(String name) {
    this.name = name;
  }

  public abstract void addChild(Node child);

  public abstract Enumeration children();

  public abstract BaseEntry getEntity(URI in, String path, PlatformContext po);

  public abstract StreamEntity getDirectory(URI in, String path, PlatformContext po);

  public abstract Node getChild(String name);

  public abstract String[] listFiles(URI in, String path, PlatformContext po);

  public abstract String[] listDirectories(URI in, String path, PlatformContext po);

  public String getName() {
    return this.name;
  }

  protected String typeName() {
    return "Node";
  }

  protected void dump(PrintWriter pw, int level) {
    this.indent(pw, level);
    this.dumpSelf(pw);
    pw.println();
    this.dumpChildren(pw, level);
  }

  protected void dumpChildren(PrintWriter pw, int level) {
    Enumeration childNodes = this.children();
    while (childNodes.hasMoreElements()) {
      Node n = (Node) childNodes.nextElement();
      n.dump(pw, level + 1);
    }
  }

  /**
   * Prints "+-" once per level, so level 2 gives "+-+-".
   */
  protected void indent(PrintWriter pw, int level) {
    while (level-- > 0) {
      pw.print("+-");
    }
  }

  protected void dumpSelf(PrintWriter pw) {
    pw.print(' ');
    pw.print(this.name);
    pw.print(" (");
    pw.print(this.typeName());
    pw.print(')');
  }

  /**
   * Example: for tokens "a", "b" and "c", the children receive the URI resolved from
   * separator+"b"+separator+"c".
   */
  public void setUri(URI in) {
    StringBuffer relUri = new StringBuffer();

    StringTokenizer st;
    st = in.tokenize();

    // the first component is dropped, the rest is joined again for the children
    if (st.hasMoreElements()) {
      st.nextToken();
    }

    while (st.hasMoreElements()) {
      relUri.append('\ue001');
      relUri.append(st.nextToken());
    }

    // When no components remain, the children get EntityURI.getRoot2() instead.
    if (relUri.length() == 0) {
      in = EntityURI.getRoot2();
    } else {
      in = in.resolve(relUri.toString());
    }

    Enumeration childNodes = this.children();
    while (childNodes.hasMoreElements()) {
      Node n = (Node) childNodes.nextElement();
      n.setUri(in);
    }
  }

  public abstract void removeChild(String name);

  public void setName(String n) {
    this.name = n;
  }

  public String toString() {
    return this.name;
  }
}
