package com.torlaria.fs;

/**
 * Extension of URI that implements MacOS path encoding
 */


public class MacOSURI extends URI {

    static final long serialVersionUID = -6070634611074078043L;
    /**
     * Shared instance used by the static encode and decode helpers, so they need no path or pwd of
     * their own.
     */
    protected static MacOSURI           dummy = new MacOSURI();
    protected final static char         LF = (char) 10;
    protected final static char         CR = (char) 13;
    private static char[]               hex = {
	'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    protected MacOSURI() { }

    public MacOSURI(String pwd, String path) {
      super(pwd, path);
    }


    /*
      Value of one hexadecimal digit of a %hh code.
    */
    private static final int hexDigit(char ch) {

	return Character.digit(ch, 16);

    }


    public static String decode(String path) {

	if (path == null) return null;
	return dummy.toIndepPath(path);

    }


    public static String encode(String path) {

	if (path == null) return null;
	return dummy.toNativePath(path);

    }


    public String toNativePath(String path) {

	if (path == null) path = "";
	else if (containsSep(path)) {

	    // Carriage returns are folded to line feeds before encoding, the reverse of the LF to CR
	    // step in toIndepPath.
	    path = path.replace('\r', '\n');

	    // Fast path: with nothing to escape, only the private-use U+E000 placeholder needs turning
	    // back into '/'.
	    if (path.indexOf(' ') == -1  &&
		path.indexOf('/') == -1  &&
		path.indexOf(':') == -1  &&
		path.indexOf('%') == -1)
		path = path.replace('\ue000', '/');
	    else {
		StringBuffer buf = new StringBuffer ();

		for (int i=0; i < path.length (); i++) {
		    char c = path.charAt (i);
		    if (c == ' '  ||
			c == '/'  ||
			c == ':'  ||
			// % sign at this point is explicitly escaped...
			c == '%') {
			buf.append ('%');
			buf.append (hex [(c >>> 4) % 16]);
			// Emits %hh using two uppercase hex digits of the low byte of c; a space becomes %20,
			// '/' %2F, ':' %3A and '%' %25.
			buf.append (hex [c % 16]);
		    } else if (c == '\ue000')
			// The private use character stands for '/'
			buf.append ('/');
		    else buf.append (path.charAt (i));
		}

		path = buf.toString ();
	    }
	}

	return path;

    }


    /**
      * @param path HFS-encoded path with % escapes
      * @return path with %escapes replaced by Unicodes (%0D -> \r)
      */
    public String toIndepPath(String path) {

	if (path == null) path = "";

	else {

	    // A path that passes containsSep is returned untouched, with no % decoding at all.
	    if (containsSep(path)) return path;

	    path = path.replace('/', '\ue000');
	    path = path.replace(LF, CR);

	}

	int i = 0, j;

	if ((j = path.indexOf("%")) != -1) {
	    StringBuffer buf = new StringBuffer ();
	    do {

		buf.append (path.substring (i, j));
		// Each escape is exactly three characters; a '%' within two characters of the end is kept
		// as it is, along with the rest of the path.
		if (j + 2 >= path.length ()) { i = j; break; }
		i = j + 3;
		// An invalid hex digit gives -1 from Character.digit, so "%G1" yields a char computed from
		// a negative value, wrapped into the char range.
		buf.append ((char) (hexDigit (path.charAt (j+1))*16 +
				    hexDigit (path.charAt (j+2))));
		// The next search starts at i, past the three characters of this escape, so a '%' among
		// its digits is not taken as the start of a new escape.
		j = path.indexOf ("%", i);

	    } while (j != -1);

	    if (i < path.length ())

		buf.append (path.substring (i));

	    return buf.toString ();

	} else return path;

    }

}
