/*
 * Remote interface whose single method returns a greeting over RMI.
 */
package com.torlaria.net;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface HelloService extends Remote
{
    public String getGreeting() throws RemoteException;
}
