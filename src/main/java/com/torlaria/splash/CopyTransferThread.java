/*
 * Runs a file copy on its own thread so the caller does not wait for it. owner.copyFiles gets the
 * source files and the target file, and a NodeExpandTask for the node is queued on the Swing event
 * thread only after the copy returns.
 */
package com.torlaria.splash;

import com.torlaria.fs.FSFile;

import javax.swing.SwingUtilities;

final   class CopyTransferThread extends Thread
{
    private final FileTreeNode node;
    private final FilesystemView owner;
    private final FSFile file;
    private final FSFile[]      files;
    
    CopyTransferThread(final FSFile  file, final FSFile[]   files, final FileTreeNode node, final FilesystemView owner, final String name)
    {
        super(name);
        this.file   = file;
        this.files  = files;
        this.node   = node;
        this.owner  = owner;
        
    }
    public void run()
    {
        owner.copyFiles(files,   file);
        // If copyFiles throws, this line is never reached and the node is not expanded.
        SwingUtilities.invokeLater(new NodeExpandTask(this.node, this.owner));
    }
}
