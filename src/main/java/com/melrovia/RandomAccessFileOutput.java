/*
 * Adapts a RandomAccessFile opened read-write to the OutputStream interface, so bytes go to the
 * current file pointer. The file can be extended with zeros without moving that pointer.
 */
package com.melrovia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutput extends OutputStream {
	RandomAccessFile file;
	
	public RandomAccessFileOutput(File f) throws IOException {
		file = new RandomAccessFile(f, "rw");
	}

	public RandomAccessFileOutput(String path) throws IOException {
		file = new RandomAccessFile(path, "rw");
	}
	
	/**
	 * Grows the file to position bytes by appending zeros from its current end in chunks of up to
	 * 512 KiB, then restores the file pointer. From length 100 to position 600000 this writes
	 * 524288 and then 75612 bytes; a file already that long is left alone.
	 */
	public void zeroFillTo(final long position) throws IOException {
		if (position <= file.length()) {
			return;
		}
		final long bk = file.getFilePointer();
		final byte[] zeros = new byte[524288];
		long len = file.length();
		file.seek(len);
		while (len < position) {
			long lenToWrite = position - len;
			if (lenToWrite <= zeros.length) {
				file.write(zeros, 0, (int) lenToWrite);
				len += lenToWrite;
			} else {
				file.write(zeros);
				len += zeros.length;
			}
		}
		file.seek(bk);
	}

	public void close() throws IOException {
		file.close();
	}

	public void write(int b) throws IOException {
		file.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}
}
