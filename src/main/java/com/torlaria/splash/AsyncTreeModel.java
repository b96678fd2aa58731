package com.torlaria.splash;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <code>AsyncTreeModel</code> exposes a tree of <code>TreeNode</code>s as a
 * <code>TreeModel</code>, and the children of the currently selected node as
 * a <code>ListModel</code> and a single-column <code>TableModel</code>.
 * <p>
 * The children of a node are gathered on a background thread; until they
 * are loaded the node appears to have no children.
 */

public class AsyncTreeModel
        implements TreeModel, TableModel, ListModel, Runnable, TreeSelectionListener {
    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////
    /**
     * listeners
     */
    private EventListenerList listenerList = new EventListenerList();
    private static final int INITIAL_CAPACITY = 10;
    /**
     * Marker for entries in the child cache to indicate "loading"
     */
    private static final Vector LOADING_MARKER = new Vector();
    /**
     * Map of <i>children vectors</i> of the nodes, indexed by the nodes
     * themselves.
     */
    private java.util.Hashtable childCache = new java.util.Hashtable();
    /**
     * Nodes invalidated since their children started loading; a load
     * finishing for such a node is discarded.
     */
    private java.util.Hashtable expandedNodes = new java.util.Hashtable();
    /**
     * Queue of nodes to load from
     */
    private java.util.Vector loadQueue = new java.util.Vector();
    /**
     * Child loader background thread (when needed)
     */
    private Thread loaderThread;
    /**
     * Root of the tree
     */
    private TreeNode root = null;
    /**
     * Node whose children are currently shown by the list and table models
     */
    private TreeNode displayedNode = null;
    /**
     * TreePath corresponding to <code>displayedNode</code>
     */
    private TreePath selectionPath = null;

    //////////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////////

    public AsyncTreeModel(TreeNode root) {
        super();
        this.root = root;
        loaderThread = null;
    }

    /**
     * Gives the notifier classes access to the listener list
     */
    static EventListenerList listenersOf(AsyncTreeModel model) {
        return model.listenerList;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Listener manipulation
    //////////////////////////////////////////////////////////////////////////////

    public void addListDataListener(ListDataListener l) {
        listenerList.add(ListDataListener.class, l);
    }

    public void addTableModelListener(TableModelListener l) {
        listenerList.add(TableModelListener.class, l);
    }

    /**
     * Append the specified listener
     *
     * @param tel listener to add
     */
    public void addCustomListener(TreeEventListener tel) {
        listenerList.add(TreeEventListener.class, tel);
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Control methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Clear out caches
     */
    public void clearCache() {
        synchronized (childCache) {
            childCache.clear();
            expandedNodes.clear();
            // Clearing the reference makes a running loader exit at its next check, so results
            // loaded before the clear are not stored. A later fetch starts a fresh thread.
            loaderThread = null;
        }
    }

    /**
     * Invalidate the cached children of the supplied node.
     *
     * @param refreshNode node to be invalidated. If null, nothing happens.
     *                    Also, any cached descendants are recursively invalidated.
     */
    public void invalidateSubtree(TreeNode refreshNode) {
        //Null check
        if (refreshNode == null) return;

        // This is the same lock the loader uses around its check-then-store, so marking and
        // flushing here cannot interleave with it.
        synchronized (childCache) {
            //Mark the node so that a load already in progress is discarded
            expandedNodes.put(refreshNode, refreshNode);
            Vector v = (Vector) childCache.get(refreshNode);
            // Recursion reaches only descendants whose children are cached. A node that is still
            // loading has LOADING_MARKER here, which is empty, so the loop does nothing for it and
            // the entry is removed.
            if (v != null) {
                // Recursively invalidate the children as well
                for (int x = 0, n = v.size(); x < n; x++) {
                    invalidateSubtree((TreeNode) v.elementAt(x));
                }

                // Flush the cache of this node.
                childCache.remove(refreshNode);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Fetch the children vector for the supplied node, queueing the node
     * for loading on the worker thread if necessary.
     *
     * @param node node for which to return the children
     * @return the children of this node, or null if it is a leaf
     */
    private Vector fetchChildren(TreeNode node) {

        // Leaf nodes have no children
        if (node.isLeaf()) {
            // A leaf returns null rather than an empty vector. getChildCount maps null to 0,
            // getIndexOfChild maps it to -1, and getChild maps it to null.
            return null;
        } // Fetch out the children of the given node


        Vector v = null;
        synchronized (childCache) {
            v = (Vector) childCache.get(node);
            // Candidate for loading?
            if (v == null) {
                // Let everybody else know this node is being loaded
                childCache.put(node, v = LOADING_MARKER);
            }
        }
        // The node is enqueued on every call that sees the marker, not only the first one. run()
        // drops the duplicates.
        if (v == LOADING_MARKER) {
            synchronized (loadQueue) {
                loadQueue.addElement(node);
                // The test and the start happen while holding loadQueue, which the loader also
                // holds when it sets the field to null on idle. This keeps a request from being
                // stranded with no thread. The field is also written under the childCache lock in
                // clearCache, which is a different lock.
                if (loaderThread == null) {
                    startLoaderThread();
                }
                loadQueue.notifyAll();
            }
        } // Return vector to caller (LOADING_MARKER looks like empty vector
        // to everybody else)
        return v;
    }

    /**
     * Start the background child getter thread
     */
    private void startLoaderThread() {
        // This guards against starting a second loader when the field is already set.
        if (loaderThread != null) {
            // Someone beat us to it...
            return;
        }
        loaderThread = new Thread(this, "TreeListModel Child Getter");
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        // The thread is a daemon so an idle loader does not keep the JVM alive. Its lower priority
        // keeps it behind the UI thread.
        loaderThread.setDaemon(true);
        loaderThread.start();
    }

    /**
     * Ensure a final cleanup of the loader thread.
     */
    protected void finalize() throws Throwable {
        // Clearing the field is what makes run() exit; the interrupt only cuts short its 5-second
        // wait.
        if (loaderThread != null) {
            Thread tmp = loaderThread;
            loaderThread = null;
            tmp.interrupt();
        }
        super.finalize();
    }

    /**
     * Tell the list listeners that the contents of this model have changed
     *
     * @param startIndex start modification index
     * @param endIndex   end modification index
     */
    private void fireContentsChanged(int startIndex, int endIndex) {
        Object[] l = listenerList.getListenerList();
        ListDataEvent e = null;
        for (int x = l.length - 2; x >= 0; x -= 2) {
            if (l[x] == ListDataListener.class) {
                if (e == null) {
                    e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, startIndex, endIndex);
                }
                ((ListDataListener) l[x + 1]).contentsChanged(e);
            }
        }
    }

    /**
     * Tell the list listeners that an interval has been added
     *
     * @param startIndex start modification index
     * @param endIndex   end modification index
     */
    private void fireIntervalAdded(int startIndex, int endIndex) {
        Object[] l = listenerList.getListenerList();
        ListDataEvent e = null;

        for (int x = l.length - 2; x >= 0; x -= 2) {
            if (l[x] == ListDataListener.class) {
                if (e == null) {
                    e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, startIndex, endIndex);
                }
                ((ListDataListener) l[x + 1]).intervalAdded(e);
            }
        }
    }

    /**
     * Tell the list listeners that an interval has been removed
     *
     * @param startIndex start modification index
     * @param endIndex   end modification index
     */
    private void fireIntervalRemoved(int startIndex, int endIndex) {
        Object[] l = listenerList.getListenerList();
        ListDataEvent e = null;
        for (int x = l.length - 2; x >= 0; x -= 2) {
            if (l[x] == ListDataListener.class) {
                if (e == null) {
                    e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, startIndex, endIndex);
                }
                ((ListDataListener) l[x + 1]).intervalRemoved(e);
            }
        }
    }

    private void fireTableCellsUpdated(int row, int column) {
        fireTableChanged(new TableModelEvent(this, row, row, column));
    }

    private void fireTableChanged(TableModelEvent e) {
        Object[] l = listenerList.getListenerList();
        for (int x = l.length - 2; x >= 0; x -= 2) {
            if (l[x] == TableModelListener.class) {
                ((TableModelListener) l[x + 1]).tableChanged(e);
            }
        }
    }

    private void fireTableDataChanged() {
        fireTableChanged(new TableModelEvent(this));
    }

    private void fireTableRowsDeleted(int startIndex, int endIndex) {
        fireTableChanged(new TableModelEvent(this, startIndex, endIndex, -1, TableModelEvent.DELETE));
    }

    private void fireTableRowsInserted(int startIndex, int endIndex) {
        fireTableChanged(new TableModelEvent(this, startIndex, endIndex, -1, TableModelEvent.INSERT));
    }

    private void fireTableRowsUpdated(int startIndex, int endIndex) {
        fireTableChanged(new TableModelEvent(this, startIndex, endIndex, -1, TableModelEvent.UPDATE));
    }

    /**
     * Tell interested listeners that the table structure has changed
     */
    private void fireTableStructureChanged() {
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    //////////////////////////////////////////////////////////////////////////////
    // Loading notifications, dispatched on the Swing thread
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Notify, on the event dispatch thread, that the background thread
     * has started loading
     */
    public void fireLoadingStarted() {
        // Every loading notification is run on the event dispatch thread. When called from that
        // thread it runs immediately; otherwise it is queued.
        Runnable r = new ListChangedNotifier(this);
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(r);
            return;
        } else {
            r.run();
        }
    }

    /**
     * Notify, on the event dispatch thread, that the background thread
     * has finished loading
     */
    public void fireLoadingFinished() {
        Runnable r = new ListRefreshNotifier(this);
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(r);
            return;
        } else {
            r.run();
        }
    }

    /**
     * Notify, on the event dispatch thread, that the children of a node
     * are being loaded
     *
     * @param changedNode the node get notified about
     */
    public void fireNodeLoading(TreeNode changedNode) {
        Runnable r = new NodeChangedNotifier(changedNode, this);
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(r);
            return;
        } else {
            r.run();
        }
    }

    /**
     * Notify, on the event dispatch thread, that the children of a node
     * have been loaded
     *
     * @param changedNode the node get notified about
     */
    public void fireNodeLoaded(TreeNode changedNode) {
        Runnable r = new NodeReloadNotifier(changedNode, this);
        if (SwingUtilities.isEventDispatchThread() == false) {
            SwingUtilities.invokeLater(r);
            return;
        } else {
            r.run();
        }
    }

    public void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        Object[] listeners = listenerList.getListenerList();
        for (int x = listeners.length - 2; x >= 0; x -= 2) {
            if (listeners[x] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[x + 1]).treeNodesChanged(e);
            }
        }
        // Tree listeners are always notified. List and table listeners only hear about changes to
        // the children of the displayed node.
        if (!isDisplayedPath(path)) {
            return;
        }
        // Group the indices into runs and fire list and table notifications per run
        int startIndex = 0;
        // childIndices is expected to be sorted ascending. Runs of consecutive indices become one
        // event each. For example, {2,3,4,7} fires the ranges 2–4 and 7–7. A null array throws
        // here once the path matches the displayed node.
        int last = 1;
        while (last < childIndices.length) {
            if (childIndices[last] == childIndices[last - 1] + 1) {
                last++;
            } else {
                fireContentsChanged(childIndices[startIndex], childIndices[last - 1]);
                fireTableRowsUpdated(childIndices[startIndex], childIndices[last - 1]);
                startIndex = last;
                last = startIndex + 1;
            }
        }
        if (startIndex < childIndices.length) {
            fireContentsChanged(childIndices[startIndex], childIndices[last - 1]);
            fireTableRowsUpdated(childIndices[startIndex], childIndices[last - 1]);
        }
    }

    public void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        Object[] listeners = listenerList.getListenerList();
        for (int x = listeners.length - 2; x >= 0; x -= 2) {
            if (listeners[x] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[x + 1]).treeNodesInserted(e);
            }
        }
        // The same run grouping as in fireTreeNodesChanged applies here, sent as interval-added
        // and rows-inserted events.
        if (!isDisplayedPath(path)) {
            return;
        }
        // Group the indices into runs and fire list and table notifications per run
        int startIndex = 0;
        int last = 1;
        while (last < childIndices.length) {
            if (childIndices[last] == childIndices[last - 1] + 1) {
                last++;
            } else {
                fireIntervalAdded(childIndices[startIndex], childIndices[last - 1]);
                fireTableRowsInserted(childIndices[startIndex], childIndices[last - 1]);
                startIndex = last;
                last = startIndex + 1;
            }
        }
        if (startIndex < childIndices.length) {
            fireIntervalAdded(childIndices[startIndex], childIndices[last - 1]);
            fireTableRowsInserted(childIndices[startIndex], childIndices[last - 1]);
        }
    }

    public void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        Object[] listeners = listenerList.getListenerList();
        for (int x = listeners.length - 2; x >= 0; x -= 2) {
            if (listeners[x] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[x + 1]).treeNodesRemoved(e);
            }
        }
        // The same run grouping applies here, sent as interval-removed and rows-deleted events.
        if (!isDisplayedPath(path)) {
            return;
        }
        // Group the indices into runs and fire list and table notifications per run,
        // highest run first so earlier removals do not shift the later ones
        int last = childIndices.length - 1;
        int startIndex = last - 1;
        while (startIndex >= 0) {
            if (childIndices[startIndex] == childIndices[startIndex + 1] - 1) {
                startIndex--;
            } else {
                fireIntervalRemoved(childIndices[startIndex + 1], childIndices[last]);
                fireTableRowsDeleted(childIndices[startIndex + 1], childIndices[last]);
                last = startIndex;
                startIndex = last - 1;
            }
        }
        if (last >= 0) {
            fireIntervalRemoved(childIndices[0], childIndices[last]);
            fireTableRowsDeleted(childIndices[0], childIndices[last]);
        }
    }

    public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        Object[] l = listenerList.getListenerList();

        for (int x = l.length - 2; x >= 0; x = x - 2) {
            if (l[x] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) l[x + 1]).treeStructureChanged(e);
            }
        }
        if (!isDisplayedPath(path)) {
            return;
        }
        // There is no known bound on the old list size, so the whole possible range is reported as
        // changed.
        fireContentsChanged(0, Integer.MAX_VALUE);
        fireTableDataChanged();
    }

    //////////////////////////////////////////////////////////////////////////////
    // TreeModel, ListModel and TableModel implementation
    //////////////////////////////////////////////////////////////////////////////

    public Object getChild(Object parent, int index) {
        Vector v = fetchChildren((TreeNode) parent);
        return v == null ? null : v.elementAt(index);
    }

    public int getChildCount(Object parent) {
        Vector v = fetchChildren((TreeNode) parent);
        return v == null ? 0 : v.size();
    }

    public Class getColumnClass(int ordinalOfColumn) {
        // The single column always reports this class, and getColumnName always reports null.
        return AsyncTreeModel.class;
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int ordinalOfColumn) {
        return null;
    }

    public Object getElementAt(int index) {
        // With nothing selected the list is empty. Otherwise it reads through getChild, so it may
        // enqueue a load and briefly show zero rows.
        return displayedNode == null ? null : getChild(displayedNode, index);
    }

    public int getIndexOfChild(Object parent, Object child) {
        Vector v = fetchChildren((TreeNode) parent);
        return v == null ? -1 : v.indexOf(child);
    }

    /**
     * Build the path from the root down to the supplied node
     *
     * @param node node to end the path with
     * @return the nodes from the root to <code>node</code>
     */
    public Object[] getPathToRoot(TreeNode node) {
        int qx = 1;
        // The first pass counts the depth so the array can be filled from the end. For example, a
        // node two levels below the root gives a length of 3, ordered root first. node must not be
        // null.
        for (TreeNode up = node; up.getParent() != null; up = up.getParent()) {
            qx++;
        }

        TreeNode[] result = new TreeNode[qx];
        TreeNode next = node;
        while (qx-- > 0) {
            result[qx] = next;
            next = next.getParent();
        }
        return result;
    }

    /**
     * @return the root of the tree
     */
    public Object getRoot() {
        return root;
    }

    /**
     * @return the number of children of the displayed node
     */
    public int getRowCount() {
        return getSize();
    }

    public TreePath getSelectionPath() {
        return selectionPath;
    }

    public int getSize() {
        // The first query for an unloaded node reports 0 and queues the load.
        return displayedNode == null ? 0 : getChildCount(displayedNode);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column is handed on to valueOf
        TreeNode node = (TreeNode) getElementAt(rowIndex);
        return node == null ? null : valueOf(node, columnIndex);
    }

    /**
     * Return the value of the specified node
     *
     * @param node treenode holding the value
     * @param col  column to use in the computation
     * @return node itself
     */
    public Object valueOf(TreeNode node, int col) {
        return node;
    }

    /**
     * Cells are never editable
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * A null node counts as a leaf
     */
    public boolean isLeaf(Object node) {
        return node == null ? true : ((TreeNode) node).isLeaf();
    }

    private boolean isDisplayedPath(Object[] path) {
        if (path == null) {
            return false;
        }
        if (path.length == 0) {
            return false;
        }
        // Nodes are compared by identity, not equals.
        return path[path.length - 1] == displayedNode;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Refresh methods
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Refresh the whole tree, kicking off a re-query
     */
    public void reload() {
        clearCache();
        // The cache is flushed before the event, so listeners that re-query trigger fresh loads.
        fireTreeStructureChanged(this, getPathToRoot(root), null, null);
    }

    /**
     * Refresh the subtree dominated by the supplied node
     *
     * @param which node root being refreshed
     */
    public void refreshNode(TreeNode which) {
        invalidateSubtree(which);
        // which must not be null. invalidateSubtree ignores null, but getPathToRoot would throw.
        fireTreeStructureChanged(this, getPathToRoot(which), null, null);
    }

    public void removeListDataListener(ListDataListener l) {
        listenerList.remove(ListDataListener.class, l);
    }

    public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(TableModelListener.class, l);
    }

    /**
     * Remove the specified listener
     *
     * @param tel listener to remove
     */
    public void removeCustomListener(TreeEventListener tel) {
        listenerList.remove(TreeEventListener.class, tel);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Threaded lazy evaluation implementation

    public void run() {
        boolean loadingStarted = false;

        loading:
        while (true) {
            TreeNode node;
            synchronized (loadQueue) {
                if (loaderThread != Thread.currentThread()) {
                    return;
                }
                if (loadQueue.size() == 0) {
                    // Loading-finished is reported once per burst of work, when the queue first
                    // drains, not after every node.
                    if (loadingStarted) {
                        fireLoadingFinished();
                        loadingStarted = false;
                    }
                    try {
                        //Queue has nothing else to do; wait a bit in case other requests are forthcoming
                        loadQueue.wait(5000);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                    // After the wait, a thread that is no longer the current loader ends, which
                    // covers a clearCache or finalize that happened during the wait. An empty
                    // queue also ends the thread.
                    if (loaderThread != Thread.currentThread()) {
                        break;
                    }
                    if (loadQueue.size() == 0) {
                        loaderThread = null;
                        break;
                    }
                }
                node = (TreeNode) loadQueue.firstElement();
                loadQueue.removeElementAt(0);
            }

            // A node can sit in the queue more than once, because every fetchChildren call that
            // sees LOADING_MARKER enqueues it again. Only the first dequeue whose cache entry is
            // still LOADING_MARKER loads it; later copies are skipped here. Clearing the
            // invalidation mark at this point means only an invalidation that arrives during this
            // load causes the result to be thrown away.
            synchronized (childCache) {
                // If this node already loaded its children, then it could
                // have been submitted to the load queue over and over again
                if (childCache.get(node) != LOADING_MARKER) {
                    continue;
                }
                expandedNodes.remove(node);
            }

            if (loadingStarted == false) {
                fireLoadingStarted();
            }
            fireNodeLoading(node);
            loadingStarted = true;

            // The children are enumerated without holding either lock, so a slow TreeNode does not
            // block the event dispatch thread in fetchChildren. The cache still holds
            // LOADING_MARKER during this time, so callers see zero children.
            Vector v = new Vector();
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                v.addElement(children.nextElement());
            }
            fireNodeLoaded(node);

            // The loader thread reference is cleared by clearCache and finalize. Once that has
            // happened, or a newer loader has taken its place, this thread stops without storing
            // its result. If work is still queued, it
            // starts a replacement thread, so the queue is never left without a reader.
            synchronized (childCache) {
                if (loaderThread != Thread.currentThread()) {
                    if (loadQueue.size() > 0) {
                        startLoaderThread();
                    }
                    break loading;
                }

                // Discard the result if the node was invalidated meanwhile
                if (expandedNodes.containsKey(node)) {
                    expandedNodes.remove(node);
                    continue;
                }
                childCache.put(node, v);
                Object[] p = getPathToRoot(node);
                // Listeners learn about the new children on the event dispatch thread, after the
                // vector is already in the cache. This ordering means a listener that queries the
                // model sees the loaded children rather than LOADING_MARKER.
                SwingUtilities.invokeLater(new DeferredDispatch(p, this));
            }
        }
        if (loadingStarted) {
            fireLoadingFinished();
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Miscellaneous helper methods
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Change the root node
     *
     * @param newRoot the new root of the tree
     */
    public void setRoot(TreeNode newRoot) {
        root = newRoot;
        // newRoot must not be null, because getPathToRoot dereferences it.
        fireTreeStructureChanged(this, getPathToRoot(newRoot), null, null);
    }

    /**
     * Set the node being whose children are to be listed.  A <code>null</code>
     * node implies an empty list.
     *
     * @param n node being displayed
     */
    protected void setDisplayedNode(TreeNode n) {
        displayedNode = n;
        // The list and table models are fully refreshed whenever the displayed node changes,
        // including to null.
        fireContentsChanged(0, Integer.MAX_VALUE);
        fireTableDataChanged();
    }

    /**
     * Cells are not editable, so this does nothing.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    public void setSelectionPath(TreePath tp) {
        selectionPath = tp;
        if (tp != null) {
            // The last component of the path becomes the displayed node. A null path clears the
            // list.
            TreeNode node = (TreeNode) tp.getLastPathComponent();
            setDisplayedNode(node);
            return;
        }
        setDisplayedNode(null);
    }

    public void valueChanged(TreeSelectionEvent e) {
        setSelectionPath(e.getNewLeadSelectionPath());
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }
}
