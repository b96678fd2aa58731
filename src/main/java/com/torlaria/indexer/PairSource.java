/*
 * Supplies NamePair values one call at a time; each read may fail with IOException.
 */
package com.torlaria.indexer;

import java.io.IOException;

public interface PairSource {
    public NamePair nextPair() throws IOException;
}
