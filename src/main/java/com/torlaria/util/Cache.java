/*
 * A Hashtable that keeps at most maxSize values in memory and serializes the least recently used
 * ones to a temporary random-access file, leaving a Segment (file offset and length) in their
 * place. get and put swap a value back in on demand, after makeRoom evicts keys from the tail of
 * lruQueue; remove swaps in first so size stays balanced. put calls trimMemory, which can lower
 * maxSize when the heap is nearly full. Each file record is an int length followed by the
 * serialized bytes, and freed records go to freeSlots for reuse.
 */
package com.torlaria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A cache dictionary that can swap out to a file.
 */
public class Cache extends Hashtable {
	protected int maxSize;
	/**
	 * Counts only values held in memory; entries replaced by a Segment are not included.
	 */
	protected int size = 0;
	protected RandomAccessFile file;
	protected File cacheFilename;
	/**
	 * End of the used part of the file, where a record is appended when no free slot fits.
	 */
	protected long currentOffset = 0;
	protected SegmentList freeSlots = new SegmentList();
	protected LruList lruQueue;
	protected ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
	protected byte[] byteBuffer = new byte[4096];
	protected ByteArrayInputStream byteInput = new ByteArrayInputStream(byteBuffer);
	protected long hits = 0;
	protected long misses = 0;
	/**
	 * Starts at construction time, so the first trimMemory call runs its check.
	 */
	protected long nextCheckTime = System.currentTimeMillis();

	public Cache() {
		maxSize = Integer.MAX_VALUE;
		initFile();
	}

	public Cache(int maxSize) {
		this.maxSize = maxSize;
		initFile();
	}

	public Cache(int maxSize,
				 int initialCapacity) {
		super(initialCapacity);
		this.maxSize = maxSize;
		initFile();
	}

	public Cache(int maxSize, int initialCapacity, float loadFactor) throws IllegalArgumentException {
		super(initialCapacity, loadFactor);
		this.maxSize = maxSize;
		initFile();
	}

	protected void trimMemory() {
		// throttle to once per 10 seconds
		if(System.currentTimeMillis() < nextCheckTime) {
			return;
		}

		Runtime runtime = Runtime.getRuntime();

		// sure to recover memory if possible
		System.gc();

		// Free heap as a whole percentage, e.g. 40 MB free of 1000 MB gives 4.
		long proportionFree = runtime.freeMemory()*100 / runtime.totalMemory();

		// if less than 5% memory left,
		// reduce cache size by 10%
		if(proportionFree < 5) {
			// Example: with 4% free, maxSize 200 becomes 180 and values are swapped out until at
			// most 180 stay in memory.
			maxSize = (maxSize * 9) / 10;
			while(size > maxSize
					&& lruQueue.size() > 0) {
				// remove items until we get to the newest maxSize elements
				swapOut(lruQueue.removeTail());
			}
		}

		// reset next check 10 seconds from now

		nextCheckTime = System.currentTimeMillis()+10000;

	}

	/**
	 * After file is set to null, get, put and remove act as a plain Hashtable.
	 */
	public void deleteFile() {
		this.clear();

		try {
			if(file == null)
				return;

			file.close();

			if(!cacheFilename.delete())
				System.err.println("com.torlaria.util.Cache: cannot delete cache file " + cacheFilename);

			file = null;
		} catch(IOException e) {
			System.err.println("Cannot delete cache file");
			e.printStackTrace(System.err);
		}
	}

	public synchronized void clear() {
		super.clear();
		size = 0;
		freeSlots.clear();
		currentOffset = 0;
		lruQueue.clear();
	}

	public synchronized Object clone() {
		return super.clone();
	}

	public synchronized boolean contains(Object value)
			throws NullPointerException {
		return super.contains(value);
	}

	public synchronized Enumeration elements() {
		return super.elements();
	}

	protected void finalize() throws Throwable {
		super.finalize();

		try {
			if(file == null)
				return;

			file.close();

			if(!cacheFilename.delete())
				System.err.println("com.torlaria.util.Cache: cannot delete cache file " + cacheFilename);
		} catch(IOException e) {
			System.err.println("Cannot delete cache file");
			e.printStackTrace(System.err);
		}
	}

	protected Object deserialize(byte buf[]) {
		ByteArrayInputStream byteInput = this.byteInput;

		// The shared stream only wraps byteBuffer, so any other array needs its own stream.
		if(buf != byteBuffer) {
			byteInput = new ByteArrayInputStream(buf);
		}

		try {
			ObjectInputStream in = new ObjectInputStream(byteInput);
			return in.readObject();
		} catch(Exception ex) {
			return null;
		}
	}

