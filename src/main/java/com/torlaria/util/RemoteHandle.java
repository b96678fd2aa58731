package com.torlaria.util;

import java.rmi.Remote;
import java.rmi.server.RemoteServer;
import java.rmi.server.RemoteStub;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

/** Provides a layer of indirection between a Remote implementor and the
  * Remote objects that it contains. This class associates a stub with
  * a Remote object so that the exported stubs of the object are
  * returned to any remote method invocation. It also implements
  * equals() so that cached RemoteHandle references can be dereferenced
  * correctly when they are used in collections. */
public class RemoteHandle {
    Remote remote;
    RemoteStub stub;

    /** Creates a new handle for the given Remote object. */
    public RemoteHandle(Remote remote) {
        this.remote = remote;
        this.stub = null;
    }

    /** Creates a new handle for the given Remote object and its stub. */
    public RemoteHandle(Remote remote, RemoteStub stub) {
        this.remote = remote;
        this.stub = stub;
    }
     /** Compare to be equal to that. */
    public boolean equals(Object that) {
        // A server object is compared with the wrapped remote, and a stub with this handle's stub.
        if (that instanceof RemoteServer) {
            return remote.equals(that);
        }
        else if (that instanceof RemoteStub) {
            return getStub().equals(that);
        }
        else if (that instanceof RemoteHandle) {
            // Two handles are compared by what each resolves to in the current call context.
            return resolve().equals(((RemoteHandle)that).resolve());
        }
        else
            return false;
    }

    /** Returns the stub if served to a remote client. */
    public Remote resolve() {
        // getClientHost succeeds only while a remote call is being served, and that selects the
        // stub.
        try {
            RemoteServer.getClientHost();
            return getStub();
        }
        catch (ServerNotActiveException e) {
            return remote;
        }
    }

    /** Returns the underlying object. */
    public Remote getRemote() { return remote; }

    /** Returns the stub, if any, that was created for this object, otherwise creates an
       exported stub.
       @return the stub, if any, that was created for this object, otherwise creates an
       exported stub. */
    public RemoteStub getStub() {
        try {
            // Export happens once; later calls reuse the cached stub.
            if (stub == null) {
                stub = UnicastRemoteObject.exportObject(remote);
            }
        }
        catch (Exception e) { throw new IllegalStateException("Could not export remote object", e); }
        return stub;
    }
// Override
    public int hashCode() {
        return resolve().hashCode();
    }
}
