package com.torlaria.stream;

/**
 * A handle without data of its own; it only records the
 * BroadcastOutputStream it belongs to.
 */
public final class OwnerHandle {
    private final BroadcastOutputStream owner;

    protected OwnerHandle(BroadcastOutputStream owner) {
        this.owner = owner;
    }
}
