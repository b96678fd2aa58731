package com.torlaria.dnd;

/**
 * Delivers a drop event to its drop listener. It is queued
 * with SwingUtilities.invokeLater, so the drop runs after
 * the current mouse event has been dispatched.
 *
 */
class DropTask implements Runnable {
    DropListener listener;
    DropEvent event;

    public DropTask(DropListener listener, DropEvent event) {
        this.listener = listener;
        this.event = event;
    }

    /**
     * Runs on the event dispatch thread, after the release event that queued it has finished.
     */
    public void run() {
        listener.drop(event);
    }
}
