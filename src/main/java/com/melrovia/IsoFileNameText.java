package com.melrovia;

/** Implement IsoFileName specifics. Strips out the ":" and truncates names
to 31 bytes.
*/

public class IsoFileNameText extends EncodedText
{public IsoFileNameText ()
{}

  public String truncateName (String n, int x, boolean b)
  { String rs, s;

    for (; ;)
    { if (n == null) { rs = n; break; }
      if (n.length() == 0) { rs = n; break; }
      if (x > 0) s = appendNumericSuffix (n, x, b); else s = n;
      // ":" is removed after numbering, and the 31-byte cut then keeps the extension holding the
      // number.
      s = stripChars (s, ":");
      rs = truncateToLimit (s, 31);
      break;
      }
    return (rs);
    }
}
