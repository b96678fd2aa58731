/*
 * Presents a Filesystem as a lazily filled tree whose nodes also carry table columns. The
 * constructor wraps the file system's root directory in a FileTreeNode and picks one of three
 * column sets from the file system's type. That set then drives getColumnCount, getColumnName,
 * getColumnClass and valueOf together. reload and refreshNode clear the file system's own caches
 * before handing off to the superclass. findNode resolves a path string by walking children from
 * the root. Errors caught in these methods go to handleError, which is empty here.
 * formatPermissions turns POSIX mode bits into a ten-character string like that shown by ls.
 */
package com.torlaria.splash;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.HFSFilesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.PosixFilesystem;
import com.torlaria.fs.PosixModeConstants;
import com.torlaria.util.RandomizedQuickSort;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

/**
 * Implements the <CODE>TreeModel</CODE> interface for a <CODE>
 * Filesystem</CODE>. Provides lazy population of the model data.
 *
 *
 * @see javax.swing.tree.TreeModel
 * @see com.torlaria.fs.Filesystem
 */
public class FileSystemTreeModel extends AsyncTreeModel implements PosixModeConstants
{
    /**
     * One RandomizedQuickSort instance shared by the whole class and returned by sharedCache().
     */
    private final static RandomizedQuickSort sharedCache =
        new RandomizedQuickSort();


    /**
     * Indices into the rows of columnNames and columnClasses. The constructor picks one, based on
     * the kind of file system.
     */
    private final static int BASIC_COLUMNS = 0;
    private final static int DETAIL_COLUMNS = 1;
    private final static int TYPE_COLUMNS = 2;

    /**
     * Each type and permission character used by formatPermissions is the first character of a
     * localized message, read once when the class is initialized.
     */
    private static final char REGULAR_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.regular").charAt(0);
    private static final char BLOCK_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.block").charAt(0);
    private static final char CHAR_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.char").charAt(0);
    private static final char PIPE_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.pipe").charAt(0);
    private static final char SOCKET_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.socket").charAt(0);
    private static final char LINK_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.link").charAt(0);
    private static final char DIR_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.dir").charAt(0);

    private static final char READ_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.read").charAt(0);
    private static final char WRITE_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.write").charAt(0);
    private static final char EXECUTE_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.execute").charAt(0);
    /**
     * DENIED_BIT fills every position whose permission bit is clear.
     */
    private static final char DENIED_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.denied").charAt(0);
    private static final char SETUID_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.setuid").charAt(0);
    private static final char SETGID_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.setgid").charAt(0);

    private static final char STICKY_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.sticky").charAt(0);

    /**
     * LOCK_BIT marks setgid without group execute.
     */
    private static final char LOCK_BIT =
        GuiMessages.getMessages().getString(
            "FileList.column.Permission.bit.lock").charAt(0);
    /**
     * A single Integer zero, handed out by zeroInteger() so callers share one instance.
     */
    private final static Integer zeroInteger = new Integer(0);

    /**
     * <CODE>Filesystem</CODE> this model wraps.
     */
    Filesystem filesystem;
    /**
     * Holds BASIC_COLUMNS, DETAIL_COLUMNS or TYPE_COLUMNS. It is fixed by the constructor and
     * selects both the row of columnNames and columnClasses and the branch taken in valueOf.
     */
    int        columnSetIndex;
    /**
     * Set from the constructor argument. The one- and no-argument constructors leave it false.
     */
    boolean showHidden = false;

    /**
     * Constructs a <CODE>FileSystemTreeModel</CODE> for the default
     * filesystem.
     *
     * @throws RemoteException if there is a remote filesystem error.
     */
    public FileSystemTreeModel() throws RemoteException
    {
        // Uses the local file system's single instance, with hidden files off.
        this(LocalFilesystem.getInstance());
    }

    /**
     * Constructs a <CODE>FileSystemTreeModel</CODE> for the given
     * filesystem.
     *
     * @param fs <CODE>Filesystem</CODE> to display.
     *
     * @throws RemoteException if there is a remote filesystem error.
     */
    public FileSystemTreeModel(Filesystem fs) throws RemoteException
    {
        // Hidden files are off unless the two-argument constructor is used.
        this(fs, false);
    }

