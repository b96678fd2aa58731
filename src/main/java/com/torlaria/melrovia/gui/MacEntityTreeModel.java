/*
 * Widens the entity tree model from three columns to five, adding Type and Creator columns. Its
 * own static name and class arrays hide the parent's, so the overridden getColumnClass and
 * getColumnName index these five-entry arrays. valueOf sends columns 0 to 2 back to the parent and
 * fills columns 3 and 4 from the node's entry. Any exception in valueOf goes to ErrorReporter,
 * which ends the process.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.BaseEntry;
import com.melrovia.EntityFactory;
import com.melrovia.FileInfoEntity;
import com.melrovia.PlatformContext;

import javax.swing.tree.TreeNode;

/**
 * Entity tree model with additional Mac type and creator columns.
 *
 */
public class MacEntityTreeModel extends EntityTreeModel {

	private static final Long noSize = new Long(-1);

    private static final String[] columnNames = {
        Messages.getGuiBundle().getString("FileList.column.Name.name"),
        Messages.getGuiBundle().getString("FileList.column.Size.name"),
        Messages.getGuiBundle().getString("FileList.column.Modified.name"),
        Messages.getGuiBundle().getString("FileList.column.Type.name"),
        Messages.getGuiBundle().getString("FileList.column.Creator.name")
    };

    /**
     * These static fields are still null during class initialisation, so each entry is resolved
     * through classForName; the second String entry reuses the class cached by the first.
     */
    private static final Class[] columnClasses = {
        MacEntityTreeModel.cachedCeClass != null ? MacEntityTreeModel.cachedCeClass : (MacEntityTreeModel.cachedCeClass = com.torlaria.splash.AsyncTreeModel.class),
        MacEntityTreeModel.cachedLongClass != null ? MacEntityTreeModel.cachedLongClass : (MacEntityTreeModel.cachedLongClass = classForName("java.lang.Long")),
        MacEntityTreeModel.cachedDateClass != null ? MacEntityTreeModel.cachedDateClass : (MacEntityTreeModel.cachedDateClass = classForName("java.util.Date")),
        MacEntityTreeModel.cachedStringClass != null ? MacEntityTreeModel.cachedStringClass : (MacEntityTreeModel.cachedStringClass = classForName("java.lang.String")),
        MacEntityTreeModel.cachedStringClass != null ? MacEntityTreeModel.cachedStringClass : (MacEntityTreeModel.cachedStringClass = classForName("java.lang.String"))
    };

    static Class cachedCeClass,
    cachedLongClass,
    cachedDateClass,
    cachedStringClass;

    public MacEntityTreeModel(EntityFactory factory) {
        super(factory);
    }

    public MacEntityTreeModel(EntityFactory rootFactory, PlatformContext pc) {
        super(rootFactory, pc);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the same message, so a failure
     * inside the static initialiser surfaces as an Error.
     */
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
        // Must match the five entries in both arrays; any higher index throws
        // ArrayIndexOutOfBoundsException.
        return 5;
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
        try {
        FileTreeNode n = (FileTreeNode) node;

        if (n == null) {
            return null;
        }

        // Nodes without an entry show an empty row in every column.
        if (n.entry == null) {
            return null;
        }

        switch (columnIndex) {
            case 0 :
            case 1 :
            case 2 :
                // The parent repeats the null checks and returns the node itself, its size or its
                // modified time.
                return super.valueOf(node, columnIndex);

            case 3 :
                // BaseEntry is checked first, so it gives an empty cell even when the entry is
                // also a FileInfoEntity.
                if (n.entry instanceof BaseEntry) {
                    return "";
                } else if (n.entry instanceof FileInfoEntity) {
                    return ((FileInfoEntity) n.entry).getTitle();
                }

                // Any other entry type is logged to standard error with its class, plus a second
                // line when platform.hasFilesystem(8) is false.
                System.err.println("MacEntityFactoryTreeModel: " + n.entry + " : " + n.entry.getClass());

                if (!platform.hasFilesystem(8)) {
                    System.err.println("MacEntityFactoryTreeModel: " + "non-Mac context");
                }

                return "????";

            case 4 :
                if (n.entry instanceof BaseEntry) {
                    return "";
                } else if (n.entry instanceof FileInfoEntity) {
                    return ((FileInfoEntity) n.entry).getName2();
                }

                // The Creator column returns the same placeholder for unknown types but logs
                // nothing.
                return "????";
        }

        // Indices outside 0 to 4 give null.
        return null;
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
            return null;
        }
    }
}
