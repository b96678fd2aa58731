package com.torlaria.util;

import java.lang.reflect.Method;

/**
 * Utility methods for Invoker construction and use.
 *
 */
public final class Invokers
{
	private Invokers() { }
	
	/**
	 * ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so callers need no
	 * throws clause.
	 */
	static Class classForName(String name)
	{
		try
		{
			Class	value = Class.forName(name);
			
			return value;
		}
		catch (ClassNotFoundException e)
		{
			// a missing class is reported as a linkage error
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	
	
	/**
	 * If the bound object implements Proxied with matching interfaces, its
	 * Invoker is returned. Otherwise, a BoundInvoker for the bound object
	 * and the given interface is returned.
	 */
	public static Invoker getInvoker(Object bound, Class myInterface)
					{
						// A null interface becomes a null array, which accepts any Proxied invoker
						// as it is.
						if (myInterface == null)
							return getInvoker(bound, (Class[])null);

						return getInvoker(bound, new Class[] { myInterface });
					}

	/**
	 * If the bound object implements Proxied with matching interfaces, its
	 * Invoker is returned. Otherwise, a BoundInvoker for the bound object
	 * and the given interfaces is returned.
	 */
	public static Invoker getInvoker(Object bound, Class[] interfaces)
					{
						Invoker	value;

						if (bound instanceof Proxied)
						{
							Proxied		p = (Proxied) bound;

							value = p.getInvoker();

							// A Proxied object whose interfaces do not match is not unwrapped. It
							// is bound as a plain target below.
							if (interfaces == null || InvokerType.isCompatible(p.getParameterTypes(), interfaces))
								return value;
						}

						return bindInvoker(bound, interfaces);
					}

	/**
	 * Returns the methods of the given interface class.
	 */
	public static Method[] getMethods(Class intf)
						{
							return InvokerType.forInterface(intf).getMethods();
						}

	/**
	 * Returns the methods of the given set of interface classes.
	 */
	public static Method[] getMethods(Class[] intfs)
						{
							return InvokerType.forInterfaces(intfs).getMethods();
						}

	/**
	 * If the Invoker is bound and has a target object, then it is returned.
	 * Otherwise, the Invoker is wrapped with toInvocable() and then returned.
	 */
	public static Object targetOf(Invoker invoker)
	{
		// A bound invoker with a null target falls through and is wrapped as a proxy instead.
		if (invoker instanceof BoundInvoker)
		{
			Object	bound =
				((BoundInvoker) invoker).getTarget();

			if (bound != null)
				return bound;
		}

		return toInvocable(invoker);
	}

	/**
	 * Returns a BoundInvoker for the given interface, using the bound object.
	 */
	public static BoundInvoker bindInvoker(Object bound, Class intf)
								{
									return InvokerType.forInterface(intf).bind(bound);
								}

	/**
	 * Returns a BoundInvoker for the given interfaces, using the bound object.
	 */
	public static BoundInvoker bindInvoker(Object bound, Class[] intfs)
								{
									return InvokerType.forInterfaces(intfs).bind(bound);
								}

	/**
	 * Wraps the Invoker as a Proxied object for the interfaces
	 * specified by Invoker.getInterfaces().
	 */
	public static Proxied toInvocable(Invoker invoker)
						{
							// Uses the invoker's own interfaces, so the proxy exposes the same
							// set.
							return toInvocable(invoker, invoker.getInterfaces());
						}

	/**
	 * Wraps the Invoker as a Proxied object for the interfaces specified.
	 */
	public static Proxied toInvocable(Invoker invoker, Class[] intfs)
						{
							return InvokerType.forInterfaces(intfs).proxy(invoker);
						}
}
