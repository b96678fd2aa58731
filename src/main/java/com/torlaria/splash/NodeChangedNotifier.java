/*
 * Tells every TreeEventListener registered on an AsyncTreeModel that a node has changed, by
 * calling nodeChanged on each. It is packaged as a Runnable so it can be run later.
 */
package com.torlaria.splash;

/**
 * Utility class used to notify listeners that a node has changed
 */

final class NodeChangedNotifier implements Runnable
{
    private final javax.swing.tree.TreeNode         node;
    private final AsyncTreeModel    tree;

    NodeChangedNotifier(final javax.swing.tree.TreeNode    node, final AsyncTreeModel tree)
    {
        this.node = node;
        this.tree = tree;
    }
    public void run()
    {
        Object[]       listeners = AsyncTreeModel.listenersOf(tree).getListenerList();
        TreePathEvent  e = null;

        // The listener list stores class and listener in pairs, so the loop steps by two from the
        // last pair, and the most recently added listener is called first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == TreeEventListener.class)
            {
                // Lazily create the event:

                if (e == null)
                {
                    // One event, holding the node's path from the root, is built at the first
                    // match and shared by all listeners. No path is computed when no
                    // TreeEventListener is registered.
                    e = new TreePathEvent(tree, new javax.swing.tree.TreePath(tree.getPathToRoot(node)));
                }

                ((TreeEventListener) listeners[i + 1]).nodeChanged(e);
            }
        }
    }
}
