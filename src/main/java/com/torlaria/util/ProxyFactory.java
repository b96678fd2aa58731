/*
 * Builds the bytecode of a proxy class named after the first interface plus "$Proxy", which
 * extends the given superclass and implements Proxied and the given interfaces. The constructor
 * fills a ProxyInfo with the interfaces and methods before calling its init. generateClassBytes
 * then drives a CodeBuilder: each listed method gets a body that passes the invoker, the method's
 * index and its boxed arguments to a ProxyInfo invoke method. Class constants are looked up once
 * and cached in static fields.
 */
package com.torlaria.util;

import java.lang.reflect.Method;

/**
 * ProxyFactory generates the class bytes of dynamic proxies
 *
 */
class ProxyFactory {
	Class[] interfaces;
	Class superclass;
	Method[] methods;
	ProxyInfo handler;
	private static String proxySuffix = "$Proxy";
	private static String infoField = "$info";
	private static String invokerField = "$invoker";
	Class proxyClass;

	/**
	 * Parameter types (Invoker, int, Object[]) of the ProxyInfo invoke methods that each generated
	 * proxy method calls.
	 */
	private static final Class[] handlerArgTypes;
	/**
	 * Single Proxied parameter of the ProxyInfo toString call used by the fallback toString.
	 */
	private static final Class[] zTypes;
	static {
		Class c1 = ProxyFactory.proxyInvokerClass;
		if (c1 == null)
			c1 = proxyInvokerClass = Invoker.class;
		Class c2 = ProxyFactory.objectArrayClass;
		if (c2 == null)
			c2 = objectArrayClass = loadClass("[Ljava.lang.Object;");
		Class[] t = new Class[3];
		t[0] = c1;
		t[1] = Integer.TYPE;
		t[2] = c2;
		handlerArgTypes = t;
		Class c3 = ProxyFactory.proxiedClass;
		if (c3 == null)
			c3 = proxiedClass = Proxied.class;
		Class[] temp = new Class[1];
		temp[0] = c3;
		zTypes = temp;
	}

	/**
	 * The info object receives the interfaces and methods before init runs with this factory, so
	 * init can read both.
	 */
	ProxyFactory(Class superclass, Class[] interfaces, Method[] methods) {
		this.superclass = superclass;
		this.interfaces = interfaces;
		this.methods = methods;
		handler = new ProxyInfo();
		handler.interfaces = interfaces;
		handler.methods = methods;
		handler.init(this);
	}

	static byte[] buildClassBytes(ProxyFactory p) {
		return p.generateClassBytes();
	}

	static String getInfoField() {
		return infoField;
	}

