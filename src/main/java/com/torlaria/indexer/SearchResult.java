/*
 * Holds one query match: the document name, its score and the matching tag words, with tags null
 * when the entry carried no tag set.
 */
package com.torlaria.indexer;

import java.util.Vector;

public class SearchResult {
    protected int score;
    protected Vector tags;
    protected String name;
    
    public SearchResult() {
        this.name = null;
        this.score = 0;
        this.tags = null;
    }
    
    public String getName() {
        return this.name;
    }
    
    public int getScore() {
        return this.score;
    }
    
    public Vector getTags() {
        return this.tags;
    }
}
