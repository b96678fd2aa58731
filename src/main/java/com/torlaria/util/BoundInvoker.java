package com.torlaria.util;

/**
 * A BoundInvoker is an Invoker with a single target object.
 *
 */
public interface BoundInvoker extends Invoker
{
	/**
	 * Returns the object implementing the Invoker's functionality.
	 */
	Object getTarget();
}
