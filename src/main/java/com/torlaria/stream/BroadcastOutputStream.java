/*
 * Fans bytes written to one stream out to a list of target streams on a background daemon thread.
 * Writers add byte chunks and flush markers to a shared pending queue under lock and wake the
 * thread. run swaps that queue for a fresh one, then replays each entry against a snapshot of the
 * targets and drops any target whose write or flush throws. Writes therefore return before the
 * bytes are delivered, and close only lets the thread exit once the queue is empty.
 */
package com.torlaria.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class BroadcastOutputStream
	extends OutputStream
	implements Runnable {
	protected Vector streams = new Vector();
	protected Vector pending = new Vector();
	protected final Object lock = new Object();
	/**
	 * Created with the instance and started by the constructor, so each instance, including clones
	 * and combine results, runs its own thread.
	 */
	protected Thread thread = new Thread(this, "Broadcast OutputStream");
	protected volatile boolean closed = false;
	
	public BroadcastOutputStream() {
		thread.setDaemon(true);
		thread.start();
	}
	
	public void addStream(OutputStream s) {
		this.streams.addElement(s);
	}
	
	public Object clone() {
		BroadcastOutputStream s = new BroadcastOutputStream();
		// The clone gets its own thread and a copy of the target list, but none of the entries
		// still pending here.
		s.streams = (Vector) this.streams.clone();
		return s;
	}
	
	/**
	 * Returns the other argument when one is null; if either is already a broadcaster the other is
	 * added to it and it is returned, so repeated combining grows one broadcaster instead of
	 * nesting them.
	 */
	public static OutputStream combine(OutputStream a, OutputStream b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		if (a instanceof BroadcastOutputStream) {
			((BroadcastOutputStream) a).addStream(b);
			return a;
		}
		if (b instanceof BroadcastOutputStream) {
			((BroadcastOutputStream) b).addStream(a);
			return b;
		}
		BroadcastOutputStream c = new BroadcastOutputStream();
		c.addStream(a);
		c.addStream(b);
		return c;
	}
	
	/**
	 * Does not close the targets; it only lets run return once nothing is pending.
	 */
	public void close() {
		synchronized (lock) {
			closed = true;
			lock.notifyAll();
		}
	}
	
	public void finalize()
		throws Throwable {
		thread.interrupt();
		super.finalize();
	}
	
	public void flush() {
		synchronized (lock) {
			// Consecutive flushes collapse into one marker, because a trailing OwnerHandle already
			// means a flush is queued.
			if (pending.size() > 0 && pending.lastElement() instanceof OwnerHandle) {
				return;
			}
			pending.addElement(new OwnerHandle(this));
			lock.notifyAll();
		}
	}
	
	// Once the most recent pending chunk has grown past 32 KiB, keeps its first 16 KiB
	// in it and moves the rest into a new chunk that follows it.
	protected void trimLastChunk() {
		if (this.pending.size() == 0) {
			return;
		}
		ByteBuffer capture = null;
		int index = -1;
		// Scans from the end for the last ByteBuffer, skipping flush markers after it; a
		// 40000-byte chunk keeps 16384 bytes and the other 23616 go into a new chunk at index + 1.
		for (int i = this.pending.size(); --i >= 0;) {
			if (! (this.pending.elementAt(i) instanceof ByteBuffer)) {
				continue;
			}
			capture = (ByteBuffer) this.pending.elementAt(i);
			index = i;
			break;
		}
		if (capture == null) {
			return;
		}
		int n = capture.bytes.length;
		if (n <= 16384 << 1) {
			return;
		}
		n = 16384;
		byte[] data = new byte[n];
		byte[] rest = new byte[capture.bytes.length - n];
		System.arraycopy(capture.bytes, 0, data, 0, data.length);
		System.arraycopy(capture.bytes, n, rest, 0, rest.length);
		capture.bytes = data;
		this.pending.insertElementAt(new ByteBuffer(this, rest), index + 1);
	}
	
	public void removeStream(OutputStream s) {
		this.streams.removeElement(s);
	}
	
	public void run() {
		while (! Thread.interrupted()) {
			try {
				Vector pending = null;
				synchronized (lock) {
					while (true) {
						if (this.pending.size() > 0) {
							// Swapping in a fresh queue under lock lets writers keep adding while
							// this batch is delivered outside the lock.
							pending = this.pending;
							this.pending = new Vector();
							break;
						}
						// pending is checked before closed, so data queued before close is still
						// delivered.
						if (closed || Thread.interrupted()) {
							return;
						}
						lock.wait();
					}
				}
				// With no targets the batch is dropped.
				if (this.streams.size() > 0) {
					// Iterating a snapshot keeps addStream and removeStream calls from disturbing
					// the loop; a failing target is removed from both lists, and j-- keeps the
					// index on the element that moved into its slot.
					Vector v = (Vector) this.streams.clone();
					try {
					for (int i = 0; i < pending.size(); i++) {
						if (Thread.interrupted()) {
							return;
						}
						if (pending.elementAt(i) instanceof ByteBuffer) {
							byte[] b = ((ByteBuffer) pending.elementAt(i)).bytes;
							for (int j = 0; j < v.size(); j++) {
								try {
									((OutputStream) v.elementAt(j)).write(b);
								} catch (Exception e2) {
									this.streams.removeElement(v.elementAt(j));
									v.removeElementAt(j--);
								}
							}
							continue;
						}
						// any other entry is a flush request
						for (int j = 0; j < v.size(); j++) {
							try {
								((OutputStream) v.elementAt(j)).flush();
							} catch (IOException e3) {
								this.streams.removeElement(v.elementAt(j));
								v.removeElementAt(j--);
							}
						}
					}
					} catch (Exception e) {
					}
				}
				pending = null;
			} catch (Exception e3) {
			}
		}
	}
	
	public synchronized void write(int b) {
		synchronized (lock) {
			this.trimLastChunk();
			if (this.pending.size() > 0 && this.pending.lastElement() instanceof ByteBuffer) {
				((ByteBuffer) this.pending.lastElement()).append((byte) b);
			} else {
				this.pending.addElement(new ByteBuffer(this, (byte) b));
			}
			lock.notifyAll();
		}
	}
	
	public synchronized void write(byte[] buffer, int offset, int length) {
		byte[] b = buffer;
		if (length == 0) {
			return;
		}
		// A copy is taken only when length differs from the array length, so the queue never holds
		// bytes outside the requested range.
		if (length != buffer.length) {
			b = new byte[length];
			System.arraycopy(buffer, offset, b, 0, length);
		}
		synchronized (lock) {
			this.trimLastChunk();
			if (this.pending.size() > 0) {
				if (this.pending.lastElement() instanceof ByteBuffer) {
					((ByteBuffer) this.pending.lastElement()).appendBytes(b);
				} else {
					this.pending.addElement(new ByteBuffer(this, b));
				}
			} else {
				this.pending.addElement(new ByteBuffer(this, b));
			}
			lock.notifyAll();
		}
	}
}
