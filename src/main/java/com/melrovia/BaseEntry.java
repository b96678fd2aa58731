/*
 * Abstract FsEntry subclass that only passes its URI up.
 */
package com.melrovia;

import com.torlaria.fs.URI;

public abstract class BaseEntry extends FsEntry
{
  public BaseEntry( URI entryUri ){ super( entryUri ); }
}
