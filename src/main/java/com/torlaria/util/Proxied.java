package com.torlaria.util;

/**
 * A Proxied object wraps an Invoker for a set of interfaces.
 *
 */
public interface Proxied
{
    /**
     * Gets the Invoker implementing the functionality of this object.
     */
    Invoker  getInvoker();

    /**
     * Returns the interface classes this object was created for. This is
     * used to determine if the object matches a requested set of interfaces.
     */
    Class [] getParameterTypes();
}
