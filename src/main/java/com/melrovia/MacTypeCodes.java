/*
 * Shared four-character Mac OS type and creator codes, built once as MRJOSType constants.
 */
package com.melrovia;

import com.apple.mrj.MRJOSType;

/** Mac OS type and creator codes.
*/
public class MacTypeCodes
{
  public static final MRJOSType appCreator = new MRJOSType("CDEW");
  /**
   * The trailing space pads "cde" to the four characters an OS type code holds.
   */
  public static final MRJOSType cdeType = new MRJOSType("cde ");
  public static final MRJOSType isoType = new MRJOSType("iso ");
  public static final MRJOSType prefType = new MRJOSType("pref");
}
