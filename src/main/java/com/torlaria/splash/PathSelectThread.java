/*
 * Resolves a path string to tree nodes on its own thread, then queues a TreePathSelector for the
 * matching TreePath on the Swing event thread. When the path does not resolve, nothing is
 * selected.
 */
package com.torlaria.splash;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final   class PathSelectThread extends Thread
{
    private final String pathName;
    private final FilesystemView owner;
    PathSelectThread(final String pathName, final FilesystemView owner, final String name)
    {
        super(name);
        this.pathName   = pathName;
        this.owner      = owner;
    }
    public void run()
    {
        // The owner's model must be a FileSystemTreeModel, or this cast throws.
        Object[]             nodes   =
                ((FileSystemTreeModel)owner.getModel()).findPathElements(pathName);
        
        if (nodes != null)
        {
            JTree tree =owner.getTree();
            TreePath             path = new TreePath(nodes);

            SwingUtilities.invokeLater(new TreePathSelector(tree, path));
        }
    }
}
