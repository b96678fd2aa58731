package com.melrovia;

import java.io.InputStream;

/** Desktop Database Resource for HFS VDisc (Mac)
*/

final class DesktopDbResource extends ResourceFork {

	/** Returns no stream; this resource carries no data.
	@return Always null.
	*/

	public InputStream openStream ()
	{ return null;
	}

	/** Returns the length of the desktop db resource.
	@return Always 0.
	*/

	public long getLength ()
	{ return 0L;
	}

	/** Returns name of desktop DB resource
	*/

	public String toString ()
	{ return "Desktop DB Resource";
	}
}
