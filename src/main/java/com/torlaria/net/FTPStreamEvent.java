package com.torlaria.net;

import java.util.EventObject;

/**
 * A transfer of an {@link FTP} connection began, moved bytes or ended.
 * The source is the connection.
 */
public class FTPStreamEvent extends EventObject
{
    /** a download or listing begins */
    public static final int DOWNLOAD_BEGIN = 0;
    /** an upload begins */
    public static final int UPLOAD_BEGIN = 1;
    /** the transfer ended */
    public static final int END = 2;
    /** bytes were downloaded */
    public static final int DOWNLOAD_PROGRESS = 3;
    /** bytes were uploaded */
    public static final int UPLOAD_PROGRESS = 4;

    /**
     * Holds one of the five constants above as given; the constructor does not check the range.
     */
    private int type;
    private String fileName;
    private long totalBytes;
    private long bytesTransferred;

    /**
     * fileName is null for a listing and totalBytes is -1 when the size is unknown; progress
     * events carry the running byte count.
     */
    public FTPStreamEvent (FTP source, int type, String fileName,
      long totalBytes, long bytesTransferred)
    {
	super(source);
	this.type = type;
	this.fileName = fileName;
	this.totalBytes = totalBytes;
	this.bytesTransferred = bytesTransferred;
    }

    public int getType ()
    {
	return type;
    }

    /** @return the file's path, or null for a listing */
    public String getFileName ()
    {
	return fileName;
    }

    /** @return the size of the file, or -1 if unknown */
    public long getTotalBytes ()
    {
	return totalBytes;
    }

    /** @return the bytes moved since the transfer began */
    public long getBytesTransferred ()
    {
	return bytesTransferred;
    }
}
