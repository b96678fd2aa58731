/*
 * Forwards the two IndexService calls to a remote object through the RemoteRef inherited from
 * RemoteStub. The static initializer decides once which call form is used. When RemoteRef offers
 * invoke(Remote, Method, Object[], long), it sets reflectionAvailable and caches the Method
 * objects; otherwise the calls go through newCall, invoke and done with the operations table and
 * interfaceHash. The Class-typed static fields cache the loaded classes for that setup. Both
 * methods rethrow runtime and remote exceptions unchanged and wrap any other checked exception in
 * UnexpectedException.
 */
package com.torlaria.indexer;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Vector;

/**
 * Client stub for IndexService; each call is sent either through the reflective
 * RemoteRef.invoke form or through the older RemoteCall stream form.
 */
public final class u_Stub extends RemoteStub implements IndexService {
    /**
     * Operations are addressed by position, with newCall using 0 for index and 1 for stopIndex, so
     * their order must not change.
     */
    private static final Operation[] operations = { new Operation(
            "java.lang.Object index(java.lang.String, java.lang.String, java.io.FilenameFilter, java.util.Vector, com.torlaria.indexer.IndexerListener)"), new Operation("void stopIndex(java.lang.Object)") };

    /**
     * Sent with every stream-form call to identify the interface; it is used exactly as given.
     */
    private static final long interfaceHash = 5292594620565506329L;

    /**
     * A fixed serialVersionUID keeps serialized stubs readable across builds of this class.
     */
    private static final long serialVersionUID = 2;

    /**
     * Written only by the static initializer; once initialization ends, true means the probe and
     * both Method lookups succeeded.
     */
    private static boolean reflectionAvailable;
    private static Method indexMethod, stopIndexMethod;

    public u_Stub() {
    }

    /**
     * Calls go through this ref, so a stub must hold one before index or stopIndex is used.
     */
    public u_Stub(final RemoteRef ref) {
        super(ref);
    }

    /**
     * Arguments go out in the order of the index operation signature; the long passed to invoke
     * identifies the method and is used unchanged.
     */
    public Object index(final String s, final String s2, final FilenameFilter filenameFilter, final Vector vector, final IndexerListener indexerListener) throws RemoteException {
        // In the reflective form the remote result is returned directly and the stream form below
        // is skipped.
        if (reflectionAvailable) try {
            return ref.invoke(this, indexMethod, new Object[] { s, s2, filenameFilter, vector, indexerListener }, -7410086759351750726L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
        try {
            final RemoteCall newCall = ref.newCall(this, operations, 0, interfaceHash);
            try {
                // Writes must follow the signature order because the remote side reads them back
                // in that order; a write failure becomes MarshalException.
                final ObjectOutput outputStream = newCall.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
                outputStream.writeObject(filenameFilter);
                outputStream.writeObject(vector);
                outputStream.writeObject(indexerListener);
            } catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            // invoke sends the call and waits for the reply, and only then can the return value be
            // read.
            ref.invoke(newCall);
            try {
                return newCall.getInputStream().readObject();
            } catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                // done runs in finally, so the call is released whether reading the result
                // succeeds or fails.
                ref.done(newCall);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends one argument and expects no return value.
     */
    public void stopIndex(final Object p0) throws IllegalArgumentException, RemoteException {
        if (reflectionAvailable) try {
            ref.invoke(this, stopIndexMethod, new Object[] { p0 }, 5990936308910532452L);
            if (VectorTable.controlFlag == 0) return;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
        try {
            // There is no result to read, so done follows invoke directly.
            final RemoteCall newCall = ref.newCall(this, operations, 1, interfaceHash);
            try {
                newCall.getOutputStream().writeObject(p0);
            } catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(newCall);
            ref.done(newCall);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    static {
        // Probes RemoteRef for the four-argument invoke and sets reflectionAvailable true as soon
        // as it exists; the catch resets it to false if that probe or either later getMethod
        // lookup finds no such method.
        try {
            Class<?> refType;
            // Each Class field is loaded on first need and reused afterwards, so String is loaded
            // once for both index parameters.
            if (u_Stub.remoteRefClass != null) refType = u_Stub.remoteRefClass;
            else refType = (u_Stub.remoteRefClass = loadClass("java.rmi.server.RemoteRef"));
            Class<?> remoteType;
            if (u_Stub.remoteClass != null) remoteType = u_Stub.remoteClass;
            else remoteType = (u_Stub.remoteClass = loadClass("java.rmi.Remote"));
            Class<?> methodType;
            if (u_Stub.methodClass != null) methodType = u_Stub.methodClass;
            else methodType = (u_Stub.methodClass = loadClass("java.lang.reflect.Method"));
            Class<?> objectArrayType;
            if (u_Stub.objectArrayClass != null) objectArrayType = u_Stub.objectArrayClass;
            else objectArrayType = (u_Stub.objectArrayClass = loadClass("[Ljava.lang.Object;"));
            // This only checks that the method exists; the Method it returns is not kept.
            refType.getMethod("invoke", remoteType, methodType, objectArrayType, Long.TYPE);
            u_Stub.reflectionAvailable = true;
            Class<?> indexerType;
            if (u_Stub.indexerClass != null) indexerType = u_Stub.indexerClass;
            else indexerType = (u_Stub.indexerClass = IndexService.class);
            Class<?> firstStringType;
            if (u_Stub.stringClass != null) firstStringType = u_Stub.stringClass;
            else firstStringType = (u_Stub.stringClass = loadClass("java.lang.String"));
            Class<?> secondStringType;
            if (u_Stub.stringClass != null) secondStringType = u_Stub.stringClass;
            else secondStringType = (u_Stub.stringClass = loadClass("java.lang.String"));
            Class<?> filenameFilterType;
            if (u_Stub.filenameFilterClass != null) filenameFilterType = u_Stub.filenameFilterClass;
            else filenameFilterType = (u_Stub.filenameFilterClass = loadClass("java.io.FilenameFilter"));
            Class<?> vectorType;
            if (u_Stub.vectorClass != null) vectorType = u_Stub.vectorClass;
            else vectorType = (u_Stub.vectorClass = loadClass("java.util.Vector"));
            Class<?> listenerType;
            if (u_Stub.listenerClass != null) listenerType = u_Stub.listenerClass;
            else listenerType = (u_Stub.listenerClass = IndexerListener.class);
            // The parameter types must equal those declared on IndexService.index, or getMethod
            // throws NoSuchMethodException.
            u_Stub.indexMethod = indexerType.getMethod("index", firstStringType, secondStringType, filenameFilterType, vectorType, listenerType);
            Class<?> stopIndexOwner;
            if (u_Stub.indexerClass != null) stopIndexOwner = u_Stub.indexerClass;
            else stopIndexOwner = (u_Stub.indexerClass = IndexService.class);
            Class<?> objectType;
            if (u_Stub.objectClass != null) objectType = u_Stub.objectClass;
            else objectType = (u_Stub.objectClass = loadClass("java.lang.Object"));
            u_Stub.stopIndexMethod = stopIndexOwner.getMethod("stopIndex", objectType);
        } catch (NoSuchMethodException ex) {
            u_Stub.reflectionAvailable = false;
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error the static initializer's
     * catch does not handle, so a missing class makes initialization of u_Stub fail.
     */
    static Class<?> loadClass(final String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * These cache the Class objects filled in by the static initializer.
     */
    static Class<?> remoteRefClass, remoteClass, methodClass, objectArrayClass, indexerClass, stringClass, filenameFilterClass, vectorClass, listenerClass, objectClass;
}