    /**
     * Constructs a <CODE>FileSystemTreeModel</CODE> for the given
     * filesystem.
     *
     * @param fs <CODE>Filesystem</CODE> to display.
     *
     * @throws RemoteException if there is a remote filesystem error.
     */
    public FileSystemTreeModel(Filesystem fs, boolean showHidden) throws RemoteException
    {
        // The root starts as null and is set below, once the file system's root directory has been
        // wrapped in a node.
        super(null);
        this.filesystem = fs;
        this.showHidden = showHidden;

        // PosixFilesystem is tested first, so a file system that is both POSIX and HFS gets the
        // detail columns.
        if (fs instanceof PosixFilesystem)
        {
            this.columnSetIndex = DETAIL_COLUMNS;


        }
        else
        {
            // An HFS file system gets the type and creator columns. Any other file system gets
            // only name, size and modified.
            this.columnSetIndex = (fs instanceof HFSFilesystem)
                                  ? TYPE_COLUMNS
                                  : BASIC_COLUMNS;
        }
        // A failure while building the root node goes to handleError instead of escaping the
        // constructor, so the model is then left without a root.
        try
        {
            setRoot(new FileTreeNode(this, null, fs.getRootDirectory()));
        }
        catch (Throwable t)
        {
            handleError(t);
        }
    }

    /**
     * Returns the underlying <CODE>Filesystem</CODE> for the model.
     *
     * @return <CODE>Filesystem</CODE> instance.
     */
    public Filesystem getFilesystem()
    {
        return this.filesystem;
    }

    /**
     * Every Throwable caught by this class is passed here. The method is empty, so such errors
     * only show up as a null return unless a subclass overrides it.
     */
    protected void handleError(Throwable ex)
    {
    }

    public void reload()
    {
        try
        {
            // A failed refresh is ignored so that super.reload() still runs.
            filesystem.refresh();
        }
        catch (RemoteException e)
        {
        }

        super.reload();
    }

    public void refreshNode(TreeNode node)
    {
        try
        {
            // The node must be a FileTreeNode. Its URI's cached data in the file system is dropped
            // before the superclass refresh runs.
            filesystem.invalidateCache(((FileTreeNode) node).getUri());
        }
        catch (RemoteException e)
        {
        }

        super.refreshNode(node);
    }

    public void clearCache()
    {
        super.clearCache();
    }

    public void invalidateSubtree(TreeNode node)
    {
        super.invalidateSubtree(node);
    }

    /**
     * Gives 3 columns for the basic set, 6 for the detail set and 5 for the type set, matching the
     * cases in valueOf.
     */
    public int getColumnCount()
    {
        return FileSystemTreeModel.columnNames[columnSetIndex].length;
    }

    /**
     * Column 0 is always the node itself, 1 its size and 2 its modification time. The detail set
     * adds permissions, owner id and group id, and the type set adds file type and creator. A
     * column beyond the set, or any error, gives null.
     */
    public Object valueOf(TreeNode node, int column)
    {
        try
        {
            FileTreeNode treeNode = (FileTreeNode) node;

            // For example, with DETAIL_COLUMNS, column 4 falls through to case 4 and returns
            // treeNode.getOwnerId().
            switch (columnSetIndex)
            {
            case BASIC_COLUMNS:
                switch (column)
                {
                    case 0:
                        return treeNode;

                    case 1:
                        return treeNode.getSize();

                    case 2:
                        return treeNode.getModified();
                }

                return null;

            case DETAIL_COLUMNS:
                switch (column)
                {
                    case 0:
                        return treeNode;

                    case 1:
                        return treeNode.getSize();

                    case 2:
                        return treeNode.getModified();

                    case 3:
                        return treeNode.getPermissions();

                    case 4:
                        return treeNode.getOwnerId();

                    case 5:
                        return treeNode.getGroupId();
                }

                return null;

            case TYPE_COLUMNS:

                switch (column)
                {
                    case 0:
                        return treeNode;

                    case 1:
                        return treeNode.getSize();

                    case 2:
                        return treeNode.getModified();

                    case 3:
                        return treeNode.getFileType();

                    case 4:
                        return treeNode.getCreator();
                }

                return null;
            }
        }
        catch (Throwable t)
        {
            handleError(t);
        }

        return null;
    }

