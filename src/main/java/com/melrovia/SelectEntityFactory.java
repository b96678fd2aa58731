/*
 * Wraps a source EntityFactory and hides paths according to a table that maps patterns to an
 * INCLUDE or EXCLUDE marker, with isIncluded giving the verdict for one URI. filterEntity and
 * filterDirectory check the requested URI before asking the source and check the URI of the result
 * again afterwards. Instead of returning null, they return the RootEntity.SPECIAL_ENTRY or
 * RootEntity.DEFAULT_FOLDER placeholder for a hidden item. The file and directory lists from the
 * source pass through filterNames, which removes every name that resolves to a hidden URI.
 */
package com.melrovia;

import com.torlaria.fs.URI;
import com.torlaria.util.PatternMatch;
import com.torlaria.util.PatternMatchTable;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An EntityFactory that filters a source EntityFactory by include and
 * exclude patterns.  Paths that match no pattern are shown.
 */
public class SelectEntityFactory extends FilterEntityFactory 
    implements Serializable, Cloneable {
    
    static final long serialVersionUID = -4871902209182625398L;

    /**
     * The two markers only need to differ, since table values are compared with equals against
     * these two constants.
     */
    private final static Integer INCLUDE = new Integer(0);
    private final static Integer EXCLUDE = new Integer(1);

    /**
     * Package visible, and clone replaces it in the copy with the result of table.clone().
     */
    PatternMatchTable table = new PatternMatchTable();

    /**
     * Constructor.
     */
    public SelectEntityFactory(EntityFactory ef) {
        super(ef);
    }

    public Object clone() {
        // The copy keeps the same source instance and carries over only the enabled flag and the
        // table.
        SelectEntityFactory c = new SelectEntityFactory(source);

        c.setEnabled(isEnabled());
        c.table = (PatternMatchTable) table.clone();
        
        return c;
    }
    
    public BaseEntry filterEntity(URI u, PlatformContext pc) {
        if (!isIncluded(u))
            return RootEntity.SPECIAL_ENTRY;
        
        BaseEntry entry = source.getEntity(u, pc);
        
        // The entry the source returns is checked again by its own URI, so an entry reached
        // through an included path is still hidden when its URI is excluded.
        if (entry != null && !isIncluded(entry.getUri()))
            return RootEntity.SPECIAL_ENTRY;
        
        return entry;
    }
    
    public StreamEntity filterDirectory(URI directory, PlatformContext pc) {
        if (!isIncluded(directory))
            return RootEntity.DEFAULT_FOLDER;
        
        StreamEntity entity = source.getDirectory(directory, pc);
        
        if (entity != null && !isIncluded(entity.getUri()))
            return RootEntity.DEFAULT_FOLDER;
        
        return entity;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SelectEntityFactory))
            return false;
        
        SelectEntityFactory f    = (SelectEntityFactory) o;
        
        // The enabled flag plays no part in equality.
        return f.source.equals(source) && f.table.equals(table);
    }
    
    public void addInclude(String pattern) {
        table.put(new PatternMatch(pattern), INCLUDE);
    }
    
    public void addExclude(String pattern) {
        table.put(new PatternMatch(pattern), EXCLUDE);
    }
    
    /**
     * Return true if the path of the given URI maps to an entry of the table.
     */
    public boolean hasPatternMatch(URI directory) {
        return table.lookup(directory.getPath()) != null;
    }
    
    public String[] filterFileList(URI directory, PlatformContext pc) {
        return filterNames(directory, source.listFiles(directory, pc));
    }

    public String[] filterDirectoryList(URI directory, PlatformContext context) {
        return filterNames(directory, source.listDirectories(directory, context));
    }

    public boolean isIncluded(URI u) {
        // The root is always visible, whatever the table holds.
        if (u.isRoot())
            return true;
        
        String     l = u.getPath();
        Integer r = (Integer) table.lookup(l);
        PatternMatch o;
        
        // A null from lookup means no pattern matched, so the path stays visible.
        if (r == null)
            return true;
        
        if (r.equals(INCLUDE))
            return true;
        
        // An excluded path stays visible when an included pattern continues
        // past it with a '\uE001' character.
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            o = (PatternMatch) e.nextElement();
            String pattern = o.getPattern();
            
            if (pattern.startsWith(l) && pattern.length() > l.length()
                && pattern.charAt(l.length()) == '\uE001'
                && table.get(o).equals(INCLUDE)) {
                return true;
            }
        }
        
        return false;
    }
    
    protected String[] filterNames(URI directory, String[] names) {
        Vector v = null;
        
        if (names == null)
            return null;
        
        for (int i = 0; i < names.length; i++) {
            if (!isIncluded(directory.resolve(names[i]))) {
                // Start collecting at the first excluded name.
                if (v == null) {
                    v = new Vector();
                    for (int j = 0; j < i; j++) {
                        v.addElement(names[j]);
                    }
                }
                continue;
            }
	    if (v != null)
		v.addElement(names[i]);
        }
        
        if (v == null)
            return names;
        
        // When every name is excluded the result is null rather than an empty array, matching the
        // null returned for a null input.
        if (v.size() == 0)
            return null;
        
        String[] ids = new String[v.size()];
        
        v.copyInto(ids);
        
        return ids;
    }
    // End class SelectEntityFactory
}
