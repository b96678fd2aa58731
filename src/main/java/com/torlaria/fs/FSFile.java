package com.torlaria.fs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * A java.io.File over a path of a Filesystem, so that a JFileChooser and the file dialogs can
 * work on any Filesystem. The File calls are answered by the Filesystem.
 */
public class FSFile extends File {

    /** Separator put between the names of the path strings an FSFile shows. */
    public static char SEP_CHAR = '/';

    private final Filesystem fs;
    private final URI uri;

    public FSFile(Filesystem fs, URI uri) {
        // The java.io.File path of this FSFile is the URI's getDepURI string.
        this(fs, uri, uri.getDepURI());
    }

    /**
     * @param path a path that fs parses, relative to its current directory; the File keeps it as
     * given, so that isAbsolute tells a chooser whether it is a bare name
     */
    public FSFile(Filesystem fs, String path) {
        this(fs, parsePath(fs, path), path);
    }

    private FSFile(Filesystem fs, URI uri, String path) {
        // Only File methods that FSFile does not override see this path string; every overridden
        // call goes to fs and uri.
        super(path);
        this.fs = fs;
        this.uri = uri;
    }

    /** A local file. */
    public FSFile(String path) {
        this(LocalFilesystem.getInstance(), path);
    }

    /** The same file, as an FSFile of the local filesystem unless it is one already. */
    public FSFile(File file) {
        // A plain File is parsed from its absolute path on the local filesystem. An FSFile keeps
        // its own filesystem and URI.
        this(file instanceof FSFile ? ((FSFile) file).fs : LocalFilesystem.getInstance(),
             file instanceof FSFile ? ((FSFile) file).uri : parsePath(LocalFilesystem.getInstance(), file.getAbsolutePath()));
    }

    /** The entry name of the directory dir. */
    public FSFile(FSFile dir, String name) {
        this(dir.fs, dir.uri.resolve(name));
    }

    private static URI parsePath(Filesystem fs, String path) {
        try {
            return fs.parsePath(path);
        } catch (RemoteException e) {
            // Constructors cannot throw RemoteException, so it is rethrown unchecked.
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * The file that keeps the settings or data of the given name, in the user's home folder.
     */
    public static File resolveConfigFile(String name) {
        return new File(System.getProperty("user.home"), name);
    }

    public URI getUri() {
        return uri;
    }

    public InputStream openInputStream() throws IOException {
        return fs.openInput(uri);
    }

    public OutputStream openOutputStream() throws IOException {
        return fs.createOutput(uri);
    }

    public boolean exists() {
        try {
            // As in java.io.File, failures give false instead of an exception. A RemoteException
            // therefore reads as "does not exist".
            return fs.exists(uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean isDirectory() {
        try {
            return fs.isDirectory(uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean isFile() {
        return exists() && !isDirectory();
    }

    public boolean canRead() {
        try {
            return fs.canRead(uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean canWrite() {
        try {
            return fs.canWrite(uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean isHidden() {
        try {
            // Bit 4 is the hidden bit that AppleUnixFilesystem and NativeWindowsFilesystem add to
            // the attributes.
            return (fs.getAttributes(uri) & 4) != 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    public long length() {
        try {
            return fs.length(uri);
        } catch (RemoteException e) {
            return 0;
        }
    }

    public long lastModified() {
        try {
            return fs.lastModified2(uri);
        } catch (RemoteException e) {
            return 0;
        }
    }

    /** The names of the directories, then of the files; null if this is not a directory. */
    public String[] list() {
        try {
            String[] names = fs.list(uri);
            // A directory whose listing came back null gets an empty array, so null is returned
            // only for non-directories, as File.list does.
            return names == null && isDirectory() ? new String[0] : names;
        } catch (RemoteException e) {
            return null;
        }
    }

    public File[] listFiles() {
        String[] names = list();
        if (names == null)
            return null;
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++)
            files[i] = new FSFile(this, names[i]);
        return files;
    }

    public boolean mkdir() {
        try {
            return fs.makeDirectory(uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean mkdirs() {
        // Like File.mkdirs, this returns false when the path already exists. Parents are created
        // from the top down, and the recursion ends at the root, whose parent is null.
        if (exists())
            return false;
        File parent = getParentFile();
        return (parent == null || parent.exists() || parent.mkdirs()) && mkdir();
    }

    public boolean delete() {
        try {
            // Directories and files are removed by different Filesystem calls.
            return isDirectory() ? fs.removeDirectory(uri) : fs.delete2(uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean renameTo(File dest) {
        try {
            // dest is first turned into an FSFile, so a plain File is read as a path on the local
            // filesystem.
            return fs.rename(uri, new FSFile(dest).uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public String getName() {
        // The root has no name of its own.
        return uri.isRoot() ? "" : uri.getName();
    }

    /** The path of the parent, as the Filesystem parses it; null for the root. */
    public String getParent() {
        return uri.isRoot() ? null : uri.resolve("..").getDepURI();
    }

    public File getParentFile() {
        return uri.isRoot() ? null : new FSFile(fs, uri.resolve(".."));
    }

    public String getPath() {
        return uri.getDepURI().replace('/', SEP_CHAR);
    }

    public String getAbsolutePath() {
        // No working directory is applied; the absolute path is the same string as getPath.
        return getPath();
    }

    public String toString() {
        return getPath();
    }

    public boolean equals(Object o) {
        return o instanceof FSFile && fs.equals(((FSFile) o).fs) && uri.equals(((FSFile) o).uri);
    }

    public int hashCode() {
        // Equal FSFiles have equal URIs, so hashing the URI alone stays consistent with equals.
        return uri.hashCode();
    }
}
