/*
 * Adapts an FTP connection to the POSIX filesystem base class by passing path strings to the
 * connection for streams, deletes, renames and directory creation or removal. Deletes, renames and
 * directory creation or removal also invalidate the cached listing of each affected parent
 * directory. fetchListing fills the shared file, directory and info caches from a single server
 * listing. User and group maps are read from the server's passwd and group files at construction,
 * after deserialization and on refresh. The connection's logging is chosen by a system property.
 */
package com.torlaria.fs;

import com.torlaria.net.FTP;
import com.torlaria.net.FTPException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;

/**
 * A {@link com.torlaria.fs.Filesystem Filesystem} implementation that wraps a 
 * {@link com.torlaria.net.FTP FTP} connection.
 */
public class FTPFilesystem extends AbstractPosixFilesystem
    {
    /** serial version UID */
    static final long serialVersionUID = -1043665350335715821L;

    /** the open FTP connection */
    private FTP ftp;
    /** the current directory */
    private transient URI pwd;

    /** Simple constructor */
    public FTPFilesystem(FTP ftp)
        throws FTPException, IOException
        {
        // Logging is configured and the current directory is set before the user and group files
        // are fetched. This class never changes pwd after that.
        this.ftp = ftp;
        configureLog(ftp);
        this.pwd = new URI("/", ".");
        loadUserGroups();
        }
    
    public FTPFilesystem(URL url)
        throws FTPException, IOException
        {
        // Opens a new FTP connection from the URL and then runs the same setup as the other
        // constructor.
        this(new FTP(url));
        }
    
    /** Deletes the file on the FTP server. */
    public boolean delete2(URI path)
        {
        try {
            ftp.delete(path.getPath());
            // The parent's cached listing is dropped so the next listing reflects the removal. A
            // failed delete leaves the cache untouched.
            invalidateCache(path.resolve(".."));
            return true;
        } catch (FTPException ex) {
            return false;
        }
        }

    /**
     * Two FTPFilesystems are equal iff their FTP connections are equal
     */
    public boolean equals(Object o)
        {
        if (!(o instanceof FTPFilesystem))
            return false;
        // Equality and hashCode both delegate to the connection, so the two stay consistent.
        return ftp.equals(((FTPFilesystem) o).ftp);
        }

    /**
     * @see com.torlaria.fs.Filesystem#describe()
     */
    public String describe()
        {
        return new StringBuffer("FTP filesystem on ").append(ftp.toString()).toString();
        }

    protected InputStream openInputStream(URI path)
        throws IOException
        {
        return ftp.get(path.getPath());
        }

    protected OutputStream createOutputStream(URI path)
        throws IOException
        {
        return ftp.put(path.getPath());
        }

    protected OutputStream openOutputStream(URI path, boolean append)
        throws IOException
        {
        // A non-append open goes through createOutput rather than createOutputStream directly.
        if (!append)
            return createOutput(path);
        // Append mode is the only case that goes straight to the connection's append call.
        return ftp.append(path.getPath());
        }

    public URI getCurrentDirectory()
        {
        return pwd;
        }

    public int hashCode()
        {
        return ftp.hashCode();
        }

    public boolean isAbsolute(String path)
        {
        // Null or empty input is never absolute. For example, "/etc" gives true and "etc" gives
        // false.
        if (path == null || path.length() == 0) {
            return false;
        }
        return path.startsWith("/");
        }

    /** Lists the directory and fills the file, directory and info caches. */
    protected synchronized void fetchListing(URI dirname, URI glob)
        {
        boolean skipChecks = URI.skipChecks;
        String[] list = null;

        /** If we know the directory is not there, don't expand it. */
        if (!skipChecks) {
            // The identity comparison matches only the shared emptyStringArray marker, which is
            // stored below for empty or failed listings. Once a directory is marked this way, it
            // is not listed again until its cache entry is invalidated.
            if (filesCache.get(dirname) == emptyStringArray) {
                return;
            }
        }

        // ok, let's expand
        PosixInode[] dl = null;
        try {
            // Any failure is printed to stderr and nothing is cached, so a later call tries the
            // listing again.
            dl = ftp.list(glob.getPath(), dirname.getPath());
        } catch (Exception ex) {
            System.err.println(ex.toString());
            return;
        }
        // When the flag is set, the listing result is discarded without filling any cache.
        if (skipChecks)
            return;

        /** No match? Cache empty lists. */
        if (dl != null && dl.length != 0) {
            Vector exp = new Vector();
            Vector expd = new Vector();

            for (int i = 0; i < dl.length; i++) {
                PosixInode inode = dl[i];
                boolean link = inode.isSymlink();
                /** if the file is a link, figure out if it's a dir */
                if (link) {
                    try { 
                        // If the server lets the link be entered as a directory, bit 0x4000 is set
                        // in linkMode. A failed change sets 0x8000 instead. isDirectory below is
                        // then evaluated with that bit in place.
                        ftp.changeDirectory(inode.path.getPath());
                        inode.linkMode |= 0x4000;
                    } catch (FTPException ex) {
                        inode.linkMode |= 0x8000;
                    }
                }

                /** pre-cache the listing info of each entry */
                infoCache.put(inode.path, inode);

                /** sort the entry into the directory or the file list */
                if (inode.isDirectory())
                    expd.addElement(inode.path.getName());
                else
                    exp.addElement(inode.path.getName());
                }

            // For example, a listing with file "a" and directory "b" caches {"a"} under files and
            // {"b"} under dirs. An empty side gets the shared marker rather than a new empty
            // array.
            if (exp.size() > 0) {
                list = new String[exp.size()];
                exp.copyInto(list);
                filesCache.put(dirname, list);
            } else {
                filesCache.put(dirname, emptyStringArray);
            }

            if (expd.size() > 0) {
                list = new String[expd.size()];
                expd.copyInto(list);
                dirsCache.put(dirname, list);
            } else {
                dirsCache.put(dirname, emptyStringArray);
            }
        } else {
            // A null or empty listing marks both caches empty, which short-circuits later fetches
            // of this directory.
            filesCache.put(dirname, emptyStringArray);
            dirsCache.put(dirname, emptyStringArray);
            }
        }

    /**
     * Loads the user and group maps from the server's /etc/passwd and
     * /etc/group files.
     */
    protected void loadUserGroups()
        {
        PosixParser pp = null;

        try {
            pp = ftp.getParser();
            // Without a parser there is nowhere to store the maps, so nothing is downloaded.
            if (pp == null)
                return;
        } catch (FTPException ftpex) {
            return;
        }

        try {
            // The passwd file goes to loadStreamSecondary and the group file goes to loadStream.
            // Each read failure is ignored on its own, so a missing passwd file does not stop the
            // group file from loading.
            InputStream in = ftp.get("/etc/passwd");
            pp.loadStreamSecondary(in);
            in.close();
        } catch (IOException ex) {
        }

        try {
            InputStream in = ftp.get("/etc/group");
            pp.loadStream(in);
            in.close();
            }
        catch (IOException ex)
            {
            }
        }

    public boolean makeDirectory(URI path)
        {
        try {
            ftp.makeDirectory(path.getPath());
            invalidateCache(path.resolve(".."));
            return true;
        } catch (FTPException ex) {
            return false;
        }
        }

    public boolean removeDirectory(URI path)
        {
        try {
            ftp.removeDirectory(path.getPath());
            invalidateCache(path.resolve(".."));
            return true;
        } catch (FTPException ex) {
            return false;
        }
        }

    public boolean canWrite(URI path)
        {
        // Every path is reported as not writable, whatever the server allows.
        return false;
        }
    
    /**
     * Ensures our transient fields get properly initialized.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
        {
        // pwd is transient and must be rebuilt here. Logging and the user and group maps are also
        // set up again, exactly as in the constructor.
        in.defaultReadObject();
        configureLog(ftp);
        this.pwd = new URI("/", ".");
        loadUserGroups();
        }

    /**
     * We also have to clear the user and group maps.
     *
     * @see com.torlaria.fs.AbstractPosixFilesystem#refresh()
     */
    public void refresh()
        {
        // The parser's uid and gid maps are cleared before reloading, so entries no longer on the
        // server do not survive. A failure at any point leaves the remaining steps undone.
        super.refresh();
        try {
            PosixParser pp = ftp.getParser();
            if (pp == null)
                return;
            pp.clearGids();
            pp.clearUids();
            loadUserGroups();
        } catch (IOException ex) {
            }
        }

    public boolean rename(URI src, URI dest) {
        try {
            ftp.rename(src.getPath(), dest.getPath());
            // Both parents are invalidated because the entry leaves one listing and appears in the
            // other. When both are the same directory, it is simply invalidated twice.
            invalidateCache(src.resolve(".."));
            invalidateCache(dest.resolve(".."));
            return true;
        } catch (FTPException ex) {
            return false;
        }
    }

    /** Configures the log output stream for the FTP connection. */
    private static void configureLog(FTP ftp)
        {
        boolean skipChecks = URI.skipChecks;
        String logSetting = System.getProperty("fsftp.log");
        String logFile = logSetting;
        
        // When fsftp.log is unset and the flag is clear, the connection gets no log output.
        if (skipChecks ? false : logFile == null) {
            return; // we don't need logging
        }

        if (!skipChecks) {
            System.err.println(new StringBuffer("FTPFilesystem logging enabled: ").append(logSetting).toString());
        }
        
        if (!skipChecks) {
            // The value "true", in any case, sends the log to System.out. Any other value is a
            // file prefix with "." and the host appended; for example, "/tmp/ftp" with host h1
            // becomes "/tmp/ftp.h1".
            if (logFile.equalsIgnoreCase("true")) {
                ftp.setLogStream(System.out);
                return;
            }
            /** derive host-specific filename */
            logFile = new StringBuffer(String.valueOf(logSetting)).append(".").append(ftp.getUrl().getHost()).toString();
        }
        /** configure 'normal' logging */
        try {
            // The FileWriter opens the file in append mode, so earlier log entries are kept. If
            // the file cannot be opened, logging falls back to System.out.
            ftp.setLogWriter(new PrintWriter(new FileWriter(logFile, true)));
        } catch (IOException ex) {
            System.err.println(new StringBuffer("Unable to create FTP log file ").append(logFile)
                    .append(", using System.out").toString());
            ftp.setLogStream(System.out);
            }
        }
    }
