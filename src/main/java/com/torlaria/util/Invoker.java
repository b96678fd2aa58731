package com.torlaria.util;

import java.lang.reflect.Member;

/** Implemented by objects that handle dynamic proxy method invocations. */
public interface Invoker {
    /** Returns the classes that a proxy handled by this invoker implements. */
    Class[] getInterfaces();

    /** Handles an invocation of the given method with the given arguments. */
    Object invoke(Member method, Object[] argument) throws Invoker.TargetException;

    /** Carries the exception that an invoked method, or the call itself, has thrown. */
    class TargetException extends Exception {
        public TargetException(Throwable cause) {
            super(cause);
        }
    }
}
