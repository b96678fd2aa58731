package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

/**
 * An object which is split across two streams, representing both the data and resource forks of an HFS file.
 */
public class ForkedEntity extends HfsEntity {
    StreamEntity dataFork;
	StreamEntity resourceFork;
	ResourceFork fileInfo;
	
	public ForkedEntity(StreamEntity dataFork, StreamEntity resourceFork, StreamEntity finderInfoSource)
	{
		this.dataFork = dataFork;
		this.resourceFork = resourceFork;
		// The metadata accessor is created before the Finder info is read and refers back to this
		// entity.
		fileInfo = new EntryResourceFork(this);
        // Without a Finder info source the entity keeps the default Finder info.
        if(finderInfoSource != null) {
            try {
                byte[] finderInfo = new byte[32];
                InputStream input = finderInfoSource.openStream();
                // Up to 32 bytes, however the stream splits them; bytes past its end stay zero.
                input.readNBytes(finderInfo, 0, finderInfo.length);
                input.close();
                info.unpack(finderInfo);
            } catch(IOException ex) {
                System.err.println("Error reading Finder info for " + dataFork);
            }
        }
	}

	public boolean equals(Object arg0)
	{
		if(!(arg0 instanceof ForkedEntity)) {
			return false;
		}
		ForkedEntity other = (ForkedEntity) arg0;
		// Both forks must match; hashCode() combines the same two forks.
		return (dataFork.equals(other.dataFork) &&
				resourceFork.equals(other.resourceFork));
	}

	public InputStream openStream()
			throws IOException
	{
		// Content is the data fork only; the resource fork is reached through getFileInfo().
		return dataFork.openStream();
	}

	public long getTimestamp()
	{
		return dataFork.getTimestamp();
	}
	
	/**
	 * Return an accessor to this entity's metadata.
	 */
	public ResourceFork getFileInfo() {
		return fileInfo;
	}
	
	/**
	 * Return the length of the data fork stream.
	 */
	public long getLength() {
		return dataFork.getDataLength();
	}
	
	public int hashCode() {
		return dataFork.hashCode() ^ resourceFork.hashCode();
	}
}
