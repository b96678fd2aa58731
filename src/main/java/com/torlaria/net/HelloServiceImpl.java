/*
 * Implements the greeting service by returning the fixed text Hello World!
 */
package com.torlaria.net;

import java.rmi.RemoteException;

public class HelloServiceImpl implements HelloService
{
    public String getGreeting() throws RemoteException
    {
	return "Hello World!";
    }
}