	public synchronized Object get(Object key) {
		if(file == null)
			return super.get(key);

		Object value = super.get(key);

		// A value held in memory is counted as a hit and returned without touching the file.
		if(!(value instanceof Segment)) {
			hits++;
			lruQueue.moveToFront(key);
			return value;
		}

		misses++;

		// Room is made before swapIn, because swapIn adds one to size.
		makeRoom();

		swapIn(key);

		lruQueue.moveToFront(key);

		return super.get(key);
	}

	public int getSize() {
		return size;
	}

	public long getHits() {
		return hits;
	}

	public long getMisses() {
		return misses;
	}

	private void initFile() {
		// If the temporary file cannot be created, file stays null and get, put and remove fall
		// back to plain Hashtable behavior.
		lruQueue = new LruList(maxSize);

		try {
			File file = null;

			file = CacheFiles.createTempFile("cache");

			this.file = new RandomAccessFile(file, "rw");
			this.cacheFilename = file;
		} catch(IOException ex) {
			this.file = null;
			return;
		}
	}

	public synchronized Object put(Object key,
								   Object value)
			throws NullPointerException {
		if(file == null)
			return super.put(key, value);

		trimMemory();

		// A new key makes room first and then adds one to size; an existing key keeps its count.
		boolean contained = containsKey(key);

		if(contained) {
			boolean swapped = super.get(key) instanceof Segment;

			if(!swapped) {
				hits++;
				Object oldValue = super.put(key, value);
				lruQueue.moveToFront(key);
				return oldValue;
			}

			misses++;

			makeRoom();

			// this thing is swapped; swapIn already counts it in size
			swapIn(key);

			Object oldValue = super.put(key, value);
			lruQueue.moveToFront(key);
			return oldValue;
		} else {
			makeRoom();
		}

		Object ret = super.put(key, value);
		size++;
		lruQueue.moveToFront(key);

		return ret;
	}

	protected void rehash() {
		super.rehash();
	}

	public synchronized Object remove(Object key) {
		if(file == null)
			return super.remove(key);

		// swapIn brings a swapped value back and adds one to size, so the decrement below leaves
		// the count right for both swapped and in-memory entries.
		if(super.get(key) == null)
			return null;

		swapIn(key);
		size--;
		return super.remove(key);
	}

	protected void swapIn(Object key) {
		if(key == null) {
			return;
		}

		// place requested object in active cache
		Object value = super.get(key);

		if(value == null) {
			return;
		}

		if(!(value instanceof Segment)) {
			return;
		}

		Segment slot = (Segment)value;

		try {
			file.seek(slot.start);
			int len = file.readInt();

			// The buffer grows to one and a half times the record, e.g. a 6000-byte record gives a
			// 9000-byte buffer, and byteInput is rebuilt to wrap it.
			if(len > byteBuffer.length) {
				byteBuffer = new byte[len + len/2];
				byteInput = new ByteArrayInputStream(byteBuffer);
			}

			// Rewinds the shared stream to the buffer start so deserialize reads the record just
			// loaded.
			byteInput.reset();
			file.read(byteBuffer, 0, len);

			super.put(key, deserialize(byteBuffer));
			// The record's file space is handed back for later swapOut calls.
			freeSlots.add(slot);
			size++;

		} catch(IOException ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Swaps out the least recently used values until there is room for one more. A removed key
	 * can still be in the LRU list and swapping it out frees nothing, so the next one is taken.
	 */
	private void makeRoom() {
		Object tail;
		while(size >= maxSize && (tail = lruQueue.removeTail()) != null) {
			swapOut(tail);
		}
	}

	protected void swapOut(Object key) {
		if(key == null) {
			return;
		}

		// remove requested object from active cache
		Object value = super.get(key);

		if(value == null) {
			return;
		}

		// if it's already swapped out,
		// don't swap it out!
		if(value instanceof Segment) {
			return;
		}

		byte[] buf = serialize(value);

		if(buf == null) {
			return;
		}

		// Four extra bytes hold the length int, e.g. 100 serialized bytes take a 104-byte slot.
		int len = buf.length+4;
		Segment slot = freeSlots.allocate(len);

		if(slot == null) {
			// allocate from the top
			slot = new Segment();
			slot.start = currentOffset;
			slot.length = len;
			currentOffset += len;
		}

		try {
			file.seek(slot.start);
			file.writeInt(buf.length);
			file.write(buf);
			// Replacing the value with its Segment marks the entry as swapped out.
			super.put(key, slot);
			size--;
		} catch(IOException ex) {
		}
	}

	protected byte[] serialize(Object value) {
		try {
			// The shared output buffer is emptied first; toByteArray copies its bytes out before
			// the next call reuses it.
			byteOutput.reset();
			ObjectOutputStream out = new ObjectOutputStream(byteOutput);
			out.writeObject(value);
			out.close();
		} catch(IOException ex) {
			return null;
		}

		return byteOutput.toByteArray();
	}
}
