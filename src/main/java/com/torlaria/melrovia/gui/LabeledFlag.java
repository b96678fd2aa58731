/*
 * Pairs a label string with a boxed Boolean flag; the no-argument constructor gives an empty label
 * and false.
 */
package com.torlaria.melrovia.gui;

final class LabeledFlag
{
  String label;
  Boolean flag;

  public LabeledFlag ()
  {
    this ("", false);
  } // LabeledFlag.init

  public LabeledFlag(String label, Boolean flag)
  {
    this.label = label;
    this.flag = flag;
  } // LabeledFlag.init

  public LabeledFlag(String label, boolean flag)
  {
    this.label = label;
    this.flag = new Boolean(flag);
  } // LabeledFlag.init

} // LabeledFlag
