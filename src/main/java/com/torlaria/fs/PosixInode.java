package com.torlaria.fs;

/*******************************************************************
 * PosixInode is a metadata map entry for a single inode.  It has
 * a no-argument constructor and property bean methods.
 */
public class PosixInode implements PosixModeConstants, Cloneable
{
	//================================ PosixInode Properties ===============================


	// PosixInode: Create a new, empty inode.

	public PosixInode ()
	{
	}


	// PosixInode: Create a new, empty inode for path.

	public PosixInode (URI uri)
	{
		// Marks a placeholder for a path not yet on disk, typed as a regular file and timestamped
		// now.
		exists = false;
		mode |= regularFileType;
		lastModified = System.currentTimeMillis();
		path = uri;
	}
	
	
	public Object clone()
	{
		Object copy;
		try {
			// The copy is shallow: path and link URIs are shared with the original. On failure the
			// result is null.
			copy = super.clone();
		}
		catch (Exception e){ copy = null;}
		
		return copy;
	}
	
	public boolean isExists() { return exists; }
	
	public int getAttrs() {return attrs;}
	
	public int getExtAttrs() {return extAttrs;}
	
	public boolean isPresent() {return exists;}
	
	public int getGroup() { return group; }
	
	public long getLastModified() { return lastModified; }
	
	public long getLength() { return length; }
	
	public URI getLink() { return link; }
	
	public int getLinkMode() { return linkMode; }
	
	public int getMode() { return mode; }
	
	public URI getPath() { return path; }
	
	
	/*******************************************************************
	 * Return the file type field of the inode's mode attribute.
	 */
	public int getFileType ()
	{
		// Return only the mode bits that pertain to the file type,
		// dropping the permission bits.

		return (mode & fileTypeMask);
	}

	
	public int getUser() { return user; }
	
	
	//================================ Type Tests ===============================


	/*******************************************************************
	 * Return true if this inode (or its link target) is a block or
	 * character device.
	 */
	public boolean isDevice ()
	{
		int modes = mode;

		if (isSymlink())
			modes = linkMode;

		// For a symlink the target's mode (linkMode) is tested, not the link's own.
		int type = modes & fileTypeMask;

		return (type == blockDeviceType || type == charDeviceType);
	}

	/*******************************************************************
	 * Return true if this inode (or its link target) is a directory.
	 */
	public boolean isDirectory ()
	{
		int modes = mode;

		if (isSymlink())
			modes = linkMode;

		int type = modes & fileTypeMask;

		return (type == directoryType);
	}



	/*******************************************************************
	 * Return true if this inode does not represent a directory.
	 */
	public boolean isNonDirectory()
	{
		int modes = mode;

		if(isSymlink())
			modes = linkMode;

		// Also true for devices, fifos and sockets, and for a symlink whose target is not a
		// directory.
		return (modes & fileTypeMask) != directoryType;
	}



	/*******************************************************************
	 * Return true if this inode represents a symbolic link.
	 */
	public boolean isSymlink ()
	{
		// Tests the inode's own mode, never linkMode.
		return (mode & fileTypeMask) == symlinkType;
	}


	/*******************************************************************
	 * Return a string representation of this inode.
	 */
	public String toString()
	{
		// Modes are printed in octal with a leading 0, e.g. 0100644.
		return ("PosixInode [path=" + path + ",exist=" + exists +
				",length=" + length +
				",lastMod=" + lastModified + ",mode=0" +
				Integer.toOctalString(mode) + ",user=" + user +
				",group=" + group + ",link=" + link +
				",linkMode=0" + Integer.toOctalString(linkMode) + "]");
	}

	
	//================================ Member Data ===============================
	
	
	// exists: True iff this inode is present on the filesystem.

	protected boolean exists = true;									// internal

	
	// mode: POSIX file protection mode word for this inode.  mode also holds the file type
	// bits describing the resource as a special inode.

	protected int mode = 0;												// internal


	// user: User ID of the owner of this inode.

	protected int user = 0;												// internal


	// group: Group ID of the owner of this inode.

	protected int group = 0;											// internal


	// length: Size of the file designated by this inode.

	protected long length = 0;											// internal


	// lastModified: Last modification date of inode.

	protected long lastModified = 0;									// internal


	// path: Path of this inode.

	protected URI path = null;											// internal


	// link: Link target of this inode.

	protected URI link = null;											// internal


	// linkMode: Mode of target inode if this is a symbolic link inode.

	protected int linkMode = 0;											// internal

	
	// attrs: simple file attrs.
	
	protected int attrs = -1;											// internal
	
	// extended attributes
	
	protected int extAttrs = -1;										// internal
	

} // class PosixInode
