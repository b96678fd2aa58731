package com.torlaria.indexer;

/**
 * SetOperations 
 */
public interface SetOperations {
    // Intersect the sets
    public Object intersect(Object value);
    
    // Return the set minus the object passed in
    // e.g. setA.minus(setB)
    public Object difference(Object value);
    
    // Return the union of the two sets
    public Object union(Object value);
}
