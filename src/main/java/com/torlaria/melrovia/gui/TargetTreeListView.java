package com.torlaria.melrovia.gui;

import com.melrovia.MacHFSEntityFactory;
import com.melrovia.MountableEntityFactory;
import com.melrovia.SelectEntityFactory;
import com.torlaria.fs.HFSDInfo;
import com.torlaria.splash.TreeListView;

/**
 * The view of one target volume (Shared, StdUnix, Joliet or MacHFS) of the files pane: its
 * entities as a tree and a table. The context menu reaches the factories of the selected volume
 * through it.
 */
public class TargetTreeListView extends TreeListView
{
    private final FilesPane owner;

    /** The HFS desktop information of this volume */
    private HFSDInfo hfsInfo;

    public TargetTreeListView(EntityTreeModel model, FilesPane owner)
    {
        super(model, DETAIL_VIEW);
        this.owner = owner;
    }

    /**
     * Reloads the tree from its root.
     */
    public void refreshTree()
    {
        ((EntityTreeModel) getModel()).refresh();
    }

    /**
     * Reloads the folder at the given path, whose contents have changed.
     */
    public void setSessionName(String path)
    {
        ((EntityTreeModel) getModel()).expandPath(path);
    }

    public HFSDInfo getHfsInfo()
    {
        return hfsInfo;
    }

    public void setHfsInfo(HFSDInfo info)
    {
        hfsInfo = info;
    }

    public MountableEntityFactory getEntityFactory()
    {
        return owner.targetList.getSelectedItem().getMountableFactory();
    }

    public SelectEntityFactory getFilter()
    {
        return owner.targetList.getSelectedItem().getSelectFactory();
    }

    public MacHFSEntityFactory getDecoderSettings()
    {
        return owner.targetList.getSelectedItem().getMacHFSFactory();
    }
}
