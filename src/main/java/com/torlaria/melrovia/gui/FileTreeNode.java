/*
 * Adapts file-system entries to Swing's TreeNode interface for display. The first time any child
 * accessor runs, a node lists its entries through the model's factory, wraps each one as a child
 * node and caches the vector until clearChildren drops it. Each method that loads children catches
 * any Throwable, hands it to an ErrorReporter and returns a fallback of null, 0 or -1. Size and
 * modification time are also computed once, on first request, and kept.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.BaseEntry;
import com.melrovia.FileInfoEntity;
import com.melrovia.FsEntry;
import com.melrovia.NameResolver;
import com.melrovia.StreamEntity;
import com.torlaria.fs.URI;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class FileTreeNode implements TreeNode 
{
	private final EntityTreeModel fileSystem;
	FileTreeNode parent;
	String name, label;
	FsEntry entry;
	Long size;
	Date modified;
	/**
	 * null means not yet loaded; an empty vector means loaded with no entries.
	 */
	Vector children;  // Vector of FileTreeNode
	
	public FileTreeNode(EntityTreeModel fileSys, FileTreeNode par, FsEntry nodeEntry, String displayName)
		{
		this.fileSystem=fileSys;
		this.children=null;
		try {
			this.name=displayName;
			this.entry=nodeEntry;
			parent=par;
			if (nodeEntry!=null)
			{
				// If displayName is null, the equals check below throws and is reported, but this
				// label is already set.
				label=nodeEntry.getPath();
			}
			else {
				label=displayName;
			}
			
			if (displayName.equals("\ue001"))
			{
				label="/";
			}
		} catch (Throwable t) {new ErrorReporter().reportError(null, t);}
		}
		
	public Enumeration children()
		{
		try {
			return loadChildren().elements();
		} catch (Throwable t) {new ErrorReporter().reportError(null, t);}
		return null;
		}

	/** Clears all children of this node so that the tree must be traversed to re-fill the children from the back end. */
	public synchronized void clearChildren()
	    {
	    this.children = null;
	    }
	
	private synchronized Vector loadChildren()
		{
		try {
			// children is assigned before listing, so a failure leaves an empty or partial vector
			// that is not retried until clearChildren.
			if (children==null)
				{
				children=new Vector();
				FsEntry[]		entries;
				
				entries=fileSystem.factory.listEntries(entry.getUri(), fileSystem.platform);
				if (entries != null) {
					// Check resolved entry names
					NameResolver nextTarget = fileSystem.currentTarget;
					if (nextTarget != null) nextTarget.resolve(entries);
					
					FileTreeNode nde;
					for (int count=0;count<entries.length;count++)
					{
						// BaseEntry becomes a directory node; any other entry becomes a
						// ConfigNode, which is a leaf because DirectoryTreeNode is final.
						if (entries[count] instanceof BaseEntry)
						{
							nde=new DirectoryTreeNode(fileSystem, this, entries[count], entries[count].getPath());
						}
						else
						{
							nde=new ConfigNode(fileSystem, this, entries[count], entries[count].getPath());
						}
						children.addElement(nde);
						nde.isLeaf();
						
					}
				}
				}
			
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);}
		return children;
		}

	public boolean getAllowsChildren()
		{
		return this instanceof DirectoryTreeNode;
		}

	public TreeNode getChildAt(int childIndex)
		{
		try {
			// An out-of-range index throws inside elementAt, which is reported and returns null.
			return (TreeNode)loadChildren().elementAt(childIndex);
		} catch (Throwable t) {new ErrorReporter().reportError(null, t);}
		return null;
		}	

	public int getChildCount()
		{
		try {
			return loadChildren().size();
		} catch (Throwable t) {new ErrorReporter().reportError(null, t);}
		return 0;
		}
	
	public int getIndex(TreeNode node)
		{
		try {
			// equals is not overridden here, so only the same node object matches.
			return loadChildren().indexOf(node);
		} catch (Throwable t) {new ErrorReporter().reportError(null, t);}
		return -1;
		}

	public Date getModified()
		{
		if (modified==null)
			{
			modified=new Date(entry.getTimestamp());
			}
		return modified;
		}

        /** If the entry for this node is a file, then this method returns the size of the file.
          * If it is a directory, it returns the size supplied by the tree model for directories.
          */
	public Long getSize()
		{
		if (size==null)
			{
			if (entry instanceof BaseEntry)
				{
				size=EntityTreeModel.getNoSize();
				}
			else
				{
                        // Any entry that is not a BaseEntry is cast to StreamEntity. A
                        // FileInfoEntity also adds its kind's length, e.g. 1000 data bytes plus a
                        // 24-byte kind gives 1024.
                        long sz=((StreamEntity)entry).getDataLength();
                        if (entry instanceof FileInfoEntity)
                            {
                            sz+=((FileInfoEntity)entry).getKind().getLength();
                            }
                        size=new Long(sz);
				}
			}
		return size;
		}	

	public TreeNode getParent()
		{
		return parent; 
		}

	/** The name including the full path. */
	public String getName()
	{
		// Uses the path of the original URI, not the name passed to the constructor.
		return getUri().getPath();
	}

	/** The URI of the node's entry. */
	public URI getUri() 
		{
        return entry.getOriginalUri();
		}

	public boolean isLeaf()
		{
		return !(this instanceof DirectoryTreeNode);
		}
		
	public String toString()
		{
        // JTree renders nodes through toString, so this label is the displayed text.
        return label;
		}

}
