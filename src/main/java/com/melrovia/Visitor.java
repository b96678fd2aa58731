/*
 * Single-method callback that writes through a BinaryOutputWriter; onAllocate and onWrite events
 * carry one.
 */
package com.melrovia;

import java.io.IOException;

public interface Visitor
{
  public void visit( BinaryOutputWriter  writer ) throws IOException;
}
