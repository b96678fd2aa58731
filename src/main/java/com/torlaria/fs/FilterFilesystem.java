package com.torlaria.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A filesystem that presents a sub-path of the path exposed by its
 * underlying Filesystem.
 *
 * For example, I could set the base path of a LocalFilesystem to "c:/winnt",
 * and it would not only hide the rest of the filesystem from the client, but
 * also rebase all paths.
 * A path "logs/error.log" would then be turned into "c:/winnt/logs/error.log".
 */
public class FilterFilesystem implements Filesystem, Serializable
    {
    /** serial version UID */
    static final long serialVersionUID = -1312043166884819210L;
    /** The underlying filesystem that we're going to be accessing */
    protected Filesystem fs;
    /** The path we're rooted at */
    protected URI baseUri = null;
    
    public FilterFilesystem(Filesystem fs)
        {
        this(fs, null);
        }
    
    public FilterFilesystem(Filesystem fs, URI baseUri)
        {
        this.fs = fs;
        this.baseUri = baseUri;
        }
    
    /**
     * Maps a path onto the underlying filesystem, relative to baseUri.
     */
    protected URI resolve(URI path)
        {
        // With no base every path passes through unchanged and no containment check is done.
        if (baseUri == null)
            return path;

        String s = path.getIndepPath();
        if (s.startsWith("\ue000")) {
            if (s.length() == 1)
                return baseUri;
            /** strip the leading indicator character */
            s = s.substring(1);
        }
            
        URI resolved = baseUri.resolve(s);
        // Any path that resolves outside the base is rejected with IllegalArgumentException
        // instead of reaching the underlying filesystem.
        if (!isBeneathBase(resolved))
            throw new IllegalArgumentException(new StringBuffer("Path is not beneath ").append(baseUri).toString());
        return resolved;
        }

    /**
     * Returns true if the given resolved path lies at or beneath baseUri.
     */
    private boolean isBeneathBase(URI path)
        {
        String s = path.getIndepPath();
        String b = baseUri.getIndepPath();
        // A plain prefix match is not enough: base /data would also match /database.
        if (!s.startsWith(b))
            return false;
        String rest = s.substring(b.length());
        if (rest.length() > 0 && b.length() > 0) {
            char last = b.charAt(b.length() - 1);
            char next = rest.charAt(0);
            // The match must end on a separator, either at the end of the base or at the start of
            // the remainder.
            if (last != '/' && last != '\\' && last != '\ue000' && next != '/' && next != '\\' && next != '\ue000')
                return false;
        }
        // Any ".." segment in the remainder is rejected even when it would stay within the base
        // after normalization.
        String[] parts = rest.split("[/\\\\\ue000]");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i]))
                return false;
        }
        return true;
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#canRead(URI)
     */
    public boolean canRead(URI path)
    throws RemoteException
        {
        return fs.canRead(resolve(path));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#isFile2(URI)
     */
    public boolean isFile2(URI path)
    throws RemoteException
        {
        return fs.isFile2(resolve(path));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#delete2(URI)
     */
    public boolean delete2(URI path)
    throws RemoteException
        {
        return fs.delete2(resolve(path));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#exists(URI)
     */
    public boolean exists(URI doc)
    throws RemoteException
        {
        return fs.exists(resolve(doc));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#getAttributes(URI)
     */
    public long getAttributes(URI path)
    throws RemoteException
        {
        return fs.getAttributes(resolve(path));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#describe()
     */
    public String describe()
    throws RemoteException
        {
        if (baseUri == null)
            return fs.describe();
        return new StringBuffer(String.valueOf(fs.describe())).append(", rooted at ").append(baseUri).toString();
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#listFilesOnly(URI)
     */
    public String[] listFilesOnly(URI dir)
    throws RemoteException
        {
        // Listings are passed through filterNames so subclasses can hide entries.
        return filterNames(dir, fs.listFilesOnly(resolve(dir)));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#openInput(URI)
     */
    public InputStream openInput(URI path)
    throws IOException, RemoteException
        {
        return fs.openInput(resolve(path));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#canonicalize(URI)
     */
    public URI canonicalize(URI path)
    throws RemoteException
        {
        return unresolve(fs.canonicalize(resolve(path)));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#createOutput(URI)
     */
    public OutputStream createOutput(URI path)
    throws IOException, RemoteException
        {
        return fs.createOutput(resolve(path));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#openOutput(URI, boolean)
     */
    public OutputStream openOutput(URI path, boolean append)
    throws IOException, RemoteException
        {
        return fs.openOutput(resolve(path), append);
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#getRootDirectory()
     */
    public URI getRootDirectory()
    throws RemoteException
        {
        // The root and current directory are the underlying filesystem's, not baseUri.
        return fs.getRootDirectory();
        }

    public Filesystem getUnderlying()
    throws RemoteException
        {
        return fs.getUnderlying();
        }

    /**
     * @see com.torlaria.fs.Filesystem#listDirectories(URI)
     */
    public String[] listDirectories(URI dir)
    throws RemoteException
        {
        return filterNames(dir, fs.listDirectories(resolve(dir)));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#getCurrentDirectory()
     */
    public URI getCurrentDirectory()
    throws RemoteException
        {
        /** The current directory of a FilterFilesystem is its root directory. */
        return getRootDirectory();
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#isAbsolute(java.lang.String)
     */
    public boolean isAbsolute(String path)
    throws RemoteException
        {
        return fs.isAbsolute(path);
        }
    

    /**
     * @see com.torlaria.fs.Filesystem#isDevice(URI)
     */
    public boolean isDevice(URI doc)
    throws RemoteException
        {
        return fs.isDevice(resolve(doc));
        }
    

    /**
     * @see com.torlaria.fs.Filesystem#isDirectory(URI)
     */
    public boolean isDirectory(URI doc)
    throws RemoteException
        {
        return fs.isDirectory(resolve(doc));
        }
    

    /**
     * @see com.torlaria.fs.Filesystem#makeDirectory(URI)
     */
    public boolean makeDirectory(URI dir)
    throws RemoteException
        {
        return fs.makeDirectory(resolve(dir));
        }
    

    /**
     * @see com.torlaria.fs.Filesystem#isLink(URI)
     */
    public boolean isLink(URI doc)
    throws RemoteException
        {
        return fs.isLink(resolve(doc));
        }
    

    /**
     * @see com.torlaria.fs.Filesystem#lastModified2(URI)
     */
    public long lastModified2(URI doc)
    throws RemoteException
        {
        return fs.lastModified2(resolve(doc));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#length(URI)
     */
    public long length(URI doc)
    throws RemoteException
        {
        return fs.length(resolve(doc));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#list(URI)
     */
    public String[] list(URI dir)
    throws RemoteException
        {
        return filterNames(dir, fs.list(resolve(dir)));
        }
    
    /**
     * @see com.torlaria.fs.Filesystem#removeDirectory(URI)
     */
    public boolean removeDirectory(URI path)
    throws RemoteException
        {
        return fs.removeDirectory(resolve(path));
        }
    /**
     * @see com.torlaria.fs.Filesystem#canWrite(URI)
     */
    public boolean canWrite(URI doc)
    throws RemoteException
        {
        return fs.canWrite(resolve(doc));
        }

    /** Allows subclasses to filter the returned array */    
    protected String[] filterNames(URI dir, String[] files)
        {
        return files;
        }
    
    /** 
     * Restores the underlying filesystem, falling back to the local
     * filesystem if it was not written.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
        {
        // The leading boolean mirrors writeObject: false means the underlying filesystem was not
        // Serializable and the local filesystem is used instead.
        if (in.readBoolean()) {
            this.fs = (Filesystem) in.readObject();
            // When skipChecks is set, the written filesystem is read and then replaced with the
            // local one.
            if (URI.skipChecks) {
                this.fs = LocalFilesystem.getInstance();
            }
        } else {
            this.fs = LocalFilesystem.getInstance();
        }

        // baseUri is read last, matching the write order.
        this.baseUri = (URI) in.readObject();
        }

    public void refresh()
    throws RemoteException
        {
        fs.refresh();
        }
    
    public void invalidateCache(URI doc)
    throws RemoteException
        {
        fs.invalidateCache(resolve(doc));
        }

    /**
     * Converts a fully-qualified URI (resolved against the underlying filesystem's
     * rootDirectory or currentDirectory) into one that is resolved against our
     * rootDirectory or currentDirectory.
     * @return null if argument is not beneath our base location
     */
    protected URI unresolve(URI path)
    throws RemoteException
        {
        if (baseUri == null)
            return path;

        String s = path.getIndepPath();
        String b = baseUri.getIndepPath();
        // Returns null when the path lies outside the base; callers such as canonicalize and
        // resolveLink can then return null.
        if (!s.startsWith(b))
            return null;
        if (s.length() == b.length())
            return baseUri;

        // The remainder after the base is parsed by the underlying filesystem. Example: base /srv
        // and path /srv/a/b gives /a/b.
        return fs.parsePath(s.substring(b.length()));
        }
        
    /* (non-Javadoc)
     * @see com.torlaria.fs.Filesystem#rename(URI, URI)
     */
    public boolean rename(URI src, URI dst)
    throws RemoteException
        {
        return fs.rename(resolve(src), resolve(dst));
        }
        
    /* (non-Javadoc)
     * @see com.torlaria.fs.Filesystem#resolveLink(URI)
     */
    public URI resolveLink(URI path)
    throws RemoteException
        {
        return unresolve(fs.resolveLink(resolve(path)));
        }
        
    public String getDependentPath(URI path)
    throws RemoteException
        {
        // The dependent and independent paths are resolved against baseUri; parsePath is forwarded without resolving.
        return fs.getDependentPath(resolve(path));
        }
        
    public String getIndependentPath(URI path)
    throws RemoteException
        {
        return fs.getIndependentPath(resolve(path));
        }
    
    public URI parsePath(String path)
    throws RemoteException
        {
        return fs.parsePath(path);
        }
    
    private void writeObject(ObjectOutputStream out)
    throws IOException
        {
        // the underlying filesystem is only written if it is Serializable
        if (fs instanceof Serializable) {
            out.writeBoolean(true);
            out.writeObject(fs);
            // With skipChecks an extra boolean is written that readObject does not read before
            // baseUri.
            if (URI.skipChecks) {
                out.writeBoolean(false);
            }
        } else {
            out.writeBoolean(false);
        }
        
        // baseUri is written last in every case so readObject can read it after the filesystem
        // fields.
        out.writeObject(baseUri);
        }
    }
