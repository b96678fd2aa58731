/*
 * Configuration tree node that passes its model, parent, entry and key to FileTreeNode and keeps
 * its own reference to the model.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.FsEntry;

public final class ConfigNode  
    extends FileTreeNode
{
    private final EntityTreeModel context;
    
    public ConfigNode(EntityTreeModel pContext, FileTreeNode pParent, 
            FsEntry pEntity, String pConfigKey)
    {
        super(pContext, pParent, pEntity, pConfigKey);
        context = pContext;
    }
}
