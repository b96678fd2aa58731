package com.torlaria.fs;

import com.torlaria.stream.RemoteInputStream;
import com.torlaria.stream.RemoteOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the filesystems that list a directory at a time into inodes. A subclass fills the
 * caches in fetchListing and opens streams in the three stream hooks; the Filesystem calls are
 * answered from the caches.
 */
public abstract class AbstractPosixFilesystem extends AbstractFilesystem implements PosixFilesystem, Serializable {

    /** Cached listing of a directory known to be empty or unreadable; compared by identity. */
    public static final String[] emptyStringArray = new String[0];

    /** URI to PosixInode of every listed entry. */
    protected transient Hashtable infoCache;
    /** Directory URI to the names of its files. */
    protected transient Hashtable filesCache;
    /** Directory URI to the names of its sub-directories. */
    protected transient Hashtable dirsCache;

    /**
     * The caches are transient, so they are built both here and after deserialization.
     */
    public AbstractPosixFilesystem() throws RemoteException {
        clearCaches();
    }

    /**
     * Fills the three caches for dir, listing target, which is dir with its link resolved.
     */
    protected abstract void fetchListing(URI dir, URI target);

    protected abstract InputStream openInputStream(URI path) throws IOException;

    /** Creates or truncates path. */
    protected abstract OutputStream createOutputStream(URI path) throws IOException;

    protected abstract OutputStream openOutputStream(URI path, boolean append) throws IOException;

    private void clearCaches() {
        infoCache = new Hashtable();
        filesCache = new Hashtable();
        dirsCache = new Hashtable();
    }

    /**
     * After the default read the transient caches are null; empty ones are put in their place.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        clearCaches();
    }

    /**
     * Returns the inode of path, listing its parent first if it is not cached; null if there is
     * no such entry.
     */
    protected PosixInode getInode(URI path) {
        PosixInode inode = (PosixInode) infoCache.get(path);
        // The root has no parent to list, so a root without an inode stays null.
        if (inode == null && !path.isRoot()) {
            // Listing the parent is what puts path's inode in the cache; if it is still absent,
            // there is no such entry.
            loadDirectory(path.resolve(".."));
            inode = (PosixInode) infoCache.get(path);
        }
        return inode;
    }

    protected void loadDirectory(URI dir) {
        // Whether a directory is listed depends only on dirsCache, so fetchListing must always
        // store an entry for dir there (emptyStringArray when it has none); otherwise it is listed
        // again on every call.
        if (dirsCache.get(dir) == null)
            fetchListing(dir, resolveLink(dir));
    }

    public String[] listFilesOnly(URI dir) {
        loadDirectory(dir);
        String[] names = (String[]) filesCache.get(dir);
        // Only the shared emptyStringArray is turned into null; any other empty array is returned
        // as it is.
        return names == emptyStringArray ? null : names;
    }

    public String[] listDirectories(URI dir) {
        loadDirectory(dir);
        String[] names = (String[]) dirsCache.get(dir);
        return names == emptyStringArray ? null : names;
    }

    public URI resolveLink(URI path) {
        PosixInode inode = getInode(path);
        // Resolves one level only; a link whose target is itself a link is not followed further.
        return inode != null && inode.isSymlink() && inode.link != null ? inode.link : path;
    }

    public boolean exists(URI path) {
        // The root always exists and is a directory, with or without an inode.
        if (path.isRoot())
            return true;
        PosixInode inode = getInode(path);
        return inode != null && inode.exists;
    }

    public boolean canRead(URI path) {
        // Only checks that the link target exists; permissions are not looked at.
        return exists(resolveLink(path));
    }

    public boolean isDirectory(URI path) {
        if (path.isRoot())
            return true;
        PosixInode inode = getInode(path);
        return inode != null && inode.isDirectory();
    }

    public boolean isFile2(URI path) {
        return exists(path) && !isDirectory(path);
    }

    public boolean isDevice(URI path) {
        PosixInode inode = getInode(path);
        return inode != null && inode.isDevice();
    }

    public boolean isLink(URI path) {
        PosixInode inode = getInode(path);
        return inode != null && inode.isSymlink();
    }

    public long length(URI path) {
        // The length comes from the link target, while the other getters report the path itself.
        PosixInode inode = getInode(resolveLink(path));
        return inode == null ? 0 : inode.length;
    }

    public long lastModified2(URI path) {
        PosixInode inode = getInode(path);
        return inode == null ? 0 : inode.lastModified;
    }

    public int getMode(URI path) {
        PosixInode inode = getInode(path);
        return inode == null ? 0 : inode.mode;
    }

    public int getUid(URI path) {
        PosixInode inode = getInode(path);
        return inode == null ? -1 : inode.user;
    }

    public int getGid(URI path) {
        PosixInode inode = getInode(path);
        return inode == null ? -1 : inode.group;
    }

    public int getDeviceMajor(URI path) {
        PosixInode inode = getInode(path);
        // The device major number is kept in attrs and the minor in extAttrs.
        return inode == null ? -1 : inode.attrs;
    }

    public int getDeviceMinor(URI path) {
        PosixInode inode = getInode(path);
        return inode == null ? -1 : inode.extAttrs;
    }

    public InputStream openInput(URI path) throws IOException {
        return RemoteInputStream.wrap(openInputStream(path));
    }

    public OutputStream createOutput(URI path) throws IOException {
        return RemoteOutputStream.wrap(createOutputStream(path));
    }

    public OutputStream openOutput(URI path, boolean append) throws IOException {
        return RemoteOutputStream.wrap(openOutputStream(path, append));
    }

    /** Deletes a file or an empty directory; false where the filesystem cannot. */
    public boolean deleteFile(URI path) {
        return false;
    }

    public boolean delete2(URI path) {
        return deleteFile(path);
    }

    public boolean removeDirectory(URI path) {
        return deleteFile(path);
    }

    public boolean makeDirectory(URI dir) {
        return false;
    }

    public boolean makeDirectories(URI dir) {
        // Parents are made first and the recursion stops at an existing directory; with
        // makeDirectory returning false, this returns false unless dir exists.
        return exists(dir) || (makeDirectories(dir.resolve("..")) && makeDirectory(dir));
    }

    public boolean rename(URI source, URI dest) {
        return false;
    }

    public URI getCurrentDirectory() {
        return new URI("/", ".");
    }

    /** Forgets the listing of path and the inodes of path and its entries. */
    public void invalidateCache(URI path) {
        filesCache.remove(path);
        dirsCache.remove(path);
        // The parent listing is kept, so getInode finds no inode for path until the parent's own
        // listing is dropped too.
        infoCache.remove(path);
        // Only direct children are dropped; deeper entries stay cached.
        for (Enumeration e = infoCache.keys(); e.hasMoreElements();) {
            URI u = (URI) e.nextElement();
            if (path.equals(u.getParent()))
                infoCache.remove(u);
        }
    }

    public void refresh() {
        // The next call lists every directory again from the subclass.
        infoCache.clear();
        filesCache.clear();
        dirsCache.clear();
    }

    public void reload() {
        refresh();
    }

    public void reloadPath(URI path) {
        invalidateCache(path);
    }
}
