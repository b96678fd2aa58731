package com.torlaria.stream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

/**
 * An OutputStream that can be passed over RMI. Locally, writes go
 * straight to the wrapped OutputStream; once this object has been
 * serialized, writes are forwarded through an exported
 * RemoteOutputAdapter for the original stream.
 *
 * @see RemoteOutput
 * @see RemoteOutputAdapter
 */
public class RemoteOutputStream extends OutputStream implements Serializable {
    /**
     * target is set on the creating side. After deserialization it is null, and every call goes
     * through remote.
     */
    private RemoteOutput remote;
    private OutputStream target;
    /**
     * A fixed value keeps serialized copies readable across recompiles of this class.
     */
    static final long serialVersionUID = -6427515585306257239L;

    /**
     * Wrap an output stream and prepare it for shipping over a network
     * connection.
     * @param target the OutputStream to forward to.
     */
    public RemoteOutputStream(OutputStream target) throws RemoteException {
        this.target = target;
        // Port 0 lets RMI pick an anonymous port. Nothing in this class unexports the adapter.
        this.remote = ((RemoteOutput)UnicastRemoteObject.exportObject(new RemoteOutputAdapter(target), 0));
    }

    /**
     * Close the underlying OutputStream.
     */
    public void close() throws IOException {
        if (this.target != null) {
            this.target.close();
        } else {
            try {
                this.remote.close();
            } catch (RemoteException e) {
                // Only the message of the wrapped cause is kept. Other IOExceptions from the
                // remote side pass through unchanged.
                throw new IOException(e.detail.getMessage());
            }
        }
    }

    /**
     * Wrap the target output stream in a RemoteOutputStream object if
     * and only if we're in a server context. Otherwise, just return the
     * original OutputStream.
     * @param target the OutputStream to be wrapped.
     * @return either a RemoteOutputStream or the original OutputStream.
     */
    public static OutputStream wrap(OutputStream target) throws RemoteException {
        try {
            // getClientHost throws ServerNotActiveException unless this thread is handling an RMI
            // call, so wrapping happens only inside a remote method.
            RemoteServer.getClientHost();
            return  (new RemoteOutputStream(target));
            
        } catch (ServerNotActiveException e) {
            return  (target);
        }
    }

    /**
     * Flush the underlying OutputStream.
     */
    public void flush() throws IOException {
        if (this.target != null) {
            this.target.flush();
        } else {
            try {
                this.remote.flush();
            } catch (RemoteException e) {
                throw new IOException(e.detail.getMessage());
            }
        }
    }

    /**
     * Read the remote interface from an ObjectInputStream; the
     * deserialized copy has no local target.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.remote = (RemoteOutput) in.readObject();
        // writeObject sends only remote, so a deserialized copy must always forward through it.
        this.target = null;
    }

    /**
     * Write a byte to the underlying OutputStream.
     * @param b the byte to be written
     */
    public void write(int b) throws IOException {
        if (this.target != null) {
            this.target.write(b);
        } else {
            try {
                this.remote.write(b);
            } catch (RemoteException e) {
                throw new IOException(e.detail.getMessage());
            }
        }
    }

    /**
     * Write a complete block of bytes to the underlying OutputStream.
     * @param buf the buffer to be written.
     */
    public void write(byte[] buf) throws IOException {
        // Overridden so a whole-array write is one remote call.
        if (this.target != null) {
            this.target.write(buf);
        } else {
            try {
                this.remote.writeBytes(buf);
            } catch (RemoteException e) {
                throw new IOException(e.detail.getMessage());
            }
        }
    }

    /**
     * Write a specified range of bytes to the underlying OutputStream.
     * @param buf the buffer to write
     * @param offset the offset into the buffer to the first byte
     * @param len the number of bytes to be written
     */
    public void write(byte[] buf, int offset, int len) throws IOException {
        // Without this override, OutputStream would write byte by byte, with one remote call for
        // each.
        if (this.target != null) {
            this.target.write(buf, offset, len);
        } else {
            try {
                this.remote.writeRange(buf, offset, len);
            } catch (RemoteException e) {
                throw new IOException(e.detail.getMessage());
            }
        }
    }

    /**
     * Serialize the remote interface to an ObjectOutputStream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // remote is the stub returned by exportObject, so the receiver gets a reference back to
        // the adapter rather than the stream.
        out.writeObject(this.remote);
    }
}
