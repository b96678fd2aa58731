/*
 * Answers readability and link questions about a path by asking the factory's fs; a
 * RemoteException becomes false from isReadable and null from getLabel.
 */
package com.melrovia;

import com.torlaria.fs.URI;

import java.rmi.RemoteException;

/**
 * This is a labeled entry from a filesystem.
 */

public class FilesystemEntity extends PlainEntity {
	private final FilesystemEntityFactory factory;
	
	private URI uri;
	
	private URI resolvedUri;
	
	public FilesystemEntity(FilesystemEntityFactory factory, 
		URI name, StreamSource data, URI uriToRead) {
			
		super(name, data);
		
		this.factory = factory;
		uri = uriToRead;
		
		try {
			// The canonical form is computed once here; on RemoteException the unresolved uri is
			// kept instead.
			resolvedUri = factory.fs.canonicalize(uri);
		} catch (RemoteException e) {
			resolvedUri = uri;
		}
	}
	
	public boolean isReadable() {
		try {
			return factory.fs.canRead(uri);
		} catch (RemoteException e) {
			return false;
		}
	}
	
    public String getLabel() {
    	try {
    		URI entry = factory.fs.resolveLink(uri);
    		if (entry == null)
    			return null;
    		
    		return entry.getDepURI();
    	} catch (RemoteException e) {
    		return null;
    	}
    }
}
