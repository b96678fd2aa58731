/*
 * Runnable that disposes the stored FTPCheckerDialog on whichever thread runs it.
 */
package com.torlaria.splash;

final class DisposeTask implements Runnable {
	private final FTPCheckerDialog dialog;

	DisposeTask(FTPCheckerDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.dispose();
	}
}
