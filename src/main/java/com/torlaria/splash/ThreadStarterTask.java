/*
 * Clears the dialog's connected flag, then starts the dialog as a new thread named FTP Checker,
 * one step below normal priority, kept in its thread field.
 */
package com.torlaria.splash;

final class ThreadStarterTask implements Runnable {
	private final FTPCheckerDialog dialog;

	ThreadStarterTask(FTPCheckerDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.connected = false;
		dialog.thread = new Thread(dialog, "FTP Checker");
		dialog.thread.setPriority(Thread.NORM_PRIORITY - 1);
		dialog.thread.start();
	}
}
