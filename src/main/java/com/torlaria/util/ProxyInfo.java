package com.torlaria.util;

import java.lang.reflect.Method;

/**
 * The shared part of one generated proxy class, held in its static info field: the interfaces and
 * methods it was made for, and the calls its methods make to reach their Invoker.
 */
public class ProxyInfo {
	public static final Object[] NOARGS = new Object[0];

	Class[] interfaces;
	Method[] methods;

	/**
	 * Generates the factory's proxy class, defines it in a class loader of its own and makes this
	 * the class's info.
	 */
	void init(ProxyFactory factory) {
		byte[] bytes = ProxyFactory.buildClassBytes(factory);
		Class c = new Loader(interfaces[0].getClassLoader(), interfaces).define(factory.proxyClassName(), bytes);
		try {
			c.getField(ProxyFactory.getInfoField()).set(null, this);
		} catch (ReflectiveOperationException e) {
			throw new LinkageError(e.toString());
		}
		factory.proxyClass = c;
	}

	public Class[] copyTargetTypes() {
		return (Class[]) interfaces.clone();
	}

	/** Passes the call of method number index on to the invoker. */
	public Object invoke(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return invoker.invoke(methods[index], args);
	}

	public boolean invokeBoolean(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Boolean) invoke(invoker, index, args)).booleanValue();
	}

	public char invokeChar(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Character) invoke(invoker, index, args)).charValue();
	}

	public byte invokeByte(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Number) invoke(invoker, index, args)).byteValue();
	}

	public short invokeShort(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Number) invoke(invoker, index, args)).shortValue();
	}

	public int invokeInt(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Number) invoke(invoker, index, args)).intValue();
	}

	public long invokeLong(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Number) invoke(invoker, index, args)).longValue();
	}

	public float invokeFloat(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Number) invoke(invoker, index, args)).floatValue();
	}

	public double invokeDouble(Invoker invoker, int index, Object[] args) throws Invoker.TargetException {
		return ((Number) invoke(invoker, index, args)).doubleValue();
	}

	public static Object wrap(boolean v) {
		return Boolean.valueOf(v);
	}

	public static Object wrap(char v) {
		return Character.valueOf(v);
	}

	public static Object wrap(byte v) {
		return Byte.valueOf(v);
	}

	public static Object wrap(short v) {
		return Short.valueOf(v);
	}

	public static Object wrap(int v) {
		return Integer.valueOf(v);
	}

	public static Object wrap(long v) {
		return Long.valueOf(v);
	}

	public static Object wrap(float v) {
		return Float.valueOf(v);
	}

	public static Object wrap(double v) {
		return Double.valueOf(v);
	}

	/** A proxy that does not declare toString prints as its invoker. */
	public static String toString(Proxied proxy) {
		return String.valueOf(proxy.getInvoker());
	}

	/**
	 * Defines one generated class. What the first interface's loader does not see comes from the
	 * other interfaces' loaders or from this program's.
	 */
	private static final class Loader extends ClassLoader {
		private final Class[] interfaces;

		Loader(ClassLoader parent, Class[] interfaces) {
			super(parent);
			this.interfaces = interfaces;
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			for (int i = 1; i < interfaces.length; i++)
				try {
					return Class.forName(name, false, interfaces[i].getClassLoader());
				} catch (ClassNotFoundException e) {
				}
			return Class.forName(name, false, ProxyInfo.class.getClassLoader());
		}

		Class define(String name, byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}
}
