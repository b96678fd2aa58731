package com.torlaria.melrovia.gui;

import com.melrovia.FilesystemEntityFactory;
import com.melrovia.MacHFSEntityFactory;
import com.melrovia.MountableEntityFactory;
import com.melrovia.SelectEntityFactory;
import com.torlaria.dnd.DropEvent;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.HFSDInfo;
import com.torlaria.fs.URI;
import com.torlaria.splash.TreeListView;

import java.awt.Point;
import java.rmi.RemoteException;

import javax.swing.tree.TreePath;

/**
 * The view of one target volume (Shared, StdUnix, Joliet or MacHFS) of the files pane: its
 * entities as a tree and a table. The context menu reaches the factories of the selected volume
 * through it. Files and folders dragged from a source view and dropped on it are mounted into the
 * volume's MountableEntityFactory at the folder dropped on.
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
        // Reads the target list's current selection, so the factory follows that selection rather
        // than this view.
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

    /**
     * Drops are taken on every row of the list and of the table, and on every folder of the tree.
     */
    public boolean acceptsDropAt(Point pt, int row)
    {
        return true;
    }

    public boolean acceptsDropOnRow(Point pt, int row)
    {
        return true;
    }

    public boolean acceptsDropOnPath(Point pt, TreePath p)
    {
        if(p == null)
        {
            return false;
        }
        // Selecting the path under the pointer makes it the folder that mountDropped falls back on
        // when the node dropped on is not a folder.
        getTree().setSelectionPath(p);
        return true;
    }

    /** A drop on the list */
    public void dragEntered(DropEvent e, int row)
    {
        // A negative row means the drop landed beside the rows; null sends it to the selected
        // folder.
        mountDropped(e, row < 0 ? null : getListView().getModel().getElementAt(row));
    }

    /** A drop on the table */
    public void dragExited(DropEvent e, int row)
    {
        mountDropped(e, row < 0 ? null : getTable().getValueAt(row, 0));
    }

    /** A drop on the tree */
    public void dragOver(DropEvent e, TreePath path)
    {
        mountDropped(e, path == null ? null : path.getLastPathComponent());
    }

    /**
     * Mounts the dropped source nodes at the folder node; a drop on a file or beside the rows goes
     * to the folder selected in the tree.
     */
    private void mountDropped(DropEvent e, Object node)
    {
        // Any failure, including a RemoteException from the factory, is reported here and not
        // thrown back into the drop handling.
        try
        {
            // Data other than an array of nodes is ignored without an error.
            if(!(e.getData() instanceof Object[]))
            {
                return;
            }
            if(!(node instanceof DirectoryTreeNode))
            {
                TreePath selected = getTree().getSelectionPath();
                // With nothing selected in the tree, the root takes the drop.
                node = selected != null ? selected.getLastPathComponent() : getModel().getRoot();
            }
            // A node that is no FileTreeNode throws ClassCastException here, which is reported
            // below.
            URI folder = ((FileTreeNode) node).getUri();
            mountFiles(getEntityFactory(), folder, (Object[]) e.getData());
            // Reached only when every mount succeeded; a failed mount leaves the target name and
            // state as they were.
            owner.setTargetName(folder.getPath());
            owner.stateManager.restart();
        }
        catch(Throwable t)
        {
            (new ErrorReporter()).reportError(this, t);
        }
    }

    /**
     * Mounts each source node into the factory: a folder as a folder of its own name in the given
     * folder, a file into the given folder itself.
     */
    static void mountFiles(MountableEntityFactory factory, URI folder, Object[] nodes) throws RemoteException
    {
        for(int i = 0; i < nodes.length; i++)
        {
            // Nodes of any other type are skipped.
            if(!(nodes[i] instanceof com.torlaria.splash.FileTreeNode))
            {
                continue;
            }
            Filesystem fs = ((com.torlaria.splash.FileTreeNode) nodes[i]).getFilesystem();
            URI path = ((com.torlaria.splash.FileTreeNode) nodes[i]).getUri();
            if(fs.isDirectory(path))
            {
                factory.mount(folder.resolve(path.getName()), new FilesystemEntityFactory(fs, path));
            }
            else
            {
                // Each file gets its own one-element factory, so several files give several mounts
                // at the same folder.
                factory.mount(folder, new FilesystemEntityFactory(fs, new URI[] { path }));
            }
        }
    }
}
