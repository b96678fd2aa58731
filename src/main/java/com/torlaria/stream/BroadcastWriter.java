package com.torlaria.stream;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A writer that repeats its output to multiple writers. This
 * is useful, for instance, to copy an information stream to
 * both the console and a file.
 */
public class BroadcastWriter extends Writer implements Runnable {

    /**
     * The set of writers which receive our output.
     */
    protected Vector writers;
    
    /**
     * Handle blocking by having a separate thread. This thread
     * takes pending writes off the queue and passes them on to
     * each element of writers.
     */
    protected Thread thread;

    /**
     * The list of pending writes.
     */
    protected Vector pending;

    /**
     * Object we can use for synchronization and waiting.
     */
    protected final Object lock;

    /**
     * Set by close; the thread ends once the pending writes are passed on.
     */
    protected volatile boolean closed = false;

    /**
     * Create a new BroadcastWriter.
     */
    public BroadcastWriter() {
        this.writers = new Vector();
        this.pending = new Vector();
        this.lock = new Object();
        this.thread = (new Thread(this, "BroadcastWriter"));
        // Daemon, so an idle broadcast thread never keeps the JVM from exiting.
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /**
     * Add a writer to the list of broadcast targets. The stream will
     * be sent any output written to this object thereafter.
     *
     * @param stream the output stream to add to the broadcast set.
     */
    public void addWriter(Writer stream) {
        this.writers.addElement(stream);
    }

    /**
     * The copy gets its own queue, lock and thread. Only the list of targets is copied, so later
     * addWriter or removeWriter calls on one object do not change the other. Writes still pending
     * here are not carried over.
     */
    public Object clone() {
        BroadcastWriter ret = new BroadcastWriter();

        ret.writers = (Vector)this.writers.clone();

        return  (ret);
    }

    /**
     * The thread is not stopped at once: run returns only when the queue is empty, so writes
     * queued before close are still passed on. The target writers are not closed.
     */
    public void close() {
        synchronized (this.lock) {
            this.closed = true;
            this.lock.notifyAll();
        }
    }

    /**
     * Combine two writers into one. If either writer is null,
     * the other is returned. Otherwise, if either is a
     * BroadcastWriter, the other writer is added to it and it is
     * returned. If neither is a broadcast writer, a new
     * one is created, and the two original streams
     * are written to in parallel.
     * @param first one of the writers to use
     * @param second the other writer to use
     * @return a writer that combines the two
     */
    public static Writer combine(Writer first, Writer second) {
        // The result may be one of the arguments with the other added to it, so anyone holding
        // that argument sees its targets grow as well.
        if (first == null) {
            return(second);
        } else if (second == null) {
            return(first);
        } else if (first instanceof BroadcastWriter) {
            BroadcastWriter w = (BroadcastWriter) first;
            w.addWriter(second);
        
            return (w);
        } else if (second instanceof BroadcastWriter) {
            BroadcastWriter w = (BroadcastWriter) second;
            w.addWriter(first);
        
            return (w);
        } else {
            BroadcastWriter w = new BroadcastWriter();

            w.addWriter(first);
            w.addWriter(second);
            
            return (w);
        }
    }

    /**
     * Cleanly shut down this stream in the event that the
     * calling code just lost all references to it.
     */
    public void finalize() throws Throwable {
        // The broadcast thread checks for interruption between pending items and while the queue
        // is empty.
        this.thread.interrupt();
        super.finalize();
    }

    /**
     * The flush is queued, not performed here. The broadcast thread flushes the targets after the
     * chunks queued before the marker, so this returns before the data reaches them.
     */
    public void flush() {
        synchronized (this.lock) {

            /*
             * The last request was a flush as well; don't clog up the
             * flush queue any more than we have to.
             */
            if ((this.pending.size() > 0) &&
                (this.pending.lastElement() instanceof FlushMarker)) {
                return;
            }
        
            this.pending.addElement(new FlushMarker(this));
            this.lock.notifyAll();
        }
    }

    /**
     * If the last pending character chunk holds more than 32768
     * characters, keep its first 16384 characters in it and move
     * the rest into a new chunk that follows it.
     */
    protected void compact() {
        if (this.pending.size() == 0) {
            return;
        } else {
            CharChunk target = null;
            int index = -1;

            /*
             * Find the last pending character chunk.
             */
            for (int i = this.pending.size()-1; i >= 0; i--) {
                if (this.pending.elementAt(i) instanceof CharChunk) {
                    target = (CharChunk)this.pending.elementAt(i);
                    index = i;
                    break;
                }
            }

            if (target == null) {
                return;
            } else {
                int currentAlloc = target.chars.length;

                if (currentAlloc <= 32768) {
                    return;
                } else {
                    // Example: a 40000 character chunk keeps 16384 and a new chunk of 23616
                    // follows it. A 70000 character chunk becomes 16384 plus 53616, which the next
                    // write splits again.
                    char[] compactSize = new char[16384];
                    char[] rest = new char[currentAlloc - compactSize.length];

                    System.arraycopy(target.chars, 0, compactSize, 0, compactSize.length);
                    System.arraycopy(target.chars, compactSize.length, rest, 0, rest.length);

                    target.chars = compactSize;
                    // The tail goes right after the split chunk, not at the end, so it stays ahead
                    // of any flush marker queued after it.
                    this.pending.insertElementAt(new CharChunk(this, rest), index + 1);
                }
            }
        }
    }

    /**
     * Remove a named broadcast target from the list of active output
     * targets. This is the object you used for addWriter(); it does
     * not compare subobjects.
     * @param stream the stream to delete
     */
    public void removeWriter(Writer stream) {
        this.writers.removeElement(stream);
    }

    /**
     * Take items off the queue and parcel them out to the broadcast
     * targets.
     */
    public void run() {
        while (!Thread.interrupted()) {
            try {
                Vector pending = null;

                // The queue is swapped for an empty one under the lock. The batch is then written
                // outside the lock, so a slow target never blocks callers of write.
                synchronized (this.lock) {
                    // A loop, not a single wait, so the queue is checked again after every wakeup.
                    while ((this.pending.size() == 0)) {
                        if (this.closed || Thread.interrupted()) {
                            return;
                        }

                        this.lock.wait();
                    }

                    pending = this.pending;
                    this.pending = new Vector();
                }

                // With no targets, the batch is dropped rather than kept for writers added later.
                if (this.writers.size() > 0) {
                    // Works on a snapshot, so addWriter and removeWriter can run during the batch.
                    // Additions take effect with the next batch.
                    Vector writers = (Vector) this.writers.clone();

                    for (int i = 0; i < pending.size(); i++) {
                        // An interrupt ends the thread here, and the rest of the batch is not
                        // written.
                        if (Thread.interrupted()) {
                            return;
                        }

                        Object next = pending.elementAt(i);

                        if (next instanceof CharChunk) {
                            char[] chars = ((CharChunk)pending.elementAt(i)).chars;
                            
                            for (int w = 0; w < writers.size(); w++) {
                                try {
                                    ((Writer) writers.elementAt(w)).write(chars);
                                } catch (Exception e) {

                                    /*
                                     * If there's an error on this connection, clean up and
                                     * get rid of this one.
                                     */
                                    this.writers.removeElement(writers.elementAt(w));
                                    writers.removeElementAt(w);
                                    // Step back so the writer that moved into slot w is not
                                    // skipped.
                                    w--;
                                }
                            }
                        } else {

                            /*
                             * For flush markers, flush every writer.
                             */
                            for (int w = 0; w < writers.size(); w++) {
                                // Unlike the write loop, only IOException removes the writer here.
                                // Any other exception reaches the outer catch and skips the rest
                                // of the batch.
                                try {
                                    ((Writer) writers.elementAt(w)).flush();
                                } catch (IOException e) {

                                    /*
                                     * If there's an error on this connection, clean up and
                                     * get rid of this one.
                                     */
                                    this.writers.removeElement(writers.elementAt(w));
                                    writers.removeElementAt(w);
                                    // Step back so the writer that moved into slot w is not
                                    // skipped.
                                    w--;
                                }
                            }
                        }
                    }
                }

                pending = null;
            } catch (Exception e) {
            
            }
        }
    }

    public void write(int c) {
        // Holds the lock that run uses to take the queue. compact runs first, so a trailing chunk
        // over 32768 characters is split before it grows further. Only the low 16 bits of c are
        // kept by the cast to char.
        synchronized (this.lock) {

            /*
             * If the last pending operation is a character chunk,
             * append our character to it.
             */
            compact();

            if ((this.pending.size() > 0) && (this.pending.lastElement() instanceof CharChunk)) {
                ((CharChunk)this.pending.lastElement()).append((char) c);
            } else {
                this.pending.addElement(new CharChunk(this, (char) c));
            }

            this.lock.notifyAll();
        }
    }

    public void write(char[] bytes, int offset, int length) {
        // A zero length queues nothing and does not wake the broadcast thread.
        if (length == 0) {
            return;
        }

        /*
         * Copy out the requested range unless it already spans
         * the whole buffer.
         */
        if (length != bytes.length) {
            // A queued chunk keeps its array until the thread writes it. The copy detaches it from
            // the caller's buffer.
            char[] newbytes = new char[length];

            System.arraycopy(bytes, offset, newbytes, 0, length);
            // When the range is the whole array, that array itself may be queued. The caller
            // should then leave it unchanged until it has been written.
            bytes = newbytes;
        }

        synchronized (this.lock) {

            /*
             * If the last pending operation is a character chunk,
             * append our characters to it.
             */
            compact();

            if ((this.pending.size() > 0) && (this.pending.lastElement() instanceof CharChunk)) {
                ((CharChunk)this.pending.lastElement()).appendChars(bytes);
            } else {
                this.pending.addElement(new CharChunk(this, bytes));
            }

            this.lock.notifyAll();
        }
    }
}
