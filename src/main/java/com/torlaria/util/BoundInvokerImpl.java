/*
 * Pairs one target object with an InvokerType; interface queries and calls go to that type, with
 * the stored target passed as the receiver on each invoke.
 */
package com.torlaria.util;

import java.lang.reflect.Member;

/**
 * BoundInvoker that passes invocations on its single target object
 * to the owning InvokerType.
 *
 */
final class BoundInvokerImpl implements BoundInvoker
{
	private final InvokerType     owner;
    private final Object        target;

    BoundInvokerImpl(Object target, InvokerType owner)
	    {
	        this.target = target;
	        this.owner = owner;
	    }

    public Object getTarget()
        {
            return target;
        }
    
    public Class[] getInterfaces()
        {
            return owner.getInterfaces();
        }

	public Object invoke(Member method, Object[] args) throws Invoker.TargetException
		{
			return owner.invoke(target, method, args);
		}

	public String toString()
		{
			// Renders as the owner's name followed by the target in brackets.
			return owner.name + "[" + target + "]";
		}
}
