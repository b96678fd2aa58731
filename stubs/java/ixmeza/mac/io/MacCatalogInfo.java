package ixmeza.mac.io;

/**
 * Stand-in for the Mac OS file manager library: this host has none. The catalog information
 * of a file: type and creator codes, Finder info and resource fork length.
 */
public class MacCatalogInfo
{
	private int fileType, fileCreator;
	private byte[] finderInfo = new byte[32];
	private long resourceForkLength;

	public int getFileType()
	{
		return fileType;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	public int getFileCreator()
	{
		return fileCreator;
	}

	public void setFileCreator(int fileCreator)
	{
		this.fileCreator = fileCreator;
	}

	public byte[] getFinderInfo()
	{
		return finderInfo;
	}

	public long getResourceForkLength()
	{
		return resourceForkLength;
	}
}
