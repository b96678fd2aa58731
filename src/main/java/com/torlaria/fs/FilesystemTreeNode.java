/*
 * Presents a Filesystem directory tree as a Swing tree node whose children are filled in lazily.
 * The node is not a file when isfile is false. For such a node, the first call to getChildAt,
 * getChildCount, getIndex or children starts a low-priority background thread that runs
 * TreeNodeExpander on the node. expand() either waits for that thread or, if no thread exists yet,
 * runs an expander on the calling thread. Equality and hashing depend only on the URI. The tree
 * model is looked up through the parent chain.
 */
package com.torlaria.fs;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
* A javax.swing.tree.DefaultMutableTreeNode that expands
* itself dynamically from an associated Filesystem.
*
*/
public
class FilesystemTreeNode extends DefaultMutableTreeNode
{
    protected Filesystem filesystem;
    /**
     * Only the node given a model through setTreeModel holds it; the other nodes reach it through
     * getTreeModel.
     */
    protected DefaultTreeModel treeModel;
    protected URI uri;
    /**
     * Decides leaf status and turns off every child-triggered expansion.
     */
    protected boolean isfile;
    protected boolean hidden;
    protected String displayName;
    /**
     * Starts false; startExpander and the synchronous path in expand do nothing once it is true.
     */
    protected boolean expanded;
    /**
     * Never cleared, so startExpander creates at most one thread per node.
     */
    protected Thread expanderThread;

    /*
     * Construct a TreeNode from the filesystem root directory's
     * descendants.
     */
    public FilesystemTreeNode(Filesystem filesystem)
        throws RemoteException
    {
        // The root directory is treated as a non-file, non-hidden node.
        this(filesystem, filesystem.getRootDirectory(), false, false);
    }

    /*
     * Construct a TreeNode from the filesystem root directory's
     * descendants.
     */
    public
    FilesystemTreeNode(Filesystem filesystem, boolean hidden)
        throws RemoteException
    {
        this(filesystem, filesystem.getRootDirectory(), false, hidden);
    }

    /**
     * Construct a TreeNode from a URI's descendants.
     */
    public FilesystemTreeNode(Filesystem filesystem, URI uri, boolean isfile)
    {
        this(filesystem, uri, isfile, false);
    }

    /**
     * Construct a TreeNode from a URI's descendants.
     */
    public FilesystemTreeNode(Filesystem filesystem, URI uri, boolean isfile, boolean hidden)
    {
        expanded = false;

        this.filesystem = filesystem;
        this.uri = uri;

        this.hidden = hidden;
        // When URI.skipChecks is set, isfile keeps its default false, so the node is handled as a
        // directory.
        if (!URI.skipChecks)
            this.isfile = isfile;

        // A root URI shows getDepURI; every other URI, or any URI when skipChecks is set, shows
        // getName.
        if (!URI.skipChecks && uri.isRoot())
            this.displayName = uri.getDepURI();
        else
            this.displayName = uri.getName();
    }

    public void setTreeModel(DefaultTreeModel treeModel)
    {
        this.treeModel = treeModel;
    }

    public DefaultTreeModel getTreeModel()
    {
        // Recurses upward, casting each parent to FilesystemTreeNode; returns null if no node up
        // to the top has a model.
        if (treeModel != null)
            return treeModel;
        else if (getParent() != null)
            return ((FilesystemTreeNode)getParent()).getTreeModel();
        else
            return null;
    }

    protected void startExpander()
    {
        if (!expanded)
            {
                if (expanderThread == null)
                    {
                        // A daemon thread does not keep the JVM alive, and minimum priority keeps
                        // the listing behind UI work.
                        expanderThread = new Thread(new TreeNodeExpander(this),
                                                    "Filesystem TreeNode Expander");
                        expanderThread.setPriority(Thread.MIN_PRIORITY);
                        expanderThread.setDaemon(true);
                        expanderThread.start();
                    }
            }
    }

    public void expand()
    {
        // If a background expander exists, this waits for it; any exception, including
        // interruption, is swallowed, so it may return before expansion finishes.
        if (!URI.skipChecks && expanderThread != null)
            {
                try
                    {
                        expanderThread.join();
                    }
                catch (Exception ex)
                    {
                        // ignored
                    }
            }
        else synchronized (this)
            {
                // The expander runs on the caller under this node's lock, the same lock the child
                // accessors use.
                if (!URI.skipChecks && !expanded)
                    {
                        TreeNodeExpander expander = new TreeNodeExpander(this);
                        expander.run();
                    }
            }
    }

    /**
     * Get this node's Filesystem.
     */
    public Filesystem getFilesystem()
    {
        return filesystem;
    }

    /**
     * Get this node's URI.
     */
    public URI getUri()
    {
        return uri;
    }

    /**
     * Is this node a File containing no child Filesystem nodes?
     */
    public boolean isFile()
    {
        return isfile;
    }

    /**
     * Get this node's name.
     */
    public String toString()
    {
        return displayName;
    }

    /**
     * Determine if this FilesystemTreeNode is equivalent to another object.
     */
    public boolean equals(Object obj)
    {
        // A String or URI argument is handed straight to uri.equals, so whether it matches depends
        // on URI's equals.
        if (obj instanceof FilesystemTreeNode)
            {
                return uri.equals(((FilesystemTreeNode)obj).uri);
            }
        else if (obj instanceof String)
            {
                return uri.equals(obj);
            }
        else if (obj instanceof URI)
            {
                return uri.equals(obj);
            }

        return false;
    }

    /**
     * Generate a hash code that is this FilesystemTreeNode's URI's hash code.
     */
    public int hashCode()
    {
        return uri.hashCode();
    }

    public synchronized TreeNode getChildAt(int index)
    {
        // startExpander returns at once, so the result reflects only the children added so far and
        // may be empty on the first call.
        if (!isfile)
            {
                startExpander();
            }

        return super.getChildAt(index);
    }

    public synchronized int getChildCount()
    {
        if (!isfile)
            {
                startExpander();
            }

        return super.getChildCount();
    }

    public synchronized int getIndex(TreeNode child)
    {
        if (!isfile)
            {
                startExpander();
            }

        return super.getIndex(child);
    }

    public synchronized boolean getAllowsChildren()
    {
        // File nodes refuse children whatever the superclass flag says.
        if (isfile)
            {
                return false;
            }

        return super.getAllowsChildren();
    }

    /**
     * Not synchronized, and never starts expansion, so asking whether a node is a leaf does not
     * trigger a listing.
     */
    public boolean isLeaf()
    {
        return isfile;
    }

    public synchronized Enumeration children()
    {
        if (!isfile)
            {
                startExpander();
            }

        return super.children();
    }

}
