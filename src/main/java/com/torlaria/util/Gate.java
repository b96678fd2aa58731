package com.torlaria.util;

/**
 * A one-shot latch: threads calling await block until some thread calls open.
 */
public class Gate
{
	private boolean opened;

	public synchronized void open()
	{
		opened = true;
		notifyAll();
	}

	/**
	 * Blocks until the gate is open. Returns false if the thread was interrupted first.
	 */
	public synchronized boolean await()
	{
		try {
			// The loop waits again after a wakeup that came before open.
			while (!opened)
				wait();
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers further up still see it.
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}
}
