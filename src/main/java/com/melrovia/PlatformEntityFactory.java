package com.melrovia;

import com.torlaria.fs.URI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An EntityFactory that delegates to different EntityFactorys based on a
 * PlatformContext key.  The shared EntityFactory is registered under the
 * {@link #sharedContext} key and is used whenever no context specific
 * EntityFactory provides an entity.
 */
public class PlatformEntityFactory extends EntityFactory implements 
        Serializable, Cloneable {
    
    static final long serialVersionUID = 5942512271863970479L;

    private EntityFactory             shared;
    public final PlatformContext      sharedContext = new PlatformContext();
    /**
     * Keys are PlatformContext objects, values are never null because putFactory rejects null; the
     * shared factory is also stored here under sharedContext.
     */
    private Hashtable                 factorys = new Hashtable();
    /**
     * Maps a renamed directory URI (with numbered extension) to the original URI it stands for;
     * cleared on every evict.
     */
    private Hashtable                 renameMap = new Hashtable();
    
    /**
     * Constructor.
     */
    protected PlatformEntityFactory() {
    }
    
    /**
     * Constructor
     */
    public PlatformEntityFactory(EntityFactory ef) {
        setShared(ef);
    }
    
    /**
     * Return a copy of this PlatformEntityFactory.  The shared EntityFactory
     * and all the registered EntityFactorys are cloned (if possible).
     */
    public Object clone() {
        // The protected constructor leaves shared unset, so setShared below must run before the
        // copy is usable.
        PlatformEntityFactory pef = new PlatformEntityFactory();
        Enumeration           e   = factorys.keys();
        PlatformContext       pc;
        EntityFactory         ef;
        
        while (e.hasMoreElements()) {
            pc     = (PlatformContext) e.nextElement();
            // The shared entry is skipped here because setShared below re-registers it under the
            // copy's own sharedContext.
            if (!pc.equals(sharedContext)) {
                ef = (EntityFactory) factorys.get(pc);
                try {
                    pef.factorys.put(pc.clone(), ef.clone());
                } catch (CloneNotSupportedException ex) {
                    // An uncloneable factory is shared between the original and the copy.
                    pef.factorys.put(pc.clone(), ef);
                }
            }
        }

        try {
            pef.setShared((EntityFactory) shared.clone());
        } catch (CloneNotSupportedException ex) {
            pef.setShared(shared);
        }
        
        return pef;
    }

    /**
     * Formats the clash counter as a three digit extension, so 1 becomes ".001" and 12 becomes
     * ".012".
     */
    private static final NumberFormat fmtExt = new DecimalFormat("'.'000");
    
    private int indexOf(String[] names, String s) {
        for (int i = 0; i < names.length; i++) {
            if (s.equals(names[i]))
                return i;
        }
        return -1;
    }
    
    /**
     * Append names2 to names.  Entries of names2 that clash with an earlier
     * entry get a numbered extension, and the renamed URI is remembered
     * in renameMap.
     */
    private String[] mergeRenamed(URI directory,
            String[] names, String[] names2) {
        if (names == null || names.length == 0)
            return names2;
        
        if (names2 == null || names2.length == 0)
            return names;

        int     k      = names.length + names2.length;
        String[] merge = new String[k];
        
        System.arraycopy(names,  0, merge, 0,              names.length);
        System.arraycopy(names2, 0, merge, names.length, names2.length);
        
        // Only the entries from names2 are checked; the first list keeps its names as they are.
        for (int i = names.length; i < merge.length; i++) {
            String s; String s2;
        
            int j = 0;
            s2    = s = merge[i];

            // The slot is cleared so indexOf does not find the entry itself and report a clash.
            merge[i] = null;
            
            while (true) {
                if (indexOf(merge, s2) == -1) {
                    // j is zero when the name was free at once, so nothing was renamed and no
                    // mapping is needed.
                    if (j != 0) {                       
                        URI dst = directory.resolve(s);
                        URI src = directory.resolve(s2);
                        
                        // The map goes from the new name back to the original, which getDirectory
                        // uses to look the original up.
                        renameMap.put(src, dst);
                    }
                    merge[i] = s2;
                    break;
                }
                // Extensions pile up on the last candidate, so a second clash on "a" tries "a.001"
                // then "a.001.002", not "a.002".
                s2 = new StringBuffer(s2).append(fmtExt.format(++j)).toString();
            }
        }
        
        return merge;
    }
    
    /**
     * Append to names the entries of names2 that it doesn't already contain.
     * Entries of names2 that are already present are set to null.
     */
    private String[] mergeUnique(String[] names, String[] names2) {
        if (names == null || names.length == 0)
            return names2;
        
        if (names2 == null || names2.length == 0)
            return names;
        
        int  j = 0;
        
        for (int i = 0; i < names2.length; i++) {
            // names2 is changed in place: entries already in names are set to null, which the
            // caller sees.
            if (indexOf(names, names2[i]) != -1)
                names2[i] = null;
            else j++;
        }
        
        // Allocate right size.
        String[] merge = new String[names.length + j];
        
        // Copy the first list.
        System.arraycopy(names, 0, merge, 0, names.length);

        // With no duplicates the whole second list is copied without filtering out nulls.
        if (j == names2.length) {
            System.arraycopy(names2, 0, merge, names.length, names2.length);
            return merge;
        }

        // Remove null entries.
        j = names.length;
        
        for (int i = 0; i < names2.length; i++) {
            if (names2[i] != null)
                merge[j++] = names2[i];
        }
        
        return merge;
    }
    
    /**
     * Read this object from a stream with a check to be sure that 
     * this.shared is in this.factorys.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Read from the stream.
        in.defaultReadObject();
        
        // Make sure that shared is in the factories list.
        EntityFactory ef = (EntityFactory) factorys.get(sharedContext);
        
        // A stream without the shared entry gets it registered again; one whose entry differs from
        // shared takes the stored entry as shared.
        if (ef == null) {
            setShared(shared);
        
        } else if (ef != shared) {
            setShared(ef);
        }
    }
    
    public void putFactory(EntityFactory ef, PlatformContext pc) {
        
        if (ef == null) 
            throw new IllegalArgumentException("EntityFactory must not be null");

        // pc is not checked, and Hashtable throws NullPointerException on a null key.
        factorys.put(pc, ef);
    }

    public void   setShared(EntityFactory ef) {

        if (ef == null)
            throw new IllegalArgumentException(
		"Shared EntityFactory must not be null");

        shared = ef;
        // Registering shared under sharedContext keeps getFactory(sharedContext) and shared in
        // step.
        putFactory(ef, sharedContext);
    }
    
    public EntityFactory getShared() {
	return shared;
    }
    
    public EntityFactory getFactory(PlatformContext pc) {
        return (EntityFactory) factorys.get(pc);
    }
    
    public Enumeration   getFactories() {
        return factorys.elements();
    }

    /** 
     * Return the entity for the context. 
     * Use the shared factory if a context specific one isn't found.
     */
    public BaseEntry getEntity(URI u, PlatformContext pc) {
        BaseEntry          entry = null;
        EntityFactory      ef    = (EntityFactory) getFactory(pc);
        
        if (ef != null)
            entry  = ef.getEntity(u, pc);
        
        // A null from the context factory falls back to shared, but a non-null special entry is
        // returned as is.
        if (entry == null)
            entry = shared.getEntity(u, pc);
        
        return entry;
    }
    
    public StreamEntity getDirectory(URI u, PlatformContext pc) {
        StreamEntity   directory = null;
        EntityFactory  ef    = (EntityFactory) getFactory(pc);
	URI            bu    = u;

	// Map a renamed URI back to its original.
	u = (URI) renameMap.get(u);
	
	if (u == null) {
	    u = bu;
	    bu = null;
	}

        if (ef != null && bu == null) {
            directory  = ef.getDirectory(u, pc);
        }
        
        // A marked root entity from the context factory is returned at once, without the shared
        // fallback or renaming.
        if (RootEntity.isMarked(directory)) {
            return directory;
        }
        
        if (directory == null) {
	    directory = shared.getDirectory(u, pc);
	}

	// A directory found through its original URI is given the renamed name so the listing and the
	// entity agree.
	if (bu != null && u != null && RootEntity.isUnmarked(directory)) {
	    directory.setName(bu.getName());
	}
	
        return directory;
    }
    
    public String[] listFiles(URI directory, PlatformContext pc) {
        EntityFactory  ef = (EntityFactory) getFactory(pc);

        // With no distinct context factory only the shared listing is returned, so no merge or
        // renaming happens.
        if (ef == null || pc.equals(sharedContext) || ef.equals(shared)) {
            return shared.listFiles(directory, pc);
        }
        return mergeUnique(ef.listFiles(directory, pc), 
                           shared.listFiles(directory, pc));
    }
    
    public String[] listDirectories(URI directory, PlatformContext pc) {
        EntityFactory ef = (EntityFactory) getFactory(pc);
        
        if (ef == null || pc.equals(sharedContext) || ef.equals(shared)) {
            return shared.listDirectories(directory, pc);
        }        
        String[] names = ef.listDirectories(directory, pc);
        String[] names2 = shared.listDirectories(directory, pc);
        
	// Directory names are renamed rather than dropped, so a shared directory that clashes stays
	// reachable under a new name.
	return mergeRenamed(directory, names, names2);
    }
    
    /**
     * Clear the renamed URIs and evict the given URI from every registered
     * EntityFactory.
     */
    public void evict(URI evictee) {
	// Renamings are cleared because the listings they came from may no longer hold after an
	// eviction.
	renameMap.clear();

        // Elements contains only EntityFactory, and never null.
	for (Enumeration e = factorys.elements(); e.hasMoreElements();) {
	    ((EntityFactory) e.nextElement()).evict(evictee);
	}
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof PlatformEntityFactory))
            return false;
        
        PlatformEntityFactory pef = (PlatformEntityFactory) o;
        
        if (factorys.size() != pef.factorys.size())
            return false; 

        Object       k;
        EntityFactory ef;

        for (Enumeration e = factorys.keys(); e.hasMoreElements();) {
            k = e.nextElement();
            ef = (EntityFactory) pef.factorys.get(k);

            // Keys present only in pef give a null ef, which makes the entry unequal.
            if (!factorys.get(k).equals(ef))
                return false;
        }
        
        return true;
    }
    // End class PlatformEntityFactory
}
