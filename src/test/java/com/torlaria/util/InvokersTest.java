/*
 * Tests the reflective invoker layer. Invokers lists an interface's methods and binds a target
 * object to it as a BoundInvoker. toInvocable wraps any Invoker in a generated proxy that
 * implements its interfaces. ReflectionHelper builds a proxy that routes one interface method to a
 * named method of a target. Calc covers each primitive kind, arrays, void and a throwing method,
 * so every argument and return conversion of the proxy is reached; English offers two hello
 * overloads for method matching.
 */
package com.torlaria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class InvokersTest {

    public interface Calc {
        double sum(int a, long b, double c);
        String join(String s, char c, boolean b, Object o);
        boolean check(short s, byte b, float f);
        String[] split(String s);
        void fail(String message);
    }

    public interface Greeter {
        String greet(String name);
        int count();
        String wave(long times);
    }

    public static class CalcImpl implements Calc {
        public double sum(int a, long b, double c) { return a + b + c; }
        public String join(String s, char c, boolean b, Object o) { return s + c + b + o; }
        public boolean check(short s, byte b, float f) { return s + b == f; }
        public String[] split(String s) { return s.split(","); }
        public void fail(String message) { throw new IllegalStateException(message); }
        public String toString() { return "calc"; }
    }

    public static class English {
        public String hello(Object name) { return "Hello, " + name; }
        public String hello(int count) { return "Hello x" + count; }
        public String toString() { return "english"; }
    }

    @Test
    public void listsInterfaceMethodsAndBindsThemToATarget() throws Exception {
        Set names = new TreeSet();
        Method[] methods = Invokers.getMethods(Calc.class);
        for (int i = 0; i < methods.length; i++)
            names.add(methods[i].getName());
        // TreeSet sorts the names, so the check does not depend on reflection order.
        assertEquals("[check, fail, join, split, sum]", names.toString());

        CalcImpl target = new CalcImpl();
        BoundInvoker bound = Invokers.bindInvoker(target, Calc.class);
        Method sum = Calc.class.getMethod("sum", int.class, long.class, double.class);
        // Arguments go in boxed, and 1 + 2 + 3.5 comes back as a boxed 6.5.
        assertEquals(6.5, bound.invoke(sum, new Object[] {1, 2L, 3.5}));
        assertSame(target, Invokers.targetOf(bound));
        // The name is the interface's binary name, hence $Calc, followed by the target's toString
        // in brackets.
        assertEquals(InvokersTest.class.getName() + "$Calc[calc]", bound.toString());
    }

    @Test
    public void generatedProxyForwardsPrimitiveAndObjectCalls() {
        final Invoker target = Invokers.bindInvoker(new CalcImpl(), Calc.class);
        final Member[] called = new Member[1];
        // Records which method the proxy passed, then forwards the call to the bound CalcImpl.
        Invoker invoker = new Invoker() {
            public Class[] getInterfaces() { return new Class[] {Calc.class}; }
            public Object invoke(Member method, Object[] args) throws Invoker.TargetException {
                called[0] = method;
                return target.invoke(method, args);
            }
            public String toString() { return "recorder"; }
        };
        Proxied proxied = Invokers.toInvocable(invoker);
        Calc calc = (Calc) proxied;
        // 3 + (1 << 2) + 3.25 = 10.25, which is exact in binary, so a delta of 0 holds.
        assertEquals(10.25, calc.sum(3, 1L << 2, 3.25), 0);
        assertEquals("sum", called[0].getName());
        // 7 is boxed to an Integer for the Object parameter and printed by string concatenation.
        assertEquals("a-true7", calc.join("a", '-', true, 7));
        assertTrue(calc.check((short) 2, (byte) 3, 5f));
        assertArrayEquals(new String[] {"x", "y"}, calc.split("x,y"));
        assertSame(invoker, proxied.getInvoker());
        // getParameterTypes reports the invoker's interfaces, and toString is answered by the
        // invoker.
        assertArrayEquals(new Class[] {Calc.class}, proxied.getParameterTypes());
        assertEquals("recorder", proxied.toString());
        // a proxy for the same interfaces hands back its invoker
        assertSame(invoker, Invokers.getInvoker(proxied, Calc.class));
    }

    @Test
    public void reflectionHelperProxiesOneMethod() {
        // greet is routed to English.hello, and a String argument can only match hello(Object).
        Greeter greeter = (Greeter) ReflectionHelper.invokeMethod(Greeter.class, "greet", new English(), "hello");
        assertEquals("Hello, Bob", greeter.greet("Bob"));
        // count is not the routed method, yet the call returns 0 instead of failing.
        assertEquals(0, greeter.count());
        assertEquals("english", greeter.toString());
        // the proxy of a platform interface still reaches this program's classes
        javax.swing.event.ChangeListener listener = (javax.swing.event.ChangeListener)
            ReflectionHelper.invokeMethod(javax.swing.event.ChangeListener.class, "stateChanged", new English(), "hello");
        // stateChanged is void, so only the absence of an exception is checked here.
        listener.stateChanged(new javax.swing.event.ChangeEvent(this));
        assertEquals("english", listener.toString());
    }

    @Test
    public void targetExceptionsComeOutAsTargetException() throws Exception {
        Invoker bound = Invokers.bindInvoker(new CalcImpl(), Calc.class);
        try {
            bound.invoke(Calc.class.getMethod("fail", String.class), new Object[] {"boom"});
            fail();
        } catch (Invoker.TargetException e) {
            // The target's own exception sits two causes deep under the TargetException.
            assertEquals("boom", e.getCause().getCause().getMessage());
        }
        // Calc.fail declares no exception, so the proxied call is caught as Exception and its type
        // is checked.
        try {
            ((Calc) Invokers.toInvocable(bound)).fail("bang");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof Invoker.TargetException);
            assertEquals("bang", e.getCause().getCause().getMessage());
        }
    }

    @Test
    public void incompatibleTypesAreNotMatched() {
        Proxied proxied = Invokers.toInvocable(Invokers.bindInvoker(new CalcImpl(), Calc.class));
        // a proxy of other interfaces is bound as a plain target
        Invoker invoker = Invokers.getInvoker(proxied, Greeter.class);
        assertNotSame(proxied.getInvoker(), invoker);
        // The new invoker's target is the proxy itself, not the CalcImpl behind it.
        assertSame(proxied, ((BoundInvoker) invoker).getTarget());
        assertArrayEquals(new Class[] {Greeter.class}, invoker.getInterfaces());
        // no hello(...) of the target accepts a long
        try {
            // The match fails while the proxy is being made, before wave is ever called.
            ReflectionHelper.invokeMethod(Greeter.class, "wave", new English(), "hello");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("no such method hello"));
        }
        // an invoker's answer of the wrong type fails at the proxy's return
        Calc calc = (Calc) Invokers.toInvocable(new Invoker() {
            public Class[] getInterfaces() { return new Class[] {Calc.class}; }
            public Object invoke(Member method, Object[] args) { return "text"; }
        });
        try {
            // The invoker answers "text" for a method that returns double, so the call throws
            // ClassCastException instead of returning.
            calc.sum(1, 2, 3);
            fail();
        } catch (ClassCastException e) {
        }
    }
}
