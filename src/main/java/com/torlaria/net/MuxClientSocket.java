package com.torlaria.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

//
// This class sends the connection request of a virtual channel
// to a MuxServer entry port.
//
public class MuxClientSocket extends Socket
{
    // Build an unconnected socket
    MuxClientSocket()
    {
    }

    public MuxClientSocket (String host, int muxPort, int serverPort)
      throws IOException
    {
	super(host, serverPort);
	DataOutputStream outs = new DataOutputStream(getOutputStream());
	// Sent as a 4-byte big-endian int. MuxServer looks it up directly in its sessions table, so it
	// must equal the channel key, not the combined port value.
	outs.writeInt(muxPort);
	outs.flush();
    }

    public MuxClientSocket (InetAddress addr, int muxPort, int serverPort)
      throws IOException
    {
	super(addr, serverPort);
	DataOutputStream outs = new DataOutputStream(getOutputStream());
	outs.writeInt(muxPort);
	outs.flush();
    }
}
