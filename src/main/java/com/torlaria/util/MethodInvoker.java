/*
 * Invoker that forwards calls of one proxied method to an implementation method on a target object
 * by reflection, as built by ReflectionHelper.createInvoker.
 */
package com.torlaria.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

final class MethodInvoker implements Invoker {
    private final Object target;
    private final Method method,implementation;

    MethodInvoker(Method method, Object target, Method implementation) {
        this.method = method;
        this.target = target;
        this.implementation = implementation;
    }

    public Class[] getInterfaces() {
        return new Class[] {
            method.getDeclaringClass(),
            ReflectionHelper.class
        };
    }

    public Object invoke(Member obj, Object[] args) throws Invoker.TargetException {
        // Dispatch depends on equality with the stored proxied Method; args go to the
        // implementation unchanged.
        if (method.equals(obj))
            try {
                return implementation.invoke(target,args);
            }
            catch (InvocationTargetException targetE) {
                // InvocationTargetException carries what the implementation threw,
                // IllegalAccessException a refused call; both reach the caller wrapped in
                // TargetException.
                throw new Invoker.TargetException(targetE);
            }
            catch (IllegalAccessException accessE) {
                throw new Invoker.TargetException(accessE);
            }
        else {
            // any other member gets the default value of its own return type
            return ReflectionHelper.defaultValue(((Method) obj).getReturnType());
        }
    }

    public String toString() {
        return target.toString();
    }
}
