package com.torlaria.fs;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Filesystem that keeps the HFS Finder information and the resource fork of its files.
 */
public interface HFSFilesystem extends Filesystem
    {
    /** Returns the creator code, as MacOSFilesystem and NTFS_SFM_Filesystem do. */
    String getCreator(URI path)
    throws IOException;

    /** Returns the file type code, as MacOSFilesystem and NTFS_SFM_Filesystem do. */
    String getType(URI path)
    throws IOException;

    /** Returns the 32 bytes of Finder info (FInfo and FXInfo), or null if there are none. */
    byte[] readBytes(URI path)
    throws IOException;

    /** Opens the resource fork. */
    InputStream openInputStream(URI path)
    throws IOException;

    /** Returns the length of the resource fork. */
    long getSize(URI path)
    throws IOException;
    }
