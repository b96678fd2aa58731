package com.torlaria.fs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents the local native Unix filesystem (through the use of the
 * "ls" command).
 */
public class UnixFilesystem extends LocalPosixFilesystem
{
  static final long serialVersionUID = -5575397086655969789L;
  /**
   * The -A option lists hidden entries but omits "." and "..", and -n shows numeric ids.
   */
  private static final String lsCmd = "ls -l -n -A";

  /** The time on disk of each folder when it was last listed, by its resolved path */
  private final Hashtable listedTimes = new Hashtable();
  private static final PosixParser parser = new PosixParser_UNIX();

  /**
   * Constructor: creates a Unix UnixFilesystem object.
   */
  public UnixFilesystem() throws RemoteException
  {
  }

  /** {@inheritDoc} */
  public boolean canRead(URI uri) {
	  // The check applies to the link target, not to the link itself.
	  return new File(resolveLink(uri).getPath()).canRead();  
  }
  /** {@inheritDoc} */
  public boolean canWrite(URI uri) {
	  return new File(resolveLink(uri).getPath()).canWrite();  
  }
  /**
   * Refresh related information if stale.
   */
  private void refreshIfStale(final URI uri)
  {
      URI target = resolveLink(uri);
      // The cache is keyed by the resolved target. Symlinks and missing entries are never
      // invalidated here.
      PosixInode info = (PosixInode) infoCache.get(target);
      Long listed = (Long) listedTimes.get(target);
      // Update if stale and the file still exists
      if ( (info != null)
        && (!info.isSymlink())
        && (info.isExists())
        && (listed != null)
        && (listed.longValue() != new File(target.getPath()).lastModified()))
        {
        invalidateCache(target);
        // The directory itself stays known for the next check.
        infoCache.put(target, info);
        }
  }

  public String getDescription()
  {
    return "Default Unix Filesystem";
  }

  /**
   * List for filenames at a given URI
   */
  public String[] listFilesOnly(final URI uri)
  {
    refreshIfStale( uri);
    return super.listFilesOnly( uri);
  }

  /**
   * List directories at a given URI.
   */
  public String[] listDirectories( final URI uri)
  {
    refreshIfStale( uri);
    return super.listDirectories( uri);
  }

  /**
   * Fills the file, directory and inode caches for uri from the output of the
   * unix "ls" command run on target.
   */
  protected synchronized void fetchListing(URI uri, URI target)
  {
    // The shared empty array is compared by identity: it marks a listing that is known to be empty
    // or failed, so no new process is started for it.
    if (filesCache.get(uri) == AbstractPosixFilesystem.emptyStringArray )
      return;
    
    File f = new File(target.getDepURI());
    if (!f.exists())
      {
      // A missing path is cached as empty in both caches, so the next call returns at the identity
      // check above.
      filesCache.put(uri, AbstractPosixFilesystem.emptyStringArray);
      dirsCache.put(uri, AbstractPosixFilesystem.emptyStringArray);
      return;
      }
    
    // Taken before ls runs, so a change made while it runs is found by the next check.
    listedTimes.put(target, new Long(f.lastModified()));

    // This string is used only in the error message; the command itself runs from commandArgs
    // below.
    String command = this.lsCmd + " " + target.getPath();

    PosixInode[] inodes;
    try
      {
      // Pass the path as a single argument so that it is not split at spaces
      String[] options = lsCmd.split(" ");
      String[] commandArgs = new String[options.length + 1];
      System.arraycopy(options, 0, commandArgs, 0, options.length);
      commandArgs[options.length] = target.getPath();

      Process p = Runtime.getRuntime().exec( commandArgs);
      BufferedReader in = new BufferedReader( new InputStreamReader(p.getInputStream()));
      // The "total" header that ls prints for a directory is not an entry, so it is skipped before
      // parsing.
      in.readLine();  // skip first line (total ...)

      inodes = parser.parseAll( uri, in);
      
      // Discard the rest of the output
      while (true)
        {
        // The rest of the output is read to the end, so that the process cannot block on a full
        // pipe before waitFor.
        if (in.read() == -1)
          break;
        Thread.yield();
        }
      
      in.close();
      // The output has ended, so ls is exiting: an interrupt (a file chooser's loader thread gets
      // one when the chooser moves on) only cuts the wait short, and is passed on after it.
      boolean interrupted = false;
      while (true)
        try
          { p.waitFor(); break; }
        catch (InterruptedException x) { interrupted = true; }
      if (interrupted)
        Thread.currentThread().interrupt();

      // A nonzero exit status is treated like any other error in the catch below, and the caches
      // get empty listings.
      if (p.exitValue() != 0)
        throw new IOException("Error code "+p.exitValue());
      }
    catch (Exception x)
      {
      System.err.println("UnixFilesystem: error executing \"" + command + "\"");
      System.err.println(x.toString());
      filesCache.put(uri, AbstractPosixFilesystem.emptyStringArray);
      dirsCache.put(uri, AbstractPosixFilesystem.emptyStringArray);
      return;
      }

    Vector files = new Vector();
    Vector dirs = new Vector();
    for (int i = 0; i < inodes.length; i++)
      {
      PosixInode inode = inodes[i];
      if (inode.isSymlink())
        {
        // Fix the mode of symlinks
        File realFile = new File(inode.link.getPath());
        // The type bits are taken from the file the link points to, so a link to a directory has
        // the directory type.
        if (realFile.isDirectory())
          inode.linkMode |= 0040000; // directory
        else
          inode.linkMode |= 0100000; // regular file
        }
      
      // Each entry is cached under its own path, so later lookups for the entry need no new
      // listing.
      infoCache.put(inode.path, inode);
      
      if (inode.isDirectory())
        dirs.addElement(inode.path.getName());
      else
        files.addElement(inode.path.getName());
      }
    
    if (files.size() > 0)
      {
      String[] a = new String[files.size()];
      files.copyInto(a);
      filesCache.put( uri, a);
      }
    else
      filesCache.put( uri, AbstractPosixFilesystem.emptyStringArray);
    
    if (dirs.size() > 0)
      {
      String[] a = new String[dirs.size()];
      dirs.copyInto(a);
      dirsCache.put(uri, a);
      }
    else
      dirsCache.put(uri, AbstractPosixFilesystem.emptyStringArray);
  }

}
