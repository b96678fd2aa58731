package com.melrovia;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.PosixFilesystem;
import com.torlaria.fs.URI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * An entity that comes from some sort of filesystem.
 */
public class FilesystemSource extends StreamSource {
    private final FilesystemEntityFactory factory;

	URI uri;
    URI resolvedUri;
	long modifiedTime;
	long size;
    // only used for posix filesystems
    Attributes factoryOverride;

	private int hash;

    public FilesystemSource(FilesystemEntityFactory factory, URI uri)
	{
        this.factory = factory;
        
        
        // see if we can drop some clues about how to create this
        factoryOverride = null;
        
		this.uri = uri;
        // Equality and hashing use the resolved URI, so two links to one target compare equal.
        try {
            resolvedUri = factory.fs.resolveLink(uri);
        } catch(RemoteException ex) {
            resolvedUri = uri;
        }
        // A remote failure leaves the current time as the timestamp.
        try {
            modifiedTime = factory.fs.lastModified2(uri);
        } catch(RemoteException ex) {
            modifiedTime = System.currentTimeMillis();
        }
        // On remote failure the size is 0, which makes visit() skip the entity.
        try {
            size = factory.fs.length(uri);
        } catch(RemoteException ex) {
			size = 0;
        }
        
        // The restore action override is only computed for POSIX filesystems.
        if(factory.fs instanceof PosixFilesystem) {
            factoryOverride = FilesystemEntityFactory.statEntry((PosixFilesystem) factory.fs, uri);
        }

        // The hash is computed once here; it uses the same fields as equals() so equal sources
        // hash alike.
        hash = factory.fs.hashCode() ^ resolvedUri.hashCode();
	}

	public boolean equals(Object arg0)
	{
		if(!(arg0 instanceof FilesystemSource)) {
			return false;
		}
		FilesystemSource other = (FilesystemSource) arg0;
		
		if(! getFilesystem().equals(other.getFilesystem())) {
            return false;
        }

		if(! resolvedUri.equals(other.resolvedUri)) {
            return false;
		}
        
		return true;
	}

	/**
	 * Return true if the underlying file still exists.
	 */
	public boolean exists()
	{
        try {
            return factory.fs.exists(uri);
        } catch(RemoteException ex) {
            return false;
        }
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
        // A remote failure yields null, which visit() treats as nothing to copy.
        try {
            return factory.fs.openInput(uri);
        } catch(RemoteException ex) {
            return null;
        }
	}

	public long getTimestamp()
	{
		return modifiedTime;
	}
    
    /**
     * Falls back to the shared default unless the POSIX stat produced an override.
     */
    public Attributes getFactory() {
        if(factoryOverride != null) {
            return factoryOverride;
        }
        
        return super.getFactory();
    }

	public long getLength()
	{
		return size;
	}
    
    public int hashCode() {
		return hash;
	}

	public boolean isHidden() {
        try {
            // Bit 4 of the value returned by getAttributes decides whether it is hidden; a remote failure
            // reports not hidden.
            return (factory.fs.getAttributes(uri) & 4L) != 0;
        } catch(RemoteException ex) {
            return false;
        }
	}
    
    public String toString() {
        return uri.getPath().replace('\uE000', File.separatorChar);
    }
}
