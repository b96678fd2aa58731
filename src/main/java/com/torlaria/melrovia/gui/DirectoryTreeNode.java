/*
 * FileTreeNode treats nodes of this exact type as directories: they allow children and are never
 * leaves.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.FsEntry;

public final class DirectoryTreeNode extends FileTreeNode 
{
	private final EntityTreeModel fileSystem;
	
	public DirectoryTreeNode(EntityTreeModel fileSys, FileTreeNode prnt, FsEntry ent, String label)
		{
		super(fileSys, prnt, ent, label);
		this.fileSystem=fileSys;
		}
}