    /**
     * Unlike valueOf, a column outside the current set here throws ArrayIndexOutOfBoundsException.
     */
    public String getColumnName(int column)
    {
        return FileSystemTreeModel.columnNames[columnSetIndex][column];
    }

    /**
     * Indexed the same way as getColumnName, with the same bounds.
     */
    public Class getColumnClass(int column)
    {
        return FileSystemTreeModel.columnClasses[columnSetIndex][column];
    }

    /**
     * Formats POSIX mode bits for a file.
     *
     * @param mode File mode bits.
     *
     * @return User-readable mode string.
     */
    public static String formatPermissions(int mode)
    {
        // Slot 0 holds the file type, and slots 1 to 9 hold the owner, group and other triplets of
        // read, write and execute.
        char[] buf = new char[10];

        // file type bits
        switch (mode & 0xf000)
        {
        // mode & 0xf000 keeps the POSIX file-type field. Regular files (0x8000) and any value not
        // listed fall to this default.
        default :
            buf[0] = FileSystemTreeModel.REGULAR_BIT;
            break;

        // 0x1000 is a FIFO, shown with PIPE_BIT.
        case 0x1000 :
            buf[0] = FileSystemTreeModel.PIPE_BIT;
            break;

        case 0x4000 :
            buf[0] = FileSystemTreeModel.DIR_BIT;
            break;

        case 0x6000 :
            buf[0] = FileSystemTreeModel.BLOCK_BIT;
            break;

        case 0x2000 :
            buf[0] = FileSystemTreeModel.CHAR_BIT;
            break;

        case 0xa000 :
            buf[0] = FileSystemTreeModel.LINK_BIT;
            break;

        case 0xc000 :
            buf[0] = FileSystemTreeModel.SOCKET_BIT;
            break;
        }

        // Owner read is 0x100 (octal 0400) and owner write is 0x80 (octal 0200).
        buf[1] = ((mode & 0x100) != 0)
                        ? FileSystemTreeModel.READ_BIT
                        : FileSystemTreeModel.DENIED_BIT;
        buf[2] = ((mode & 0x80) != 0) ? FileSystemTreeModel.WRITE_BIT
                                   : FileSystemTreeModel.DENIED_BIT;

        // owner execute, combined with setuid
        if ((mode & 0x40) != 0)
        {
            // Owner execute is 0x40 and setuid is 0x800. With both set, the slot shows SETUID_BIT;
            // with setuid but no execute, it shows SETUID_BIT in upper case.
            buf[3] = ((mode & 0x800) != 0) ? FileSystemTreeModel.SETUID_BIT
                                             : FileSystemTreeModel.EXECUTE_BIT;
        }
        else
        {
            buf[3] = ((mode & 0x800) != 0)
                    ? Character.toUpperCase(
                            FileSystemTreeModel.SETUID_BIT)
                    : FileSystemTreeModel.DENIED_BIT;
        }

        // Group read is 0x20 and group write is 0x10.
        buf[4] = ((mode & 0x20) != 0) ? FileSystemTreeModel.READ_BIT
                                  : FileSystemTreeModel.DENIED_BIT;
        buf[5] = ((mode & 0x10) != 0) ? FileSystemTreeModel.WRITE_BIT
                                   : FileSystemTreeModel.DENIED_BIT;

        // group execute, combined with setgid
        if ((mode & 0x8) != 0)
        {
            // Group execute is 0x8 and setgid is 0x400. With both set, the slot shows SETGID_BIT.
            buf[6] = ((mode & 0x400) != 0) ? FileSystemTreeModel.SETGID_BIT
                                             : FileSystemTreeModel.EXECUTE_BIT;
        }
        else
        {
            // Setgid without group execute shows LOCK_BIT, not an upper-case SETGID_BIT.
            buf[6] = ((mode & 0x400) != 0)
                    ? FileSystemTreeModel.LOCK_BIT
                    : FileSystemTreeModel.DENIED_BIT;
        }

        // Other read is 0x4 and other write is 0x2.
        buf[7] = ((mode & 0x4) != 0) ? FileSystemTreeModel.READ_BIT : FileSystemTreeModel.DENIED_BIT;
        buf[8] = ((mode & 0x2) != 0) ? FileSystemTreeModel.WRITE_BIT
                                   : FileSystemTreeModel.DENIED_BIT;
        // other execute, combined with sticky
        if ((mode & 0x1) != 0)
        {
            // Other execute is 0x1 and sticky is 0x200. Sticky without execute shows STICKY_BIT in
            // upper case.
            buf[9] = ((mode & 0x200) != 0) ? FileSystemTreeModel.STICKY_BIT
                                             : FileSystemTreeModel.EXECUTE_BIT;
        }
        else
        {
            buf[9] = ((mode & 0x200) != 0)
                    ? Character.toUpperCase(
                            FileSystemTreeModel.STICKY_BIT)
                    : FileSystemTreeModel.DENIED_BIT;
        }

        // Example: mode 0x41ED (a directory with octal 0755) gives DIR_BIT, then READ, WRITE,
        // EXECUTE, then READ, DENIED, EXECUTE twice.
        return new String(buf);
    }

