package com.torlaria.splash;

/**
 * The owner of a callback, with the object it currently works on. CallbackRunnable runs the
 * callback; ReleaseAndInvokeTask locks the owner while it changes the current object.
 */
abstract class TabOwner {

	private Object current;

	abstract void callback();

	Object current() {
		return current;
	}

	/**
	 * Takes no lock itself; ReleaseAndInvokeTask holds the owner's lock around the change.
	 */
	static void setCurrent(TabOwner owner, Object current) {
		owner.current = current;
	}

}
