package com.torlaria.splash;

/**
 * Utility class used to notify listeners that a file list has been refreshed
 */

final class ListRefreshNotifier implements Runnable
{
    private final AsyncTreeModel tree;

    ListRefreshNotifier(final AsyncTreeModel tree)
    {
        this.tree = tree;
    }
    public void run()
    {
        Object[]       listeners = AsyncTreeModel.listenersOf(tree).getListenerList();
        TreePathEvent  e = null;

        // The listener list holds pairs of class and listener. Walking it backwards notifies the
        // most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == TreeEventListener.class)
            {
                // Lazily create the event:

                if (e == null)
                {
                    // The event is built only if at least one matching listener exists.
                    e = new TreePathEvent(tree);
                }

                ((TreeEventListener) listeners[i + 1]).fileListRefreshed(e);
            }
        }
    }
}
