package com.torlaria.net;

import java.util.EventListener;

/**
 * Told of the transfers of an {@link FTP} connection, on the thread that
 * moves the data.
 */
public interface FTPStreamListener extends EventListener
{
    /**
     * Runs on the transfer thread, so a slow handler holds up the transfer itself.
     */
    void handleEvent (FTPStreamEvent e);
}
