package com.torlaria.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The methods of a set of interfaces: binds them to target objects and makes proxies of them over
 * an Invoker. One InvokerType is kept for each set, so its proxy class is generated once.
 */
public final class InvokerType {
	/**
	 * Keyed by the list of interfaces in order; the same set in another order makes another type.
	 */
	private static final Hashtable types = new Hashtable();

	/** The interface names, for printing. */
	final String name;
	private final Class[] interfaces;
	private final Method[] methods;
	private ProxyFactory factory;

	private InvokerType(Class[] interfaces) {
		this.interfaces = interfaces;
		StringBuffer names = new StringBuffer();
		Vector list = new Vector();
		for (int i = 0; i < interfaces.length; i++) {
			names.append(i == 0 ? "" : ",").append(interfaces[i].getName());
			// a class among the interfaces (ReflectionHelper) adds no methods
			if (interfaces[i].isInterface())
				list.addAll(Arrays.asList(interfaces[i].getMethods()));
		}
		name = names.toString();
		methods = (Method[]) list.toArray(new Method[list.size()]);
	}

	public static InvokerType forInterface(Class intf) {
		return forInterfaces(new Class[] {intf});
	}

	/**
	 * Synchronized so one set never gets two types, and so two proxy classes.
	 */
	public static synchronized InvokerType forInterfaces(Class[] intfs) {
		// Cloned so later changes to the caller's array cannot change the key or this type's
		// interfaces.
		intfs = (Class[]) intfs.clone();
		InvokerType type = (InvokerType) types.get(Arrays.asList(intfs));
		if (type == null)
			types.put(Arrays.asList(intfs), type = new InvokerType(intfs));
		return type;
	}

	/** True when each wanted type is one of the given types or a supertype of one. */
	static boolean isCompatible(Class[] types, Class[] wanted) {
		for (int i = 0; i < wanted.length; i++) {
			int j = 0;
			// Each wanted type needs some given type assignable to it; an empty wanted list is
			// always compatible.
			while (j < types.length && !wanted[i].isAssignableFrom(types[j]))
				j++;
			if (j == types.length)
				return false;
		}
		return true;
	}

	public Method[] getMethods() {
		return (Method[]) methods.clone();
	}

	public Class[] getInterfaces() {
		return (Class[]) interfaces.clone();
	}

	public BoundInvoker bind(Object target) {
		return new BoundInvokerImpl(target, this);
	}

	/** Returns a new instance of the generated proxy class, forwarding its calls to the invoker. */
	public Proxied proxy(Invoker invoker) {
		// Only creating the factory is locked; all proxies of this type then share its class.
		synchronized (this) {
			if (factory == null)
				factory = new ProxyFactory(Object.class, interfaces, methods);
		}
		try {
			return (Proxied) factory.getProxyClass().getConstructor(new Class[] {Invoker.class})
				.newInstance(new Object[] {invoker});
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Calls the method on the target; what goes wrong in the call comes out as a TargetException. */
	public Object invoke(Object target, Member method, Object[] args) throws Invoker.TargetException {
		try {
			// The member is cast to Method, so any other member throws ClassCastException.
			return ((Method) method).invoke(target, args);
		} catch (InvocationTargetException e) {
			// An exception thrown by the method and a denied access both reach the caller as a
			// TargetException.
			throw new Invoker.TargetException(e);
		} catch (IllegalAccessException e) {
			throw new Invoker.TargetException(e);
		}
	}
}
