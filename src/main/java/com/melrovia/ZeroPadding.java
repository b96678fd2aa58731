package com.melrovia;

import java.io.IOException;

/** Null data filling visitor. Padding bytes are written from a cached
array of zeros.
*/
public class ZeroPadding
implements Visitor
{ int remaining;

  /**
   * One array shared by all instances and only read from.
   */
  private static byte zeros[];

  static { int i;
    zeros = new byte[2048];
    for (i=0; i < zeros.length; i++) zeros[0] = 0;
    }

//-------------------------------------( ZeroPadding )

  /** Creates a padding of zeros.

  @param rem The size in bytes to pad.
  */

public ZeroPadding (int rem)
{ remaining = rem;
  }

//----------------------------------------( toString )

  /** Identify class instance. Used for progress notification.
  */

public String toString ()
{ return (("Padding"));
  }

//----------------------------------( visit )

public void visit (BinaryOutputWriter w) throws IOException
{ int rem;

  // Writes in chunks of the array size: 5000 bytes become 2048, 2048, then 904. A count of 0 or
  // less writes nothing.
  for (rem=remaining; rem > 0; ) {
    if (rem >= zeros.length) {
	w.write(zeros);
	rem -= zeros.length;
	continue;
	}
    w.write(zeros, 0, rem);
    rem = 0;
    }
  }

//----------------------------------------------------------

  }
