package com.torlaria.net;

/**
 * Asked by an {@link FTP} connection for the server's system type when the
 * SYST reply names none that a listing parser exists for.
 */
public interface FTPHook
{
    /**
     * @return "Unix", "Windows_NT", "OS/400", "MACOS", or null for the
     *  default listing parser.
     */
    String promptSystemType (FTP ftp);
}