    /**
     * Returns the nodes from the root down to the node found by findNode, or null when the path
     * does not resolve.
     */
    public Object[] findPathElements(String path)
    {
        Object[] rc = null;
        FileTreeNode node = findNode(path);

        if (node != null)
        {
            rc = getPathToRoot(node);
        }

        return rc;
    }

    public FileTreeNode findNode(String path)
    {
        FileTreeNode rc = null;
        try
        {
            // The file system parses the string, so its own path syntax decides how the path
            // splits into names.
            StringTokenizer toks = filesystem.parsePath(path).tokenize();

            // The walk starts at the root, so a path with no tokens resolves to the root itself.
            rc = (FileTreeNode) getRoot();

            // current moves one level down for each token, but only when a child with that exact
            // name is found.
            for (FileTreeNode current = rc; toks.hasMoreElements(); )
            {
                String name = toks.nextToken();

                // Cleared first so that a token with no matching child leaves rc null and stops
                // the walk.
                rc = null;

                for (Enumeration children = current.children(); children.hasMoreElements(); )
                {
                    FileTreeNode node = (FileTreeNode) children.nextElement();

                    // Names are compared with equals, so case matters. Children are checked in
                    // enumeration order, and the first match wins.
                    if (node.uri.getName().equals(name))
                    {
                        rc = node;
                        current = rc;

                        break;
                    }
                }

                if (rc == null)
                {
                    break;
                }
            }

            // Tokens still left mean the walk stopped before the full path was matched.
            if (toks.hasMoreElements())
            {
                rc = null;
            }
        }
        catch (Throwable t)
        {
            // Any error, including a path the file system cannot parse, reports to handleError and
            // yields null.
            handleError(t);
            rc = null;
        }

        return rc;
    }

    /*---------------------------------------------------------------
     * Class Members
     *-------------------------------------------------------------*/
    static Integer zeroInteger()
    {
        // Returns the same shared instance on every call.
        return zeroInteger;
    }

