/*
 * Plain holder of a filesystem volume's names, serial number, limits and flags.
 */
package com.torlaria.util;

/**
 * Information about a filesystem volume.
 */
public class VolumeInfo {

    public int volumeSerialNumber;
    public int maxFilenameLength;
    public int flags;
    public String volumeName;
    public String filesystemName;
    public String rootPath;

}
