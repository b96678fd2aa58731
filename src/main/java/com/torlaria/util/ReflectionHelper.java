/*
 * Builds proxies that route one named method of a proxied type to a same-named method of a target
 * object. invokeMethod finds the proxied method by name, finds a target method whose parameters
 * accept the proxied method's parameter types, swaps in a public declaration where one exists, and
 * wraps both in a MethodInvoker made invocable through Invokers.toInvocable. It also supplies the
 * default values MethodInvoker returns for other members.
 */
package com.torlaria.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Binds proxied methods to matching methods of target objects. */
public abstract class ReflectionHelper implements Proxied {
    private static final Character defaultChar = new Character('\0');
    private static final Byte defaultByte = new Byte((byte)0);

    private ReflectionHelper() {}

    static Object defaultValue(Class returnType) {
        return primitiveDefault(returnType);
    }

    public static Object invokeMethod(Class proxiedClass, String methodName, Object target, String targetMethodName) {
        Method method = ReflectionHelper.findMethod(proxiedClass, methodName);
        return ReflectionHelper.createInvoker(method, target, findMatchingMethod(target, targetMethodName, method.getParameterTypes()));
    }

    public static Object createInvoker
      (Method method, Object target, Method implementation)
    {
        return Invokers.toInvocable(new MethodInvoker(method,target,implementation));
    }

    public abstract Invoker getInvoker();

    private static Method findMethod(Class proxiedClass, String methodName) {
        Method method = null;
        Method[] methods = proxiedClass.getMethods();
        for (int i=0; i<methods.length; ++i) {
            if (methodName.equals(methods[i].getName())) {
                // Matching is by name alone over all public methods, inherited ones included, so
                // overloads sharing the name count as ambiguous.
                if (method != null) throw new RuntimeException
                  ("ambiguous method: "+methods[i]+" vs. "+method);
                method = methods[i];
            }
        }
        if (method == null) throw new RuntimeException
          ("no such method "+methodName+" in "+proxiedClass);
        return method;
    }

    private static Method findMatchingMethod
      (Object       proxiedObject,
       String       methodName,
       Class[]      parameterTypes)
    {
        Method method = null;
        Method[] methods = proxiedObject.getClass().getMethods();
        for (int i=0; i<methods.length; ++i) {
            if (!methodName.equals(methods[i].getName())) continue;
            Method m = methods[i];
            Class[] classes = m.getParameterTypes();
            // Both length tests together mean equal counts; each target parameter must be the same
            // as or a supertype of the proxied one, so a target taking Object accepts a proxied
            // String.
            if
            (   classes.length == parameterTypes.length
            &&  classes.length <= parameterTypes.length)
            {
                int j;
                for (j=0; j<classes.length; ++j) {
                    if (!classes[j].isAssignableFrom(parameterTypes[j])) break;
                }
                // j reaches the full length only if no parameter failed; a second match makes the
                // lookup throw as ambiguous.
                if (j == classes.length) {
                    if (method != null) throw new RuntimeException
                      ("ambiguous method: "+methods[i]+" vs. "+method);
                    method = methods[i];
                }
            }
        }
        if (method == null) throw new RuntimeException
          ("no such method "+methodName+" in "+proxiedObject.getClass());
        // Method.invoke refuses a public method of a non-public class from outside its package, so
        // the same method declared on a public supertype or interface is used when one is found.
        Method publicMethod = publicMethodFor(method);
        if (publicMethod != null) method = publicMethod;
        return method;
    }

    public abstract Class[] getParameterTypes();

    // references and void get null; every primitive gets a boxed zero or false
    private static final Object primitiveDefault(Class c) {
        if (!c.isPrimitive()) return null;
        if (c == void.class) return null;
        if (c == boolean.class) return Boolean.FALSE;
        if (c == char.class) return defaultChar;
        if (c == byte.class) return defaultByte;
        if (c == short.class) return Short.valueOf((short)0);
        if (c == int.class) return Integer.valueOf(0);
        if (c == long.class) return Long.valueOf(0L);
        if (c == float.class) return Float.valueOf(0f);
        // After the earlier checks only double is left.
        return Double.valueOf(0d);
    }

    private static Method publicMethodFor(Method method) {
        Class declaringClass = method.getDeclaringClass();
        if (Modifier.isPublic(method.getModifiers()) && Modifier.isPublic(declaringClass.getModifiers())) return method;
        // Otherwise the superclass is searched first, then each directly implemented interface,
        // each step recursing upward until a public declaration appears.
        Class superClass = declaringClass.getSuperclass();
        if (superClass != null) {
            Method superMethod = findPublicMethod(method, superClass);
            if (superMethod != null)
                return superMethod;
        }
        Class[] interfaces = declaringClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Method superMethod = findPublicMethod(method, interfaces[i]);
            if (superMethod != null)
                return superMethod;
        }
        return null;
    }

    private static Method findPublicMethod(Method method, Class superClass) {
        try {
            // getMethod matches the exact name and parameter types among public members; absence
            // yields null so the caller tries the next supertype.
            Method m = superClass.getMethod(method.getName(), method.getParameterTypes());
            return publicMethodFor(m);
        }
        catch (NoSuchMethodException e) {
            return null;
        }
    }
}
