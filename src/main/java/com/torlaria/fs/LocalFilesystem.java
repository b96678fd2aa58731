package com.torlaria.fs;

import com.apple.mrj.MRJApplicationUtils;
import com.torlaria.stream.RemoteInputStream;
import com.torlaria.stream.RemoteOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Base filesystem over java.io.File; its static initializer picks and creates the platform
 * subclass used by getInstance().
 */
public class LocalFilesystem extends AbstractFilesystem {

    /** Whether streams are wrapped for RMI. */
    protected boolean        supportRMI = true;

    /** Local filesystem. */
    private static Filesystem localFS;

    /** Filename filter for directories. */
    public static final FilenameFilter dirFilter;
    /** Filename filter for files. */
    public static final FilenameFilter fileFilter;

    /** Known current directory instance. */
    private URI                        pwd           = null;

    /** Lock guarding the list cache. */
    protected Object                   listCacheLock = new Object();
    /** Path of the cached listing, or null if the cache is invalid. */
    protected URI                    listCachePath = null;
    /** Directory names collected by refreshListCache(). */
    protected Vector                   vListCacheDir = new Vector();
    /** File names collected by refreshListCache(). */
    protected Vector                   vListCacheFile = new Vector();
    /** Cached directory names, null if none. */
    protected String[]                 listCacheDir = null;
    /** Cached file names, null if none. */
    protected String[]                 listCacheFile = null;

    static private Class macOSFilesystemClass, nativeWindowsFilesystemClass, windowsFilesystemClass, unixFilesystemClass, localFilesystemClass;

