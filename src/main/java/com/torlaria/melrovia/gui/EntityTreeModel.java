package com.torlaria.melrovia.gui;

import com.melrovia.EntityFactory;
import com.melrovia.EntityURI;
import com.melrovia.NameResolver;
import com.melrovia.PlatformContext;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base Model for entities in a DirectoryTreeNode factory
 *
 */
public class EntityTreeModel extends com.torlaria.splash.AsyncTreeModel {

	protected static ResourceBundle resources;

	static {
		try {
		// If the bundle cannot be loaded, resources stays null and the next static block fails on
		// its first getString.
		resources = Messages.getGuiBundle();
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}
    NameResolver currentTarget = null;

    private static final Long noSize = new Long(-1);
    private static final String[] columnNames;
    private static final Class[] columnClasses;

    static {
    	// The column order here must match the case numbers in valueOf: 0 is name, 1 is size and 2
    	// is modified.
    	columnNames = new String[] {
    		resources.getString("FileList.column.Name.name"),
    		resources.getString("FileList.column.Size.name"),
    		resources.getString("FileList.column.Modified.name")
    	};
    	columnClasses = new Class[] {
    		EntityTreeModel.cachedCeClass != null ? EntityTreeModel.cachedCeClass : (EntityTreeModel.cachedCeClass = com.torlaria.splash.AsyncTreeModel.class),
    		EntityTreeModel.cachedLongClass != null ? EntityTreeModel.cachedLongClass : (EntityTreeModel.cachedLongClass = classForName("java.lang.Long")),
    		EntityTreeModel.cachedDateClass != null ? EntityTreeModel.cachedDateClass : (EntityTreeModel.cachedDateClass = classForName("java.util.Date"))
    	};
    }
    
    // The platform the entities are resolved against
    PlatformContext platform;
    // Entity Model
    EntityFactory factory;

    static Class cachedCeClass;
    static Class cachedLongClass;
    static Class cachedDateClass;

    /**
     * Constructor EntityTreeModel.
     *
     * @param rootFactory EntityFactory
     */
    public EntityTreeModel(EntityFactory rootFactory) {
        // Uses a fresh PlatformContext when the caller gives none.
        this(rootFactory, new PlatformContext());
    }

    /**
     * Constructor EntityTreeModel.
     *
     * @param rootFactory EntityFactory
     * @param pc          PlatformContext
     */
    public EntityTreeModel(EntityFactory rootFactory, PlatformContext pc) {
        // The root starts as null; load sets the real root afterwards.
        super(null);
        try {
        	load(rootFactory, pc);
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
        }
    }

    /**
     * Method getNoSize.
     *
     * @return Long
     */
    static Long getNoSize() {
        return noSize;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be thrown from a static
     * initializer.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError e2 = new NoClassDefFoundError(e.getMessage());
            throw e2;
        }
    }

    /**
     * Reloads from the root and selects it.
     */
    public void refresh() {
        try {
            // The name holds only the separator, so findNode finds no tokens and returns the root,
            // which is then reloaded.
            expandPath("\ue001");
            setSelectionPath(new TreePath(getRoot()));
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
        }
    }

    /**
     * Clears and reloads the children of the named node, or of the root if the node is not found.
     *
     * @param nodesAsyncName String - The name of the node to get the sub-nodes for.
     */
    public void expandPath(String nodesAsyncName) {
        try {
        // Any node in this tree must be a FileTreeNode, or the cast fails and the error is
        // reported.
        FileTreeNode node = (FileTreeNode) findNode(nodesAsyncName);

        if (node == null) {
            node = (FileTreeNode) getRoot();
        }

        // Children are cleared before refreshNode so the reload starts from an empty list instead
        // of adding to stale children.
        node.clearChildren();
        super.refreshNode(node);
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
        }
    }

    /**
     * Finds the node at the given separator-delimited path.
     *
     * @param parsedName String
     * @return Object - the node, or null if no node matches
     */
    public Object findNode(String parsedName) {
        try {
            // Path parts are split on the same private-use character used as the root name, so
            // names that contain it cannot be matched.
            StringTokenizer st = new StringTokenizer(parsedName, "\ue001");
            FileTreeNode n = (FileTreeNode) getRoot();

            tokens:
            while (st.hasMoreElements()) {
                String token = st.nextToken();
                Enumeration ch = n.children();

                while (ch.hasMoreElements()) {
                    FileTreeNode n2 = (FileTreeNode) ch.nextElement();
                    // Matching is exact and case-sensitive. With duplicate names, only the first
                    // child in the list is used.
                    if (n2.name.equals(token)) {
                        // if we find a match then descend and look for the next
                        n = n2;
                        continue tokens;
                    }
                }
                // No child of the current node matches this token, so the whole path fails.
                return null;
            }
            // An empty path, or one made only of separators, returns the root.
            return n;
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
        }
        return null;
    }

    //-------------------------------------------------------
    // Table columns
    //-------------------------------------------------------

    public Class getColumnClass(int i) {
        return columnClasses[i];
    }

    public int getColumnCount() {
        // Must equal columnNames.length, or the table asks for indexes that are not in the arrays.
        return 3;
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

        // A node with no entry shows empty cells in every column.
        if (n.entry == null) {
            return null;
        }

        switch (columnIndex) {
            case 0 :
                // Column 0 returns the node itself, which the name column renders.
                return n;
            case 1 :
                return n.getSize();
            case 2 :
                return n.getModified();
        }

        return null;
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
            return null;
        }
    }

    /**
     * Method setFactory reloads the tree from a new factory, keeping the current platform.
     *
     * @param f factory - The factory that this treeModel should become.
     */
    public void setFactory(EntityFactory f) {
        try {
            // The platform from the last load is kept. Before any load it is null.
            load(f, this.platform);
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
        }
    }

    /**
     * Loads the tree from the given factory and platform.
     *
     * @param factory EntityFactory
     * @param pc      PlatformContext
     */
    public void load(EntityFactory factory, PlatformContext pc) {
        try {
        this.factory = factory;
        // Fields are set before the root is built, because DirectoryTreeNode receives this model
        // and refresh reads them.
        platform = pc;

        setRoot(new DirectoryTreeNode(this, null, factory.getEntity(EntityURI.getRoot2(), platform), "\ue001"));
        refresh();
        } catch (Throwable t) {
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
        }
    }
}
