package com.torlaria.melrovia.gui;

import com.torlaria.fs.Filesystem;
import com.torlaria.splash.FileSystemTreeModel;

import java.rmi.RemoteException;

/**
 * Filesystem tree model that reports its errors through the ErrorReporter.
 *
 */
final class FilesystemErrorModel extends FileSystemTreeModel {

	/**
     * Constructor for FilesystemErrorModel.
     *
     * @param filesystem Filesystem
     * @throws RemoteException
     */
    public FilesystemErrorModel(Filesystem filesystem)
        throws RemoteException {
        // The filesystem is passed to FileSystemTreeModel; a RemoteException from it reaches the
        // caller.
        super(filesystem);
    }

    protected void handleError(Throwable t) {
          // Every error goes to ErrorReporter.reportError, which also exits the process.
          ErrorReporter reporter = new ErrorReporter();
          reporter.reportError(null, t);
      }
}
