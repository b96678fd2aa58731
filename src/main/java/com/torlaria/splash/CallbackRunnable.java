package com.torlaria.splash;

/**
 * Runner for the owner's callback.
 *
 * This is a simple runner that simply calls the callback
 * method of the owner.
 *
 */
final class CallbackRunnable implements Runnable
{
	/** The owner. */
	private final TabOwner m_owner;


	/**
	 * Constructs a CallbackRunnable instance.
	 *
	 * This constructor simply captures the owner.
	 *
	 * @param owner The owner to callback.
	 */
	CallbackRunnable(TabOwner owner)
	{
		// The owner is fixed here; run calls it each time.
		m_owner = owner;
	}


	/**
	 * Call the callback.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void run()
	{
		// Runs on whichever thread runs this Runnable.
		m_owner.callback();
	}
}
