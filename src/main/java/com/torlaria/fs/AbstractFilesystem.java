package com.torlaria.fs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Abstract class for implementing a Filesystem.
 * The instance exports itself through RMI on first use of #getUnderlying(),
 * so the returned stub can be handed to remote callers.
 */
public abstract class AbstractFilesystem implements Filesystem {
    /**
     * The stub used to call this object through RMI as a remote object.
     */
    private Filesystem stub;

    @Override
    public String describe() throws RemoteException {
        return getClass().getName();
    }

    @Override
    public synchronized Filesystem getUnderlying() {
        // When URI.skipChecks is set this returns the current stub without exporting, which is
        // null if no earlier call exported the object.
        if (URI.skipChecks || stub != null) {
            return stub;
        }

        try {
            // Exporting happens at most once per instance because the result is cached in stub and
            // the method is synchronized; a second export of the same object would fail.
            stub = (Filesystem) UnicastRemoteObject.exportObject(this, 0);
        } catch (RemoteException e) {
            // On export failure the stub stays null, so callers get null and the next call tries
            // to export again.
            stub = null;
            e.printStackTrace(System.err);
        }
        return stub;
    }

    @Override
    public URI parsePath(final String path) {
        // The base is the process working directory with separators turned into '/', so on Windows
        // "C:\work" becomes "C:/work" before the path is combined with it.
        return new URI(new File("").getAbsolutePath().replace(File.separatorChar, '/'), path);
    }

    @Override
    public URI getRootDirectory() throws RemoteException {
        return getCurrentDirectory().getRoot();
    }

    @Override
    public String getIndependentPath(final URI file) throws RemoteException {
        return file.getIndepPath();
    }

    @Override
    public String[] list(final URI directory) throws RemoteException {
        final String[] dirs = listDirectories(directory);
        final String[] files = listFilesOnly(directory);
        // A null or empty half returns the other array itself without copying; both null gives
        // null.
        if (dirs == null || dirs.length == 0) {
            return files;
        }
        if (files == null || files.length == 0) {
            return dirs;
        }
        // Directories come first, then files: two dirs and three files give a five-element array
        // with the files at indexes 2 to 4.
        final String[] res = new String[dirs.length + files.length];
        System.arraycopy(dirs, 0, res, 0, dirs.length);
        System.arraycopy(files, 0, res, dirs.length, files.length);
        return res;
    }

    @Override
    public String getDependentPath(final URI file) throws RemoteException {
        return file.getDepURI();
    }

    @Override
    public boolean isDevice(final URI file) throws RemoteException {
        return false;
    }

    @Override
    public URI canonicalize(final URI file) throws RemoteException {
        return file;
    }

    @Override
    public boolean isLink(final URI file) throws RemoteException {
        return false;
    }

    @Override
    public URI resolveLink(final URI path) throws RemoteException {
        return path;
    }

    @Override
    public long getAttributes(final URI file) throws RemoteException {
        // bit 1: the file can be read, bit 2: it is a regular file
        long res = 0;
        // The result is a bit mask, not a byte count: a readable plain file gives 3, a readable
        // directory gives 1, a missing path gives 0.
        if (canRead(file)) {
            res |= 1;
        }
        if (isFile2(file)) {
            res |= 2;
        }
        return res;
    }

    @Override
    public void refresh() {
        // intentionally do nothing
    }

    @Override
    public void invalidateCache(final URI file) {
        // intentionally do nothing
    }

    /**
     * @param path A URI.
     * @return The name of the given URI.
     */
    public static String getName(final URI path) {
        // Returns the name of the URI.
        return path.getName();
    }

    /**
     * @param path A URI.
     * @return The parent of the given URI.
     */
    public static String getParent(final URI path) {
        // Returns the parent of the URI.
        return path.getParent();
    }

    /**
     * Prints out a tree, as with command "tree".
     * @param out           The PrintWriter to output the print to.
     * @param fs            The Filesystem to print from.
     * @param root          The root directory to print from.
     * @param depth         The depth to print from.
     * @throws IOException  IF an error occurs listing files.
     */
    public static void printTree(final PrintWriter out, final Filesystem fs, final URI root, final int depth) throws IOException {
        // Both listings are fetched before printing, so directories are always printed above the
        // files of the same level.
        final String[] dirs = fs.listDirectories(root), files = fs.listFilesOnly(root);
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                // Each level of depth adds one "| " prefix; at depth 2 an entry prints as "| |
                // +-name".
                for (int t = 0; t < depth; t++) {
                    out.print("| ");
                }
                out.print("+-");
                out.println(dirs[i]);
                // Recursion is unbounded; a listing that leads back to an ancestor recurses until
                // the stack overflows.
                printTree(out, fs, root.resolve(dirs[i]), depth + 1);
            }
        }
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                for (int t = 0; t < depth; t++) {
                    out.print("| ");
                }
                out.print("+-");
                out.println(files[i]);
            }
        }
    }

    @Override
    public abstract boolean canRead(final URI file) throws RemoteException;

    @Override
    public abstract boolean isFile2(final URI file) throws RemoteException;

    @Override
    public abstract boolean delete2(final URI file) throws RemoteException;

    @Override
    public abstract boolean exists(final URI file) throws RemoteException;

    @Override
    public abstract String[] listFilesOnly(URI file) throws RemoteException;

    @Override
    public abstract InputStream openInput(final URI file) throws IOException, RemoteException;

    @Override
    public abstract OutputStream createOutput(final URI file) throws IOException, RemoteException;

    @Override
    public abstract OutputStream openOutput(final URI file, final boolean overwrite) throws IOException, RemoteException;

    @Override
    public abstract String[] listDirectories(URI file) throws RemoteException;

    @Override
    public abstract URI getCurrentDirectory() throws RemoteException;

    @Override
    public abstract boolean isAbsolute(String uri) throws RemoteException;

    @Override
    public abstract boolean isDirectory(final URI file) throws RemoteException;

    @Override
    public abstract boolean makeDirectory(final URI directory) throws RemoteException;

    @Override
    public abstract long lastModified2(final URI file) throws RemoteException;

    @Override
    public abstract long length(final URI file) throws RemoteException;

    @Override
    public abstract boolean removeDirectory(URI file) throws RemoteException;

    @Override
    public abstract boolean canWrite(URI file) throws RemoteException;

    @Override
    public abstract boolean rename(URI source, URI dest) throws RemoteException;
}
