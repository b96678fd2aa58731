/*
 * Runnable holding a snapshot of a byte total and a file count, which it writes into the owning
 * FilesPane's progress bar and label; errors go to ErrorReporter.
 */
package com.torlaria.melrovia.gui;

/**
 * Updates the progress bar and file count label on the 
 * <code>FilesPane</code>.
 */ 
final class MeterDisplayUpdater
    implements Runnable
{
    private final MeterUpdater owner;    
    long bytes;
    int files;
    
    public MeterDisplayUpdater(MeterUpdater pOwner, long pBytes, int pCount)
    {
        owner = pOwner;
        bytes = pBytes;
        files = pCount;
    }
    
    public void run()
    {
        try
        {
            // --- The bar's value is in megabytes.
            MeterUpdater.ownerOf(owner).progressBar.setValue(
                (int)(bytes / 1048576L));
            // The integer division above drops the remainder, so 3,500,000 bytes shows as 3 on the
            // bar, while this text shows the full formatted size.
            MeterUpdater.ownerOf(owner).progressBar.setString(
                ImagePanel.formatBytes(bytes));
            MeterUpdater.ownerOf(owner).progressLabel.setText(String.valueOf(files));
        }
        catch (Throwable pThrow)
        {
            new ErrorReporter().reportError(null, pThrow);
        }
    }
}
