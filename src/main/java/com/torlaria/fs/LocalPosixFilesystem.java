package com.torlaria.fs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 *  POSIX filesystem backed by <code>java.io.File</code>.
 */
public abstract class LocalPosixFilesystem extends AbstractPosixFilesystem {
    
    /** Known current directory instance. */
    private URI pwd = null;

    /**
     *  Construct a new <code>LocalPosixFilesystem</code>. No
     *  initialization is done here.
     */
    public LocalPosixFilesystem() 
	throws RemoteException {
      // Does no setup of its own; all state comes from the superclass.
      super();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean deleteFile(final URI parsedPath) {
	boolean ok = new File(parsedPath.getPath()).delete();
	if (ok) {
	  // Only a successful delete changes the parent listing.
	  invalidateCache(parsedPath.resolve(".."));
	}
	return ok;
    }

    /**
     * {@inheritDoc}
     */
    public String describe() {
	return "POSIX filesystem using Java filesystem";
    }
    
    @Override
     /**
     * Open an input stream using the resolved physical path.
     * @param parsedPath - an instance of com.torlaria.fs.URI
     * @return <code>InputStream</code>
     * @throws IOException when an error occurs reading from the path.
     */
    protected InputStream openInputStream(URI parsedPath) throws IOException {
      // Opens the link target; this class returns the raw stream with no RMI wrapping.
      return new FileInputStream(resolveLink(parsedPath).getPath());
    }

    @Override
    protected OutputStream createOutputStream(URI parsedPath) throws IOException {
	// false passes through as the append flag, so the file is truncated.
	return openOutput(parsedPath, false);
    }

    @Override
    protected OutputStream openOutputStream(URI parsedPath, boolean append) 
	throws IOException {
	URI rlink = resolveLink(parsedPath);
	   // Checked before opening, because FileOutputStream creates the file.
	   boolean flagNotExist = !exists(rlink);
	   OutputStream os = new FileOutputStream(rlink.getPath(), append);
	   // Only a newly created file changes the listings of the link's parent and the target's
	   // parent.
	   if (flagNotExist) {
	      invalidateCache(parsedPath.resolve(".."));
	      invalidateCache(rlink.resolve(".."));
	   }   
	   return os;
    }

    @Override
    public URI getCurrentDirectory() {
	// Resolved once and kept for the life of the instance.
	if (pwd == null)
	   pwd = new URI(new File("").getAbsolutePath().replace(
	      File.separatorChar, '/'), ".");
	return pwd;
    }
    
    @Override
    public boolean isAbsolute(String s) {
	if(s == null || s.length() == 0){
	    return false;
	}
	// Only a leading File.separator counts as absolute.
	return s.startsWith(File.separator);
    }
    
    @Override
    public boolean makeDirectory(final URI parsedPath) {
	boolean ok = new File(parsedPath.getPath()).mkdir();
	if(ok) {
	    invalidateCache(parsedPath.resolve(".."));
	}
	return ok;
    }
    
    @Override
    public boolean makeDirectories(final URI parsedPath) {
	// Starts from the parent; the root, which exists accepts, ends the climb.
	URI up = parsedPath.resolve("..");
	do {
	    // Walk up to the nearest existing ancestor.
	    if (exists(up)) {
	      boolean ok = new File(parsedPath.getPath()).mkdirs();
	      if (ok)
		 invalidateCache(up);
	      return ok;
	    } else
	       up = up.resolve("..");
	} while (true);
    }
    
    @Override
    public boolean rename(final URI parsedPathFrom, final URI parsedPathTo) {
	// Both parents are invalidated because the entry leaves one listing and joins another.
	boolean ok = new File(parsedPathFrom.getPath()).renameTo(new File(
	    parsedPathTo.getPath()));
	if (ok) {
	      invalidateCache(parsedPathFrom.resolve(".."));
	      invalidateCache(parsedPathTo.resolve(".."));
	}
	return ok;
    }
}
