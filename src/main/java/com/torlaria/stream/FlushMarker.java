package com.torlaria.stream;

/**
 * A marker to specify that someone requested a flush().
 * It is queued in order with the pending character chunks,
 * so the flush does not jump over earlier writes.
 */
public final class FlushMarker {
    /**
     * Only the owner is recorded. run treats any queued item that is not a CharChunk as a flush.
     */
    private final BroadcastWriter owner;

    protected FlushMarker(BroadcastWriter owner) {
        this.owner = owner;
    }
}