	static String getProxySuffix() {
		return proxySuffix;
	}

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, so the static block and the
	 * caches need no catch clauses.
	 */
	static Class loadClass(String s) {
		Class t = null;
		try {
			t = Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return t;
	}

	private byte[] generateClassBytes() {
		String s = proxyClassName();
		// One slot is reserved for Proxied, and non-interface entries are only checked; superclass
		// Object with {Runnable, Object} gives {Proxied, Runnable}.
		int argCount = 1;
		for (int i = 0; i < interfaces.length; i++)
			if (interfaces[i].isInterface())
				argCount++;
		Class[] arrayclass = new Class[argCount];
		Class zClass = proxiedClass;
		if (zClass == null)
			zClass = proxiedClass = Proxied.class;
		arrayclass[0] = zClass;
		int j = 1;
		for (int i1 = 0; i1 < interfaces.length; i1++) {
			Class c1 = interfaces[i1];
			if (c1.isInterface())
				arrayclass[j++] = c1;
			else if (!superclass.isAssignableFrom(c1))
				throw new RuntimeException(new StringBuffer().append("unexpected: ").append(c1).toString());
		}

		CodeBuilder builder = new CodeBuilder(s, 17, superclass, arrayclass);
		Class c2 = proxyBaseClass;
		if (c2 == null)
			c2 = proxyBaseClass = ProxyInfo.class;
		Class a0Class = c2;
		builder.addField(9, c2, infoField);
		Class pClass = proxyInvokerClass;
		if (pClass == null)
			pClass = proxyInvokerClass = Invoker.class;
		builder.addField(2, pClass, invokerField);
		builder.addMethod(1, pClass, "getInvoker", new Class[0]);
		// Argument 0 is the proxy itself, so getInvoker returns its invoker field.
		builder.emitOp(0);
		builder.getField(builder, invokerField);
		builder.endMethod();
		Class acClass = classArrayClass;
		if (acClass == null)
			acClass = classArrayClass = loadClass("[Ljava.lang.Class;");
		builder.addMethod(1, acClass, "getParameterTypes", new Class[0]);
		builder.emitOp(0);
		builder.getField(builder, infoField);
		builder.invokeMethod(a0Class, "copyTargetTypes", new Class[0]);
		builder.endMethod();
		boolean flag = false;
		for (int k = 0; k < methods.length; k++) {
			Method method = methods[k];
			String name = method.getName();
			Class returnType = method.getReturnType();
			Class[] params = method.getParameterTypes();
			// Remembers a declared no-argument toString so that the fallback one is not added.
			if (name.equals("toString") && (params.length == 0))
				flag = true;
			builder.addMethod(17, returnType, name, params);
			builder.getField(builder, infoField);
			builder.emitOp(0);
			builder.getField(builder, invokerField);
			builder.pushInt(k);
			// Methods without parameters share NOARGS instead of an empty array; others fill a new
			// Object[] whose element i3 holds argument 1 + i3, with primitives boxed by wrap.
			if (params.length == 0)
				builder.getStaticField(a0Class, "NOARGS");
			else {
				builder.pushInt(params.length);
				Class objClass = objectClass;
				if (objClass == null)
					objClass = objectClass = loadClass("java.lang.Object");
				builder.newArray(objClass);
				for (int i3 = 0; i3 < params.length; i3++) {
					Class c4 = params[i3];
					builder.dup();
					builder.pushInt(i3);
					// Argument 1 + i3; the builder finds its local slot, long and double taking
					// two.
					builder.emitOp(1 + i3);
					if (c4.isPrimitive())
						builder.invokeMethod(a0Class, "wrap", new Class[] {c4});
					objClass = objectClass;
					if (objClass == null)
						objClass = objectClass = loadClass("java.lang.Object");
					builder.arrayStore(objClass);
				}
			}

			String as = "invoke";
			Class c4 = returnType;
			// Primitive returns pick a typed invoke by capitalising the type name: int gives
			// invokeInt, boolean gives invokeBoolean; void and reference returns use invoke.
			if (c4.isPrimitive() && c4 != Void.TYPE) {
				String s1 = c4.getName();
				as = new StringBuffer().append(as).append(Character.toUpperCase(s1.charAt(0))).append(
				        s1.substring(1)).toString();
			}
			builder.invokeMethod(a0Class, as, handlerArgTypes);
			if (!c4.isPrimitive()) {
				Class objClass = objectClass;
				if (objClass == null)
					objClass = objectClass = loadClass("java.lang.Object");
				// Non-Object reference returns are cast to their class after the invoke call.
				if (c4 != objClass)
					builder.checkCast(c4);
			}
			builder.endMethod();
		}

		// Without a declared toString, the proxy gets one that passes itself to the info's
		// toString(Proxied).
		if (!flag) {
			Class c3 = stringClass;
			if (c3 == null)
				c3 = stringClass = loadClass("java.lang.String");
			builder.addMethod(1, c3, "toString", new Class[0]);
			builder.emitOp(0);
			builder.invokeMethod(a0Class, "toString", zTypes);
			builder.endMethod();
		}
		// The constructor takes the invoker, runs the superclass no-argument constructor, then
		// stores the invoker.
		builder.addMethod(1, Void.TYPE, "<init>", new Class[] {pClass});
		builder.emitOp(0);
		builder.invokeMethod(superclass, "<init>", new Class[0]);
		builder.emitOp(0);
		builder.emitOp(1);
		builder.putField(builder, invokerField);
		builder.endMethod();
		return builder.toBytes();
	}

	/**
	 * An empty interfaces array throws here; with java.lang.Runnable first, the name is
	 * java.lang.Runnable$Proxy.
	 */
	String proxyClassName() {
		String s = interfaces[0].getName();
		return new StringBuffer().append(s).append(proxySuffix).toString();
	}

	Class getProxyClass() {
		return proxyClass;
	}

	// cached class lookups, loaded lazily
	static Class proxyInvokerClass;
	static Class objectArrayClass;
	static Class proxiedClass;
	static Class proxyBaseClass;
	static Class classArrayClass;
	static Class objectClass;
	static Class stringClass;
}
