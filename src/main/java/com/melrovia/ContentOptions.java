package com.melrovia;

import java.io.Serializable;

/**
 * Options for typing HFS files: whether a file's content is checked against the magics of the
 * type definitions when its name matches none.
 */
public class ContentOptions implements Serializable
{
  static final long serialVersionUID = 6120945337418843921L;

  /**
   * Off by default, so files are typed by their names alone.
   */
  private boolean checkContent = false;

  public boolean isCheckContent() { return checkContent; }

  public void setCheckContent(boolean check) { checkContent = check; }
}
