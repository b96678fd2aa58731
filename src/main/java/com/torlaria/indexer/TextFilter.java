package com.torlaria.indexer;

import java.io.Serializable;

/**
 * TextFilters can be added to FilterChains. The filters are applied
 * sequentially to the words passed to the indexer.
 */
public interface TextFilter extends Serializable {
    /**
     * Filter the String passed in. Returns null
     * if the String should be removed, otherwise
     * a new String.
     */
    public String filter(String text);
}
