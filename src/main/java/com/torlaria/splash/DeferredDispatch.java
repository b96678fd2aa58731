package com.torlaria.splash;

/**
 * Utility class used to notify listeners of a tree structure change
 * for the given path.
 */

final class DeferredDispatch implements Runnable
{
    private final AsyncTreeModel tree;
    private final Object[]       pathElements;

    DeferredDispatch(final Object[] pathElements, final AsyncTreeModel t)
    {
        this.pathElements = pathElements;
        this.tree         = t;
    }

    public void run()
    {
        // This dispatch is the event source; child indices and children are null, which marks the
        // whole subtree under the path as changed.
        tree.fireTreeStructureChanged(this, pathElements, null, null);
    }
}
