package com.torlaria.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remotely accessible filesystem.
 */
public interface Filesystem extends Remote
    {
    /** file attribute flags */
    int ATTR_READ = 1;
    /**
     * The attribute flags are single bits so they can be combined with OR.
     */
    int ATTR_WRITE = 0x02;
    int ATTR_HIDDEN = 0x04;
    int ATTR_ARCHIVE = 0x08;
    
    /**
     * Every method can throw RemoteException because implementations may be reached over RMI.
     */
    boolean canRead(URI path)
    throws RemoteException;
    
    boolean isFile2(URI path)
    throws RemoteException;
    
    boolean delete2(URI path)
    throws RemoteException;
    
    boolean exists(URI doc)
    throws RemoteException;
    
    long getAttributes(URI path)
    throws RemoteException;
    
    String describe()
    throws RemoteException;
    
    String[] listFilesOnly(URI dir)
    throws RemoteException;
    
    InputStream openInput(URI path)
    throws IOException, RemoteException;

    /**
     * A canonical path from here is expressed in this filesystem's own terms; a wrapper returns it
     * relative to its own base.
     */
    URI canonicalize(URI path)
    throws RemoteException;
    
    OutputStream createOutput(URI path)
    throws IOException, RemoteException;
    
    OutputStream openOutput(URI path, boolean append)
    throws IOException, RemoteException;
    
    /**
     * Returns the root directory.
     */
    URI getRootDirectory()
    throws RemoteException;

    /** 
     * Returns the underlying Filesystem that this Filesystem uses to do what it does.
     */
    Filesystem getUnderlying()
    throws RemoteException;

    // lists only directories
    String[] listDirectories(URI dir)
    throws RemoteException;
    
    /**
     * Returns the current working directory.
     */
    URI getCurrentDirectory()
    throws RemoteException;
    
    /**
     * @return true if path refers to a location independent of the current directory
     *   - e.g. an absolute path on UNIX systems,
     *     a path beginning with drive ID + backslash on Windows
     */
    boolean isAbsolute(String path)
    throws RemoteException;
    
    boolean isDevice(URI doc)
    throws RemoteException;
    
    boolean isDirectory(URI doc)
    throws RemoteException;
    
    boolean makeDirectory(URI dir)
    throws RemoteException;
    
    boolean isLink(URI doc)
    throws RemoteException;
    
    long lastModified2(URI doc)
    throws RemoteException;
    
    long length(URI doc)
    throws RemoteException;
    
    String[] list(URI dir)
    throws RemoteException;
    
    boolean removeDirectory(URI path)
    throws RemoteException;
    
    boolean canWrite(URI doc)
    throws RemoteException;
    
    void refresh()
    throws RemoteException;
    
    /** tells the Filesystem to forget any info it may have cached about doc */
    void invalidateCache(URI doc)
    throws RemoteException;
    
    boolean rename(URI src, URI dst)
    throws RemoteException;
    
    /**
     * The returned path is in the same terms as the argument, so wrappers map it back to their own
     * base.
     */
    URI resolveLink(URI path)
    throws RemoteException;
    
    String getDependentPath(URI path)
    throws RemoteException;
    
    String getIndependentPath(URI path)
    throws RemoteException;
    
    URI parsePath(String path)
    throws RemoteException;
    }