    /**
     * Turns a missing class into NoClassDefFoundError so a bad class name fails class
     * initialization instead of being silently ignored.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    static {
        Class clazz = null;
        // The Mac implementation is only considered when the MRJ toolkit reports itself available
        // and os.name starts with "Mac".
        boolean JDirect = MRJApplicationUtils.isMRJToolkitAvailable();
        // The do/while(false) block is only a breakable scope, so each failed test can skip to the
        // generic selection below.
        do {
            if(!JDirect)
                break;
            String osname = System.getProperty("os.name");
            if(!osname.startsWith("Mac"))
                break;
            if(macOSFilesystemClass != null)
                clazz = macOSFilesystemClass;
            else
                clazz = macOSFilesystemClass = loadClass("com.torlaria.fs.MacOSFilesystem");
        } while(false);
        if(clazz == null) {
            // A ';' path separator with a '\' name separator is taken as Windows; other separator
            // pairs fall through to the Unix check or the default.
            if(File.pathSeparator.equals(";")) {
                if(File.separator.equals("\\")) {
                    // Only a drive-letter path such as "C:\" selects a Windows filesystem.
                    String pwd = new File("").getAbsolutePath();
                    int len = pwd.length();
                    // Needs at least three characters to test a prefix such as "C:\"; a UNC or
                    // shorter working directory leaves clazz null and falls back to
                    // LocalFilesystem.
                    if(len >= 3) {
                        char d = pwd.charAt(0);
                        char c = pwd.charAt(1);
                        char s = pwd.charAt(2);
                        if((c == ':' && s == '\\') &&
                           ((d >= 'A' && d <= 'Z') || (d >= 'a' && d <= 'z'))) {
                            // The native implementation is tried except on Windows 95/98.
                            try {
                                String ose = System.getProperty("os.name");
                                if(ose.equalsIgnoreCase("Windows 95") || ose.equalsIgnoreCase("Windows 98"))
                                    /* pass thru to Windows */;
                                else{
                                    (new NativeWindowsFilesystem()).checkNativeLibrary();
                                    if(nativeWindowsFilesystemClass != null)
                                        clazz = nativeWindowsFilesystemClass;
                                    else
                                        clazz = nativeWindowsFilesystemClass = loadClass("com.torlaria.fs.NativeWindowsFilesystem");

                                }
                            } catch(Throwable t) {
                                clazz = null;
                            }
                            // Reached both on Windows 95/98 and after a failed native probe.
                            if(clazz == null) {
                                if(windowsFilesystemClass != null)
                                    clazz = windowsFilesystemClass;
                                else
                                    clazz = windowsFilesystemClass = loadClass("com.torlaria.fs.WindowsFilesystem");
                            }
                        }
                    }
                }
            } else if(File.pathSeparator.equals(":") && File.separator.equals("/"))
                try {
                    // The Unix class is used only if "uname -a" runs and exits 0; a failure to
                    // start or a nonzero exit is swallowed and leaves the default.
                    Process p = Runtime.getRuntime().exec("uname -a");
                    // Waits for the child so exitValue() does not throw for a process still
                    // running.
                    p.waitFor();
                    if(p.exitValue() == 0) {
                        if(unixFilesystemClass != null)
                            clazz = unixFilesystemClass;
                        else
                            clazz = unixFilesystemClass = loadClass("com.torlaria.fs.UnixFilesystem");
                    } else
                        throw new IOException("Error code "+p.exitValue());
                } catch(Exception e) {
                }
        }
        Exception e;
        do{
            // With no platform match, falls back to this class itself.
            if(clazz == null) {
                if(localFilesystemClass != null)
                    clazz = localFilesystemClass;
                else
                    clazz = localFilesystemClass = loadClass("com.torlaria.fs.LocalFilesystem");
            }
            try {
                // newInstance needs an accessible no-arg constructor; the protected constructor of
                // this class is reachable from this class.
                localFS = (Filesystem)clazz.newInstance();
                break;
            } catch(Exception ex) {
                e = ex;
            }
            // Only reached when newInstance failed, so localFS is never left null after
            // initialization.
            localFS = new LocalFilesystem();
        } while(false);

        // Created after localFS so both filters exist once class initialization ends.
        dirFilter = new DirectoryNameFilter();
        fileFilter = new FileNameFilter();
    }

    /**
     *  Create new LocalFilesystem instance.
     *
     */
    protected LocalFilesystem() {}

    /**
     * Delete file.
     * @param parsedPath     parsed path
     * @return true if successful
     */
    public boolean deleteFile(URI parsedPath) {
        boolean ok = new File(parsedPath.getPath()).delete();
        // Only the parent listing changes on a delete, so the parent's cache entry is invalidated,
        // and only when the delete succeeded.
        if(ok)
            invalidateCache(parsedPath.resolve(".."));
        return ok;
    }

    public boolean delete2(URI parsedPath) {
        return deleteFile(parsedPath);
    }

    public boolean removeDirectory(URI parsedPath) {
        return deleteFile(parsedPath);
    }

    public boolean isFile2(URI parsedPath) {
        return isFile(parsedPath);
    }

    public boolean canWrite(URI parsedPath) {
        return isWritable(parsedPath);
    }

    /**
     * Returns true if the path is the root or exists.
     */
    public boolean exists(URI parsedPath) {
        // The root counts as present even if File.exists would say otherwise for its path.
        if(parsedPath.isRoot())
            return true;
        return new File(parsedPath.getPath()).exists();
    }

    /**
     * Describe this filesystem.
     */
    public String describe() {
        return "Default Java Filesystem";
    }

    /**
     * Returns true if the resolved path can be read.
     */
    public boolean canRead(URI parsedPath) {
        try {
            // Permission is checked on the link target; a RemoteException from resolving the link
            // reads as not readable.
            return new File(resolveLink(parsedPath).getPath()).canRead();
        } catch(RemoteException e) {
            return false;
        }
    }

    /**
     * Returns true if the resolved path can be written.
     */
    public boolean isWritable(URI parsedPath) {
        try {
            return new File(resolveLink(parsedPath).getPath()).canWrite();
        } catch(RemoteException e) {
            return false;
        }
    }

    /**
     * Lists the non-directory entries of a directory, using the list cache.
     * @param parsedPath     the parsed depURI to the directory to list
     * @return a list of files
     */
    public String[] listFilesOnly(URI parsedPath) {
        try {

            // One shared cache holds a single directory's listing; the lock keeps the path check,
            // refresh and read together.
            synchronized(listCacheLock) {
                // The cache is keyed by the unresolved path, while the listing itself is read from
                // the resolved target.
                if(listCachePath == null || !listCachePath.equals(parsedPath)) {
                    URI rlink = resolveLink(parsedPath);
                    // Only an existing directory is listed; anything else returns null without
                    // touching the cache.
                    if(exists(rlink) && isDirectory(rlink)) {
                        refreshListCache(rlink);
                        // The path is set only after refreshListCache completes, so a failed
                        // refresh leaves the cache marked invalid.
                        listCachePath = parsedPath; // Do last.
                    } else
                        return null;
                }
                // Null means no entries of this kind, not an error.
                return listCacheFile; // Can now be null
            }
        } catch(RemoteException e) {
            return null;
        }
    }

    /**
     * Get Filesystem.
     * @return  Filesystem
     */
    static public Filesystem getInstance() {
        // Filled by the static initializer; may be a subclass chosen for the platform.
        return localFS;
    }

    /**
     * Open input stream, wrapped for RMI when supported.
     * @param parsedPath - an instance of com.torlaria.fs.URI
     * @return InputStream
     */
    public InputStream openInput(URI parsedPath) throws IOException {
        try {
            InputStream is = new FileInputStream(resolveLink(parsedPath).getPath());
            // With RMI support on, which is the default, the caller gets a wrapped stream rather
            // than the FileInputStream.
            if(supportRMI)
                return RemoteInputStream.wrap(is);
            else
                return is;
        } catch(RemoteException re) {
            // A failure to resolve the link yields null instead of an exception, so callers must
            // check for null.
            return null;
        }
    }

    /**
     * Lists the raw entry names of a directory.
     * @param parsedPath     path to the directory to list
     * @return list of names of files in directory
     */
    protected String[] listDirectory(URI parsedPath) {
        // File.list returns null when the path is not a readable directory; refreshListCache
        // handles that.
        return new File(parsedPath.getDepURI()).list();
    }

    /**
     * Opens an output stream that overwrites the file.
     */
    public OutputStream createOutput(URI parsedPath) throws IOException, RemoteException {
        // false means truncate: openOutput passes the flag as FileOutputStream's append argument.
        return openOutput(parsedPath, false);
    }

    /**
     * Opens an output stream, appending when the flag is set, wrapped for RMI when supported.
     */
    public OutputStream openOutput(URI parsedPath, boolean forceCreation) throws IOException, RemoteException {
        URI rlink = resolveLink(parsedPath);
        // Existence is tested before the stream is opened, because opening creates the file.
        boolean flagNotExist = !exists(rlink);
        OutputStream os = new FileOutputStream(rlink.getPath(), forceCreation);
        if(flagNotExist) {
            // A new file changes the listing of both the link's parent and the target's parent, so
            // both are invalidated.
            invalidateCache(parsedPath.resolve(".."));
            invalidateCache(rlink.resolve(".."));
        }
        if(supportRMI)
            return RemoteOutputStream.wrap(os);
        else
            return os;
    }

    /**
     * Returns the root directory, or null on a remote error.
     */
    public URI getRootDirectory() {
        try {
            // Narrows the inherited RemoteException into a null result.
            return super.getRootDirectory();
        } catch(RemoteException re) {
            return null;
        }
    }

    /**
     * Lists the subdirectories of a directory, using the list cache.
     * @param parsedPath     the parsed depURI to the directory to list
     * @return a list of directories
     */
    public String[] listDirectories(URI parsedPath) {
        try {
            synchronized(listCacheLock) {
                // Shares the cache and lock with listFilesOnly, so one refresh serves both the directory
                // and the file query for the same path.
                if(listCachePath == null || !listCachePath.equals(parsedPath)) {
                    URI rlink = resolveLink(parsedPath);
                    if(exists(rlink) && isDirectory(rlink)) {
                        refreshListCache(rlink);
                        listCachePath = parsedPath; // Do last.
                    } else
                        return null;
                }
                return listCacheDir; // Can now be null
            }
        } catch(RemoteException e) {
            return null;
        }
    }

    /**
     * Check default system for RMI capability.
     * @return true if RMI.
     */
    public boolean isRMISupported() {
        return supportRMI;
    }

    /**
     * Returns the current working directory.
     */
    public URI getCurrentDirectory() {
        // Computed once and kept; later changes to the process working directory are not seen.
        if(pwd == null)
            pwd = new URI(new File("").getAbsolutePath().replace(File.separatorChar, '/'), ".");
        return pwd;
    }

    /**
     * Returns true if the path starts with the file separator.
     */
    public boolean isAbsolute(String path) {
        if(path == null || path.length() == 0)
            return false;
        // Only a leading separator counts, so a Windows path such as "C:\x" is not absolute here.
        return path.startsWith(File.separator);
    }

    /**
     * Returns true if the resolved path is a directory (the root always is).
     * @param parsedPath     path to the file to check
     * @return true  if it is a directory
     */
    public boolean isDirectory(URI parsedPath) {
        try {
            // The root is treated as a directory without a filesystem check.
            if(parsedPath.isRoot())
                return true;
            return new File(resolveLink(parsedPath).getPath()).isDirectory();
        } catch(RemoteException re) {
            return false;
        }
    }

    /**
     * Returns true if the resolved path is a regular file; false for the root.
     * @param parsedPath - an instance of com.torlaria.fs.URI
     * @return true if it is a file
     */
    public boolean isFile(URI parsedPath) {
        try {
            // The root is never a file.
            if(parsedPath.isRoot())
                return false;
            return new File(resolveLink(parsedPath).getPath()).isFile();
        } catch(RemoteException re) {
            // A link-resolution failure reports true here, unlike the other checks, which report
            // false.
            return true;
        }
    }

    /**
     * Returns the last modification time of the path.
     * @param parsedPath - an instance of com.torlaria.fs.URI
     * @return time value
     */
    public long lastModified2(URI parsedPath) {
        // Uses the path as given, without resolving links.
        return new File(parsedPath.getPath()).lastModified();
    }

    /**
     * Returns the length of the resolved file.
     * @param parsedPath - an instance of com.torlaria.fs.URI
     * @return length
     */
    public long length(URI parsedPath) {
        try {
            return new File(resolveLink(parsedPath).getPath()).length();
        } catch(RemoteException e) {
            return 0;
        }
    }

    /**
     * Rebuilds the cached directory and file name lists for the given directory.
     */
    protected void refreshListCache(URI parsedPath) {
        // Emptied first so names left over from an earlier refresh or a failed one cannot mix in.
        vListCacheDir.removeAllElements();
        vListCacheFile.removeAllElements();
        String[] sAll = listDirectory(parsedPath);
        int                i;
        // An empty or unreadable directory sets both caches to null, not to empty arrays.
        if(sAll == null || sAll.length == 0) {
            listCacheDir = listCacheFile = null;
            return;
        }
        // Each entry is classed with isDirectory, which tests for a directory; anything not a
        // directory, including a broken entry, counts as a file.
        for(i = 0; i < sAll.length; i++)
            if(isDirectory(parsedPath.resolve(sAll[i])))
                vListCacheDir.addElement(sAll[i]);
            else
                vListCacheFile.addElement(sAll[i]);

        if(vListCacheDir.size() == 0)
            listCacheDir = null;
        else {
            listCacheDir = new String[vListCacheDir.size()];
            vListCacheDir.copyInto(listCacheDir);
            // The vectors are only scratch space; clearing them after copying leaves the arrays as
            // the only holders of the names.
            vListCacheDir.removeAllElements();
        }
        if(vListCacheFile.size() == 0)
            listCacheFile = null;
        else {
            listCacheFile = new String[vListCacheFile.size()];
            vListCacheFile.copyInto(listCacheFile);
            vListCacheFile.removeAllElements();
        }
    }

    /**
     * Make directory, if possible.
     * @param parsedPath - the URI file object
     * @return true if success; If it already exists return false.
     */
    public boolean makeDirectory(URI parsedPath) {
        // mkdir creates one level only and returns false if the directory already exists or its
        // parent is missing.
        boolean ok = new File(parsedPath.getPath()).mkdir();
        if(ok)
            invalidateCache(parsedPath.resolve(".."));
        return ok;
    }

    /**
     * Makes the directory and any missing parents; invalidates the cache of
     * the nearest existing ancestor.
     */
    public boolean makeDirectories(URI parsedPath) {
        // Climbs from the parent until an existing ancestor is found; the loop relies on
        // resolve("..") eventually reaching the root, which exists always accepts.
        URI up = parsedPath.resolve("..");
        do {
            if(exists(up)) {
                boolean ok = new File(parsedPath.getPath()).mkdirs();
                if(ok)
                    invalidateCache(up);
                return ok;
            } else
                up = up.resolve("..");
        } while(true);
    }

    /**
     * Refreshes and clears the list cache.
     */
    public void refresh() {
        super.refresh();
        // Written without listCacheLock, so a list call already running may still store its result
        // after this.
        listCachePath = null;
        return;
    }

    /**
     * Invalidates the cache for a path and clears the list cache.
     */
    public void invalidateCache(URI parsedPath) {
        super.invalidateCache(parsedPath);
        // Any invalidation clears the whole list cache, since it holds only one directory.
        listCachePath = null;
    }

    /**
     * Renames a file and invalidates both parent directories.
     */
    public boolean rename(URI parsedPathFrom, URI parsedPathTo) {
        boolean ok = new File(parsedPathFrom.getPath()).renameTo(new File(parsedPathTo.getPath()));
        if(ok) {
            // A rename can change two directories' listings, so both parents are invalidated.
            invalidateCache(parsedPathFrom.resolve(".."));
            invalidateCache(parsedPathTo.resolve(".."));
        }
        return ok;
    }

    /**
     * Defaults to RMI.
     * @param enable true enables
     */
    public void setRMISupported(boolean enable) {
        supportRMI = enable;
    }

}
