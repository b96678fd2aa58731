package com.melrovia;

import java.io.InputStream;

/** Desktop DF Resource for HFS VDisc (Mac)
*/

final class DesktopDfResource extends ResourceFork {

	/** Returns no stream; this resource carries no data.
	@return Always null.
	*/

	public InputStream openStream ()
	{ return null;
	}

	/** Returns the length of the desktop df resource.
	@return Always 0.
	*/

	public long getLength ()
	{ return 0L;
	}

	/** Returns name of desktop DF resource
	*/

	public String toString ()
	{ return "Desktop DF Resource";
	}
}
