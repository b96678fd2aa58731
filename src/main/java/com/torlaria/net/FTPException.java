package com.torlaria.net;

import java.io.IOException;

/**
 * An FTP command failed; the message is the server's reply, or the
 * network error met on the way.
 */
public class FTPException extends IOException
{
    /**
     * The connection whose command failed, so a handler can tell which server replied.
     */
    private FTP connection;

    public FTPException (FTP connection, String message)
    {
	super(message);
	this.connection = connection;
    }

    public FTP getConnection ()
    {
	return connection;
    }
}
