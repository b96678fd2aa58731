/*
 * Stands for a file on an HFS filesystem reached through a factory. The constructor reads and
 * caches the modification time, the size and the raw Finder info. A remote failure gives the
 * current time or a size of zero. Streams are opened from the filesystem on each call. Equality
 * and hashing use the filesystem together with the URI as given.
 */
package com.melrovia;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.HFSFilesystem;
import com.torlaria.fs.URI;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * An entity that comes from an HFS filesystem.
 */
public class HfsFilesystemEntity extends HfsEntity {
    private final FilesystemEntityFactory factory;
	private final FilesystemResourceFork fileInfo;
    URI uri;
	long modifiedTime;
	long size;

    public HfsFilesystemEntity(FilesystemEntityFactory factory, URI uri)
	{
        this.factory = factory;
		fileInfo = new FilesystemResourceFork(this);
		this.uri = uri;
        try {
            modifiedTime = factory.fs.lastModified2(uri);
        } catch(RemoteException ex) {
            modifiedTime = System.currentTimeMillis();
        }
        try {
            size = factory.fs.length(uri);
        } catch(RemoteException ex) {
			size = 0;
        }
        
        try {
            // The cast needs the factory's filesystem to be an HFSFilesystem; if the read fails,
            // info keeps its default values.
            info.unpack(((HFSFilesystem)factory.fs).readBytes(uri));
        } catch(IOException ioException) {
            ioException.printStackTrace();
        }
	}

    /**
     * Lets other classes in the package reach the private factory of an entity.
     */
    static FilesystemEntityFactory getEntityFactory(HfsFilesystemEntity entity) {
	    return entity.factory;
    }

	public boolean equals(Object arg0)
	{
		if(!(arg0 instanceof HfsFilesystemEntity)) {
			return false;
		}
		HfsFilesystemEntity other = (HfsFilesystemEntity) arg0;
		
		if(! getFilesystem().equals(other.getFilesystem())) {
            return false;
        }
        
        if(!uri.equals(other.uri)) {
		    return false;
		}
        
		return true;
	}

    /**
     * It's all the same date.
     */
    public long getAccessTime()
    {
        return getTimestamp();
    }

    /**
     * It's all the same date.
     */
    public long getCreationTime()
    {
        return getTimestamp();
    }

    private Filesystem getFilesystem() {
	    return factory.fs;
    }

    public InputStream openStream()
			throws IOException
	{
        try {
            return factory.fs.openInput(uri);
        } catch(RemoteException ex) {
            // A remote failure yields null, which StreamSource.visit treats as nothing to copy.
            return null;
        }
	}

	public long getTimestamp()
	{
		return modifiedTime;
	}
	
	/**
	 * Return an accessor to this entity's metadata.
	 */
	public ResourceFork getFileInfo() {
		return fileInfo;
	}
	
	/**
	 * Return the length of this entity.
	 */
	public long getLength() {
			return size;
	}
	
	public int hashCode() {
		// Built from the same two values that equals compares.
		return getFilesystem().hashCode() ^ uri.hashCode();
	}
}
