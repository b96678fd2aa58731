/*
 * Reads a window of a RandomAccessFile, starting at a given offset and ending after a given
 * length, through a 512-byte block buffer. fillBuffer seeks to filePointer and reads one block
 * when the buffer is used up, and position counts bytes handed out so both read methods return -1
 * once length is reached.
 */
package com.torlaria.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Provides random file access as in the following example:
 *		FileSegmentInputStream input 
 *			= new FileSegmentInputStream(new RandomAccessFile("file.txt", "r"), 100, 52);
 *
 * reads 52 bytes from the 100'th byte in file.txt
 */
public class FileSegmentInputStream
	extends InputStream {
	protected RandomAccessFile file;
	protected long filePointer;
	protected long length;
	protected long position;
	protected byte[] buffer = new byte[512];
	protected int bufferPos;
	
	public FileSegmentInputStream(RandomAccessFile file, long start, long length) {
		this.file = file;
		this.filePointer = start;
		this.length = length;
		this.position = 0;
		// Setting bufferPos to the buffer length marks the buffer empty, so the first read
		// triggers a fill.
		this.bufferPos = this.buffer.length;
	}

	protected void fillBuffer()
		throws IOException {
		if (this.bufferPos < this.buffer.length) {
			return;
		}
		// the last block of the file may be shorter than the buffer
		int count = (int) Math.min(this.buffer.length, this.file.length() - this.filePointer);
		// Running past the end of the file throws EOFException instead of returning -1.
		if (count <= 0) {
			throw new EOFException();
		}
		this.file.seek(this.filePointer);
		this.file.readFully(this.buffer, 0, count);
		this.filePointer += this.buffer.length;
		this.bufferPos = 0;
	}
	
	public int read()
		throws IOException {
		if (this.position == this.length) {
			return -1;
		}
		this.fillBuffer();
		byte b = this.buffer[this.bufferPos];
		// Maps the signed byte to 0..255, so -1 becomes 255.
		int i = (b < 0 ? 256 + b : (int) b);
		this.bufferPos += 1;
		this.position += 1;
		return i;
	}
	
	public int read(byte[] target, int start, int length)
		throws IOException {
		int count = 0;
		if (this.position == this.length) {
			return -1;
		}
		// Clamps the request to what is left of the window; with length 52 and 40 bytes read, a
		// request for 20 copies 12.
		length = (int) ((Math.min(length, this.length - this.position)));
		while (length > 0) {
			this.fillBuffer();
			int chunk = (int) ((Math.min(length, this.buffer.length - this.bufferPos)));
			System.arraycopy(this.buffer, this.bufferPos, target, start, chunk);
			this.bufferPos += chunk;
			start += chunk;
			length -= chunk;
			count += chunk;
			this.position += chunk;
		}
		return count;
	}
	
	/**
	 * Leaves the RandomAccessFile open; the caller owns it.
	 */
	public void close() {
	}
}
