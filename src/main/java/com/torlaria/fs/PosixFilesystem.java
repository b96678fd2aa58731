package com.torlaria.fs;

import java.rmi.RemoteException;

/**
 * Interface to a Unix posix compliant file system.
 */

public interface PosixFilesystem extends Filesystem, PosixModeConstants {

  /**
   * Get the major device number of this Inode (set for block and character devices only).
   * @param path {@link URI} path name of the file to check
   * @return int major device number
   * @throws RemoteException in case of error during request to filesystem
   */
  int getDeviceMajor( URI path) throws RemoteException;

  /**
   * Get the minor device number of this Inode (set for block and character devices only).
   * @param path {@link URI} path name of the file to check
   * @return int minor device number
   * @throws RemoteException in case of error during request to filesystem
   */
  int getDeviceMinor( URI path) throws RemoteException;

  /**
   * Get the identifier for the group that owns this Inode.
   * @param path {@link URI} path name of the file to check
   * @return int group identifier
   * @throws RemoteException in case of error during request to filesystem
   */
  int getGid( URI path) throws RemoteException;

  /**
   * Get the POSIX-like mode of this inode (directory
   * or regular file type, plus permissions).
   *
   * @param path {@link URI} path name of the file to check .
   * @return int File type and permission mode.
   * @throws RemoteException in case of error during request to filesystem
   */
  int getMode( URI path) throws RemoteException;

  /**
   * Get the identifier for the user that owns this Inode.
   * @param path {@link URI} path name of the file to check
   * @throws RemoteException in case of error during request to filesystem
   */
  int getUid( URI path) throws RemoteException;
}
