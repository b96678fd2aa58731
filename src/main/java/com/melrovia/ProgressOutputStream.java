package com.melrovia;

import java.io.EOFException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writer progress output stream
<p>This {@link java.io.FilterOutputStream} implements IsoImageWriter progress
notifications. It limits the number of bytes written to the configured
size. It also implements static limitation on notification frequency, that
is shared across all notifiers.
@see IsoImageWriter
*/

class ProgressOutputStream extends FilterOutputStream {

    private IsoImageWriter tracker;
    long count;
    long limit;
    boolean closed;

    long startOffset;
    long total;
    int blockSize;

    Visitor padding;

    public ProgressOutputStream (IsoImageWriter tracker,
        OutputStream out,
        long limit, long startOffset, long total, Visitor padding,
        int blockSize) {
    super (out);

    this.tracker = tracker;
    this.tracker = tracker;
    this.closed = false;
    this.limit = limit;
    count = 0;

    this.startOffset = startOffset;
    this.total = total;

    this.padding = padding;
    this.blockSize = blockSize;

    // Reports the start position before any byte is written, so the range shows as begun at
    // startOffset.
    tracker.notifyRange (startOffset, total, startOffset, padding);
    // Notifications are throttled through one time shared by all streams; the next one may fire
    // only after now plus the epoch interval.
    IsoImageWriter.setSharedTime (System.currentTimeMillis() + IsoImageWriter.getEpoch());
}

//---------------------------------( ProgressOutputStream )
/** Creates progress output stream with the writer's sector size as block size.
@see #ProgressOutputStream(IsoImageWriter,OutputStream,long,long,long,Visitor,int)
 */
    public ProgressOutputStream (IsoImageWriter tracker,
	OutputStream out,
	long limit, long startOffset, long total, Visitor padding) {
    this (tracker, out, limit, startOffset, total, padding, tracker.sectorSize);
}

//-----------------------------------------( write )

  /** Write data to the stream.
@param data Data to write.
@param start Start location in array.
@param size Size to write from the array.
@exception EOFException If the write would exceed the limit.
  */

public void write (byte[] data, int start, int size) throws IOException {
    // A block write that would pass the limit is refused whole, so none of it reaches the
    // underlying stream.
    if ((count + size) > limit) throw (new EOFException());

    // Thread.interrupted clears the interrupt flag, so a cancel is reported once, as an
    // IOException.
    if (Thread.interrupted()) throw (new IOException ("Thread interrupted"));

    count += size;
    if (System.currentTimeMillis() > IsoImageWriter.getSharedTime()) {
	// Progress is counted in whole blocks: with a block size of 2048 and 5000 bytes counted, the
	// position is startOffset + 2.
	tracker.notifyRange (startOffset, total, startOffset + (count / blockSize), padding);
	IsoImageWriter.setSharedTime (System.currentTimeMillis() + IsoImageWriter.getEpoch());
	}
    out.write (data, start, size);
}

//----------------------------------------( write )

  /** Write data to the stream.
@param c Data to write.
@exception EOFException End of file.
  */

public void write (int c) throws IOException {
    if (count == limit) throw (new EOFException());

    if (Thread.interrupted()) throw (new IOException ("Thread interrupted"));

    count++;

    if (System.currentTimeMillis() > IsoImageWriter.getSharedTime()) {

	tracker.notifyRange (startOffset, total, startOffset + (count / blockSize), padding);

	IsoImageWriter.setSharedTime (System.currentTimeMillis() + IsoImageWriter.getEpoch());
    }
    out.write (c);
}

//-----------------------------------------( close )

  /** Close the stream. This causes zeros to be written to complete the last
block if allowable.
@exception IOException Io error.
  */

public void close () throws IOException {
    // A second close writes nothing more.
    if (closed) return;

    // The gap to the limit, plus the rest of the last block when the limit is not a whole number
    // of blocks. Example: limit 5000, count 4000, block 2048 gives 1000 + 1144 = 2144 zeros.
    long pad = (limit - count);
    if ((limit % blockSize) != 0) {
	pad += blockSize - (int) (limit % blockSize);
	}

    if ((count < limit) || pad != blockSize) IsoImageWriter.writeZeros (out, pad);
    closed = true;
}

//--------------------------------------------------

}
