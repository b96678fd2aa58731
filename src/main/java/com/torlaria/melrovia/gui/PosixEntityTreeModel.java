/*
 * Widens the entity tree model to six columns, adding permission, user and group. Permission text
 * comes from the mode of a FileEntry attribute object, or else from a mode assembled out of the
 * nine separate read, write and execute flags plus a file-type bit; both paths are formatted by
 * FileSystemTreeModel.formatPermissions. User and group are the FileEntry ids as Integer, or 0 for
 * other attribute types. Unlike the parent, valueOf has no catch, so exceptions reach the caller
 * instead of ErrorReporter.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.Attributes;
import com.melrovia.BaseEntry;
import com.melrovia.EntityFactory;
import com.melrovia.FileEntry;
import com.melrovia.PlatformContext;
import com.torlaria.fs.PosixModeConstants;
import com.torlaria.splash.FileSystemTreeModel;

import javax.swing.tree.TreeNode;

/**
 * Model for Posix attributes
 *
 */
public class PosixEntityTreeModel extends EntityTreeModel implements PosixModeConstants {

	private static final Long noSize = new Long(-1);

    private static final Integer zeroValue = new Integer(0);

    private static final String[] columnNames;
    private static final Class[] columnClasses;

    static {

    	// Reads the resources bundle inherited from EntityTreeModel, which the parent's static
    	// initialiser loads before this class initialises.
    	columnNames = new String[] {
    		resources.getString("FileList.column.Name.name"),
    		resources.getString("FileList.column.Size.name"),
    		resources.getString("FileList.column.Modified.name"),
    		resources.getString("FileList.column.Permission.name"),
    		resources.getString("FileList.column.User.name"),
    		resources.getString("FileList.column.Group.name")
    	};
    	// Both id columns are Integer; the second entry reuses the class cached by the first.
    	columnClasses = new Class[] {
    		PosixEntityTreeModel.cachedCeClass != null ? PosixEntityTreeModel.cachedCeClass : (PosixEntityTreeModel.cachedCeClass = com.torlaria.splash.AsyncTreeModel.class),
    		PosixEntityTreeModel.cachedLongClass != null ? PosixEntityTreeModel.cachedLongClass : (PosixEntityTreeModel.cachedLongClass = classForName("java.lang.Long")),
    		PosixEntityTreeModel.cachedDateClass != null ? PosixEntityTreeModel.cachedDateClass : (PosixEntityTreeModel.cachedDateClass = classForName("java.util.Date")),
    		PosixEntityTreeModel.cachedStringClass != null ? PosixEntityTreeModel.cachedStringClass : (PosixEntityTreeModel.cachedStringClass = classForName("java.lang.String")),
    		PosixEntityTreeModel.cachedIntegerClass != null ? PosixEntityTreeModel.cachedIntegerClass : (PosixEntityTreeModel.cachedIntegerClass = classForName("java.lang.Integer")),
    		PosixEntityTreeModel.cachedIntegerClass != null ? PosixEntityTreeModel.cachedIntegerClass : (PosixEntityTreeModel.cachedIntegerClass = classForName("java.lang.Integer"))
    	};
    }

    static Class cachedCeClass,
    cachedLongClass,
    cachedDateClass,
    cachedStringClass,
    cachedIntegerClass;

    public PosixEntityTreeModel(EntityFactory factory) {
        super(factory);
    }

    public PosixEntityTreeModel(EntityFactory rootFactory, PlatformContext pc) {
        super(rootFactory, pc);
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException t) {
            NoClassDefFoundError error = new NoClassDefFoundError(t.getMessage());
            throw error;
        }
    }

    //-------------------------------------------------------
    // Table columns
    //-------------------------------------------------------

    public Class getColumnClass(int i) {
        return columnClasses[i];
    }

    public int getColumnCount() {
        // Taken from the name array, so it is 6 and always agrees with getColumnName.
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns the column value for the target node.
     *
     * @param node        TreeNode - The tree node currently targeted.
     * @param columnIndex int - The column to retrieve data.
     * @return Object - The column value
     */
    public Object valueOf(TreeNode node, int columnIndex) {
        // A node that is not a FileTreeNode throws ClassCastException here.
        FileTreeNode n = (FileTreeNode) node;

        if (n == null) {
            return null;
        }

        if (n.entry == null) {
            return null;
        }

        switch (columnIndex) {
            case 0 :
            case 1 :
            case 2 :
                return super.valueOf(node, columnIndex);

            case 3 : {
            	Attributes a = n.entry.getAttributes();
            	boolean isPosixStyle = a instanceof FileEntry;
                int mode = 0;

                // A FileEntry already carries the complete mode word, so it is formatted directly.
                if (isPosixStyle) {
                    mode = ((FileEntry) a).getMode();
                    return FileSystemTreeModel.formatPermissions(mode);
                }

                // otherwise build the mode bits from the single permission flags
                boolean isDirectory = n.entry instanceof BaseEntry;

                // A BaseEntry is treated as a directory and gets the POSIX directory type bit
                // 0x4000; anything else gets the regular-file bit 0x8000.
                if (isDirectory) {
                    mode |= 0x4000;
                } else {
                    mode |= 0x8000;
                }

                // The nine flags map to the standard POSIX permission bits, from owner read 0x100
                // down to other execute 1.
                boolean bool = a.isOwnerRead();

                if (bool) {
                    mode |= 0x100;
                }
                bool = a.isOwnerWrite();
                if (bool) {
                    mode |= 0x80;
                }
                bool = a.isOwnerExec();
                if (bool) {
                    mode |= 0x40;
                }

                bool = a.isGroupRead();
                if (bool) {
                    mode |= 0x20;
                }
                bool = a.isGroupWrite();
                if (bool) {
                    mode |= 0x10;
                }
                bool = a.isGroupExec();
                if (bool) {
                    mode |= 8;
                }

                bool = a.isOtherRead();
                if (bool) {
                    mode |= 4;
                }
                bool = a.isOtherWrite();
                if (bool) {
                    mode |= 2;
                }
                bool = a.isOtherExec();
                if (bool) {
                    mode |= 1;
                }

                // For example, a file with owner read and write and with group and other read
                // gives 0x8000|0x100|0x80|0x20|4 = 0x81A4, octal 100644.
                return FileSystemTreeModel.formatPermissions(mode);
            }

            case 4 :
                Attributes a = n.entry.getAttributes();

                if (a instanceof FileEntry) {
                    // The user id is boxed into a new Integer on each call.
                    return new Integer(((FileEntry) a).getUser());
                }

                // Attribute types without ids share the constant zero.
                return zeroValue;

            case 5 :
                Attributes b = n.entry.getAttributes();

                if (b instanceof FileEntry) {
                    // The group id is boxed the same way as the user id.
                    return new Integer(((FileEntry) b).getGroup());
                }

                return zeroValue;
        }

        // Indices outside 0 to 5 give null.
        return null;
    }
}
