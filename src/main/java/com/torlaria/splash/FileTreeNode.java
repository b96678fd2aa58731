/*
 * Presents one entry of a Filesystem, addressed by URI, as a Swing TreeNode for a
 * FileSystemTreeModel. The constructor asks the filesystem once whether the entry is a directory,
 * and that flag alone decides leaf status. Detail attributes are fetched on first request and
 * cached in fields, with fallback values when a lookup fails. Children are never cached: every
 * child query lists the directory again and builds fresh nodes. Failures while listing children go
 * to the model's handleError.
 */
package com.torlaria.splash;

import com.torlaria.fs.FSFile;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.HFSFilesystem;
import com.torlaria.fs.PosixFilesystem;
import com.torlaria.fs.URI;
import com.torlaria.util.CollatedArray;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class FileTreeNode implements TreeNode {

    public FileTreeNode(FileSystemTreeModel p, FileTreeNode parent, URI uri) {
        this.filesystemPanel = p;
        this.filesystemPanel = p;
        this.directory = false;
        this.parent = parent;
        this.uri = uri;
        if (uri.isRoot()) { name = "/"; } else { name = uri.getName(); }
        // Only a RemoteException is caught; it leaves directory false, so the entry is shown as a
        // leaf.
        try { directory = p.filesystem.isDirectory(uri); }
        catch (RemoteException e) { }
    }

    //
    // Simple field accessors...
    //
    public URI getUri() {
        return uri;
    }

    public Filesystem getFilesystem() {
        return filesystemPanel.filesystem;
    }
    
    public FSFile getFSFile() {
        return new FSFile(filesystemPanel.filesystem, uri);
    }

    /**
     * Reads the mode bits once and has the model format them; if getMode throws RemoteException, a
     * mode of 0 is formatted and cached.
     */
    public String getPermissions() {
        if (permissions == null) {
            int flags = 0;
            try {
                PosixFilesystem pfs = (PosixFilesystem) filesystemPanel.filesystem;
                flags = pfs.getMode(uri);
            } catch (RemoteException e) {};
            permissions = FileSystemTreeModel.formatPermissions(flags);
        }
        return permissions;
    }

    /**
     * A uid of -1, including the -1 kept when getUid throws RemoteException, is replaced by
     * FileSystemTreeModel.zeroInteger().
     */
    public Integer getOwnerId() {
        if (ownerId == null) {
            int ownerId = -1;
            try {
                PosixFilesystem pfs = (PosixFilesystem) filesystemPanel.filesystem;
                ownerId = pfs.getUid(uri);
            } catch (RemoteException e) {};
            if (ownerId == -1) { this.ownerId = FileSystemTreeModel.zeroInteger(); }
            else {
                this.ownerId = new Integer(ownerId);
            }
        }
        return this.ownerId;
    }

    public Integer getGroupId() {
        if (groupId == null) {
            int groupId = -1;
            try {
                PosixFilesystem pfs = (PosixFilesystem) filesystemPanel.filesystem;
                groupId = pfs.getGid(uri);
            } catch (RemoteException e) {};
            if (groupId == -1) { this.groupId = FileSystemTreeModel.zeroInteger(); }
            else {
                this.groupId = new Integer(groupId);
            }
        }
        return this.groupId;
    }

    /**
     * Directories get an empty type without asking the filesystem. An IOException, which includes
     * RemoteException, caches "????" instead, so the lookup is not retried.
     */
    public String getFileType() {
        if (fileType == null) {
            if (directory) {
                this.fileType = ""; // TODO: LOCALIZE
                return fileType;
            }
            try {
                HFSFilesystem hfs = (HFSFilesystem) filesystemPanel.filesystem;
                fileType = hfs.getType(uri);
            } catch (IOException e) {
                // TODO: LOCALIZE
                this.fileType="????";
                }
        }
        return fileType;
    }

    public String getCreator() {
        if (creator == null) {
            if (directory) {
                this.creator = ""; // TODO: LOCALIZE
                return creator;
            }
            try {
                HFSFilesystem hfs = (HFSFilesystem) filesystemPanel.filesystem;
                creator = hfs.getCreator(uri);
            } catch (IOException e) {
                // TODO: LOCALIZE
                this.creator="????";
                }
        }
        return creator;
    }

    /**
     * Directories always cache unknownSize(), even when the HFS pad was fetched. For a file, a
     * length of 1000 and a pad of 200 give 1200. An IOException while reading the pad leaves it at
     * 0, and a RemoteException from length caches unknownSize().
     */
    public Long getSize() {
        if (size == null) {
            long pad = 0;
            // The HFS-specific amount is added only when columnSetIndex equals columnSetCount().
            if (filesystemPanel.columnSetIndex == FileSystemTreeModel.columnSetCount()) {
                // Add the HFS-specific size
                try {
                    HFSFilesystem hfs = (HFSFilesystem) filesystemPanel.filesystem;
                    pad = hfs.getSize(uri);
                } catch (IOException e) {};
            }
            try {
                if (directory) {
                    this.size = FileSystemTreeModel.unknownSize();
                    return size;
                } else {
                    this.size = new Long(filesystemPanel.filesystem.length(uri) + pad);
                }
            } catch (RemoteException e) {
                this.size = FileSystemTreeModel.unknownSize();
            }
        }
        return this.size;
    }
    
    /**
     * On RemoteException, the time of that first request is cached and returned from then on.
     */
    public Date getModified() {
        if (modified == null) {
            try {
                this.modified = new Date(filesystemPanel.filesystem.lastModified2(uri));
            } catch (RemoteException e) {
                this.modified = new Date();
            }
        }
        return modified;
    }

    public String toString() {
        return name;
    }

    //  Loads the children each time they are asked for.
    private synchronized Vector loadChildren() {
        // Because the method is synchronized, concurrent calls on one node run one at a time. Each
        // call returns a new Vector of new nodes.
        Vector children = new Vector();
        try {
            String [] dirs = null;
            String [] files = null;
            try {
            dirs  = filesystemPanel.filesystem.listDirectories(uri);

            // File entries are listed only when showHidden is false; otherwise only directories
            // become children.
            if (!filesystemPanel.showHidden) {
                files = filesystemPanel.filesystem.listFilesOnly(uri);
            }
            } catch(RemoteException e) { }

            // Sort the directory names
            CollatedArray cArray = new CollatedArray(null);

            if (dirs != null) {
                cArray.setItems(dirs);
                // Only the directory names go through the shared cache's sort, over indices 0 to
                // length-1; file names are added as the filesystem returns them.
                FileSystemTreeModel.sharedCache().sort(cArray, 0, dirs.length - 1);
                for (int i = 0; i < dirs.length; i++) {
                    FileTreeNode node = new FileTreeNode(
                        filesystemPanel, this, uri.resolve(dirs[i])
                        );
                    children.addElement(node);
                    node.isLeaf();
                }
            }

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    FileTreeNode node = new FileTreeNode(
                        filesystemPanel, this, uri.resolve(files[i])
                        );
                    children.addElement(node);
                    node.isLeaf();
                }
            }
        } catch (Throwable e) {
            // Any Throwable is reported to the model, and the children gathered so far are still
            // returned.
            filesystemPanel.handleError(e);
        }
        return children;
    }

    // Accessing elements from loadChildren() vector.
    public TreeNode getChildAt(int childIndex) {
        try {
            // The whole listing is rebuilt on every call. An index out of range is caught and
            // reported, and null is returned.
            return (TreeNode)loadChildren().elementAt(childIndex);
        } catch (Throwable e) {
            filesystemPanel.handleError(e);
            return null;
        }
    }

    public int getChildCount() {
        try {
            return loadChildren().size();
        } catch (Throwable e) {
            filesystemPanel.handleError(e);
            return 0;
        }
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        try {
            return loadChildren().indexOf(node);
        } catch (Throwable e) {
            filesystemPanel.handleError(e);
            return -1;
        }
    }

    public boolean getAllowsChildren() {
        try {
            return directory;
        } catch (Throwable e) {
            filesystemPanel.handleError(e);
            return true;
        }
    }

    /**
     * Depends only on the constructor's directory flag, so an empty directory is still not a leaf.
     */
    public boolean isLeaf() {
        try {
            return !directory;
        } catch (Throwable e) {
            filesystemPanel.handleError(e);
            return true;
        }
    }

    public Enumeration children() {
        try {
            return loadChildren().elements();
        } catch (Throwable e) {
            filesystemPanel.handleError(e);
            return null;
        }
    }

    /**
     * Supplies the filesystem, the showHidden and columnSetIndex settings, the shared sort cache
     * and the error handler.
     */
    private FileSystemTreeModel filesystemPanel;
    FileTreeNode parent;
    URI uri;
    String name;
    /**
     * Null until their getters first fill them, and never refreshed after that.
     */
    Long size;
    Date modified;
    boolean directory;

    // Computed lazily
    String permissions; // Posix Files only
    String fileType; // HFS Files only
    String creator; // HFS Files only
    Integer ownerId;
    Integer groupId; // Posix only
}
