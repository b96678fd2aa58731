/*
 * Returns the source's file and directory lists sorted with a RandomizedQuickSort over a
 * CollatedArray view of each array. The sort object is transient and is rebuilt on
 * deserialization.
 */
package com.melrovia;

import com.torlaria.fs.URI;
import com.torlaria.util.CollatedArray;
import com.torlaria.util.RandomizedQuickSort;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * An EntityFactory that sorts the file and directory lists of its source.
 */
public class SorterEntityFactory extends FilterEntityFactory 
    implements Serializable {
    
    static final long serialVersionUID = -1404307152635888077L;

    /**
     * Transient, so it is not written out and readObject must recreate it.
     */
    transient RandomizedQuickSort qsort = new RandomizedQuickSort();

    /**
     * Constructor.
     */
    public SorterEntityFactory(EntityFactory ef) {
        super(ef);
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof SorterEntityFactory))
            return false;
        
        // Equality depends only on the source factory.
        FilterEntityFactory f    = (SorterEntityFactory) o;
        
        return source.equals(f.source);
    }

    public String[] filterFileList(URI directory, PlatformContext pc) {
	String[] f = source.listFiles(directory, pc);
	
	if (f == null)
	    return null;
	
	// The bounds are inclusive, and the sort reorders the source's own array, which is then
	// returned.
	qsort.sort(new CollatedArray(f), 0, f.length - 1);
	
        return f;
    }

    public String[] filterDirectoryList(URI directory, PlatformContext pc) {
        String[] d = source.listDirectories(directory, pc);
	
	if (d == null)
	    return null;
	
	qsort.sort(new CollatedArray(d), 0, d.length - 1);
	
        return d;
    }

    /**
     * When reading this object from a stream, recreate the transient
     * object qsort.
     */
    private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
	
	in.defaultReadObject();

	// Without this, qsort would be null after deserialization and the first list call would fail.
	qsort = new RandomizedQuickSort();
    }
}