    /**
     * A shared Long of -1, returned by unknownSize().
     */
    private static final Long unknownSize   = new Long(-1);
    /**
     * One row of localized headers per column set, in the order BASIC, DETAIL, TYPE, matching the
     * index constants and the cases in valueOf.
     */
    private static final String[][] columnNames       =
    {
        {
            GuiMessages.getMessages().getString("FileList.column.Name.name"),
            GuiMessages.getMessages().getString("FileList.column.Size.name"),
            GuiMessages.getMessages().getString(
                "FileList.column.Modified.name")
        },

        {
            GuiMessages.getMessages().getString("FileList.column.Name.name"),
            GuiMessages.getMessages().getString("FileList.column.Size.name"),
            GuiMessages.getMessages().getString(
                "FileList.column.Modified.name"),
            GuiMessages.getMessages().getString(
                "FileList.column.Permission.name"),
            GuiMessages.getMessages().getString("FileList.column.User.name"),
            GuiMessages.getMessages().getString("FileList.column.Group.name")
        },

        {
            GuiMessages.getMessages().getString("FileList.column.Name.name"),
            GuiMessages.getMessages().getString("FileList.column.Size.name"),
            GuiMessages.getMessages().getString(
                "FileList.column.Modified.name"),
            GuiMessages.getMessages().getString("FileList.column.Type.name"),
            GuiMessages.getMessages().getString(
                "FileList.column.Creator.name")
        }
    };

    /**
     * Size is Long, modified is Date, permissions are String, user and group are Integer, and type
     * and creator are String. longClass and the other class fields below are still null when this
     * initializer runs, so each ternary assigns on first use and later rows reuse that value.
     */
    private static final Class[][] columnClasses =
    {
        {
            AsyncTreeModel.class,
            (FileSystemTreeModel.longClass != null) ? FileSystemTreeModel.longClass : (FileSystemTreeModel.longClass = Long.class),
            (FileSystemTreeModel.dateClass != null) ? FileSystemTreeModel.dateClass : (FileSystemTreeModel.dateClass = java.util.Date.class)
        },

        {
            AsyncTreeModel.class,
            (FileSystemTreeModel.longClass != null) ? FileSystemTreeModel.longClass : (FileSystemTreeModel.longClass = Long.class),
            (FileSystemTreeModel.dateClass != null) ? FileSystemTreeModel.dateClass : (FileSystemTreeModel.dateClass = java.util.Date.class),
            (FileSystemTreeModel.stringClass != null) ? FileSystemTreeModel.stringClass : (FileSystemTreeModel.stringClass = String.class),
            (FileSystemTreeModel.integerClass != null) ? FileSystemTreeModel.integerClass : (FileSystemTreeModel.integerClass = Integer.class),
            (FileSystemTreeModel.integerClass != null) ? FileSystemTreeModel.integerClass : (FileSystemTreeModel.integerClass = Integer.class)
        },

        {
            AsyncTreeModel.class,
            (FileSystemTreeModel.longClass != null) ? FileSystemTreeModel.longClass : (FileSystemTreeModel.longClass = Long.class),
            (FileSystemTreeModel.dateClass != null) ? FileSystemTreeModel.dateClass : (FileSystemTreeModel.dateClass = java.util.Date.class),
            (FileSystemTreeModel.stringClass != null) ? FileSystemTreeModel.stringClass : (FileSystemTreeModel.stringClass = String.class),
            (FileSystemTreeModel.stringClass != null) ? FileSystemTreeModel.stringClass : (FileSystemTreeModel.stringClass = String.class)
        }
    };

    /**
     * Filled in while columnClasses is being initialized.
     */
    static Class longClass;
    static Class dateClass;
    static Class stringClass;
    static Class integerClass;

    /*---------------------------------------------------------------
     * Testing
     *-------------------------------------------------------------*/
    public static void main(String[] argv) throws RemoteException
    {
        // Shows the local file system in a TreeListView, with its toolbar, inside a frame.
        FileSystemTreeModel tree = new FileSystemTreeModel();
        System.out.println("Filesystem is " + tree.filesystem);

        TreeListView treeview = new TreeListView(tree);
        treeview.setToolBarVisible(true);

        JFrame f = new JFrame();

        f.getContentPane().add(new JScrollPane(treeview), "Center");
        f.pack();
        f.show();
    }

    /**
     * @return the columnSetCount
     */
    static int columnSetCount()
    {
        return 2;
    }

    static Long unknownSize()
    {
        return FileSystemTreeModel.unknownSize;
    }

    static RandomizedQuickSort sharedCache()
    {
        return FileSystemTreeModel.sharedCache;
    }
}
