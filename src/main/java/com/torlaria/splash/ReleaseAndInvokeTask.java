package com.torlaria.splash;

import javax.swing.SwingUtilities;

/**
 * Utility class used to update the owner's state while holding its lock and then
 * call a task with <CODE>SwingUtilities.invokeLater</CODE>
 */

final class ReleaseAndInvokeTask implements Runnable
{
    private final Runnable   task;
    private final TabOwner lock;

    ReleaseAndInvokeTask(final Runnable task,final TabOwner lock)
    {
        this.task = task;
        this.lock = lock;
    }
    public void run()
    {
        synchronized (lock)
        {
            // Both updates happen while holding the owner's lock, so no other thread sees the
            // value between the two calls.
            TabOwner.setCurrent(lock, lock.current());
            TabOwner.setCurrent(lock, null);
        }
        // The task is queued only after the lock is released, so it runs on the event thread
        // without holding the owner's lock.
        SwingUtilities.invokeLater(task);
    }
}
