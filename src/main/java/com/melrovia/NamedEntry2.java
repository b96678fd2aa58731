/*
 * Abstract Labeled entry whose label is null unless a subclass overrides getLabel.
 */
package com.melrovia;

import com.torlaria.fs.URI;

public abstract class NamedEntry2 extends BaseEntry
                                  implements Labeled
{
  public NamedEntry2( URI entryUri ){ super( entryUri ); }
  public String getLabel(){ return null; }
}
