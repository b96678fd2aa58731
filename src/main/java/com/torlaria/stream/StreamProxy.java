package com.torlaria.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class proxies two separate endpoints together: what is read
 * from one endpoint's input is written to the other's output. One
 * thread handles each transmission direction, so transmissions back
 * and forth can happen simultaneously.
 */
public class StreamProxy {
    Thread atobThread;
    Thread btoaThread;
    InputStream inputA;
    OutputStream outputA;
    InputStream inputB;
    OutputStream outputB;

    public StreamProxy(InputStream ina,OutputStream outa,
                       InputStream inb,OutputStream outb
                       ) {
        this.inputA = ina;
        this.outputA = outa;
        this.inputB = inb;
        this.outputB = outb;

        // Both threads start in the constructor, so data flows as soon as the proxy exists.
        atobThread = new ForwardingThread(this,"StreamProxy-AtoB");
        btoaThread = new PumpThread(this,"StreamProxy-BtoA");

        atobThread.start();
        btoaThread.start();
    }

    /**
     * Wait until both proxy threads have finished.
     */

    public void join() throws InterruptedException {
        // An interrupt while waiting is swallowed and the second thread is still joined. This
        // never throws InterruptedException, and the interrupt flag is not restored.
        try {
            atobThread.join();
        } catch (InterruptedException ie) { }
        
        try {
            btoaThread.join();
        } catch (InterruptedException ie) { }
    }

    protected int readA(byte[] buf,int offset,int len) throws IOException {
        return inputA.read(buf,offset,len);
    }

    protected int readB(byte[] buf,int offset,int len) throws IOException {
        return inputB.read(buf,offset,len);
    }

    /**
     * Disconnect both endpoints: interrupt both threads, then close all streams.
     */
    public void close() {
        // Closing the streams is what makes a blocked read fail, which ends the forwarding loop.
        atobThread.interrupt();
        btoaThread.interrupt();

        // The first close that throws skips the remaining ones.
        try {
            inputA.close();
            inputB.close();
            outputA.close();
            outputB.close();
        } catch (IOException ioe) { }
    }

    protected void writeA(byte[] buf,int offset,int len) throws IOException {
        outputA.write(buf,offset,len);
    }

    protected void writeB(byte[] buf,int offset,int len) throws IOException {
        outputB.write(buf,offset,len);
    }
}
