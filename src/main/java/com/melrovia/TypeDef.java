package com.melrovia;

import com.torlaria.util.PatternMatch;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * This class defines a type to apply to a file. It includes the name to attach to a found
 * file, the Mac type code to use, creator code, and the pattern and magic definitions needed to
 * know if a specific file fits this type.
 */
public class TypeDef implements Serializable {
    /**
     * Define the serial version unique identifier.
     */
    static final long serialVersionUID = 4157414902187901868L;
    /**
     * Define the full name to call a file of this type.
     */
    String name;
    
    /**
     * Define the type for files, if this matches (suggestive).
     */
    String type;
    
    /**
     * Define the creator code for files of this type, if this matches (suggestive).
     */
    String creator;
    
    /**
     * Define a list of PatternMatch objects that define text elements that
     * make this type.
     */
    PatternMatch[] patterns;
    
    /**
     * Define the list of magic elements to define data.
     */
    Magic[] magics;
    
    /**
     * Define if at least one magic is required
     * in order to disclose this file.
     */
    private boolean magicsRequired = false;

    /**
     * Create a new instance of TypeDef.
     */
    public TypeDef(String name, String type, String creator) {
        // Without patterns or magics, matchesText and matchesStream both return false until
        // entries are added.
        this(name, type, creator, null, null);
    }
    
    /**
     * Create a new instance of TypeDef.
     */
    public TypeDef(String name, String type, String creator,
        PatternMatch[] patterns, Magic[] magics) {
            
        // setName runs first so a null name throws before any other field is set.
        setName(name);
        setPatterns(patterns);
        // setMagics also recomputes magicsRequired, so a magic marked required anywhere in the
        // array changes how matchesStream decides.
        setMagics(magics);
        // Null type becomes "TEXT" and null creator becomes four spaces; other lengths are padded
        // or cut to 4, so "ab" becomes "ab  ".
        setType(type);
        setCreator(creator);
    }
    
    /**
     * Create a new instance of TypeDef.
     */
    public TypeDef(String name, PatternMatch[] patterns, Magic[] magics) {
        this(name, null, null, patterns, magics);
    }

    /**
     * Add a Magic object onto the list of magics.
     */
    public void addMagic(Magic m) {
        // Appending grows the array by exactly one each call, so adding n magics costs O(n^2)
        // copying in total.
        if (m == null)
            throw new IllegalArgumentException("Invalid magic");
        
        if (magics == null) {
            magics = new Magic[1];
        } else {
            Magic[] temp = new Magic[magics.length + 1];
            System.arraycopy(magics, 0, temp, 0, magics.length);
            magics = temp;
        }
        
        // Like setMagics, this sets magicsRequired when the added magic is required.
        magics[magics.length - 1] = m;
        if (m.isRequired())
            magicsRequired = true;
    }

    /**
     * Add a PatternMatch object onto the list of patterns.
     */
    public void addPattern(PatternMatch m) {
        if (m == null)
            throw new IllegalArgumentException("Invalid pattern matcher");

        if (patterns == null) {
            patterns = new PatternMatch[1];
        } else {
            PatternMatch[] temp = new PatternMatch[patterns.length + 1];
            System.arraycopy(patterns, 0, temp, 0, patterns.length);
            patterns = temp;
        }
        
        patterns[patterns.length - 1] = m;
    }

    /**
     * Clone this TypeDef. 
     */
    public Object clone() {
        // Arrays are shallow-copied so reordering by moveToFront in the clone leaves this
        // instance's order alone; the elements themselves are shared.
        PatternMatch[] ap = null;
        if (patterns != null)
            ap = (PatternMatch[]) patterns.clone();
        
        Magic[] am = null;
        if (magics != null)
            am = (Magic[]) magics.clone();
        
        return new TypeDef(name, type, creator, ap, am);
    }
    
    /**
     * Compare equality based on name.
     */
    public boolean equals(Object arg0) {
        if (!(arg0 instanceof TypeDef))
            return false;
        
        // Equality depends only on name, which setName keeps non-null.
        return ((TypeDef) arg0).name.equals(name);
    }
    
    /**
     * Get the creator code for files of this type.
     */
    public String getCreator() {
        return creator;
    }
    
    /**
     * Get a copy of the list of magics.
     */
    public Magic[] getMagics() {
        // A copy is returned so callers cannot reorder or replace entries in the live array.
        if (magics == null)
            return null;
        
        return (Magic[]) magics.clone();
    }
    
    /**
     * Get the name of this file type.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get a copy of the list of pattern matching entities to run on text.
     */
    public PatternMatch[] getPatterns() {
        if (patterns == null)
            return null;
        
        return (PatternMatch[]) patterns.clone();
    }
    
    /**
     * Get the 4-character type code to define
     * which kind of file this is (Mac oriented).
     */
    public String getType() {
        return type;
    }
    
    public boolean isMagicsRequired() {
		return magicsRequired;
	}
    
    /**
     * Test if this stream matches this type definition.
     * Streams without mark support are replaced by their first 128 bytes.
     */
    public boolean matchesStream(InputStream is) {
        // A type with patterns but no magics never matches a stream.
        if (magics == null)
            return false;
        
        if (is == null)
            return false;
        
        boolean isMarkSupport = is.markSupported();
        // Streams without mark support are read once into 128 bytes and closed, so magics can only
        // test that prefix and the caller's stream is consumed. A stream shorter than 128 bytes
        // leaves the rest of the buffer zero.
        if (!isMarkSupport) {
            byte[] buf = new byte[128];
            try {
                is.readNBytes(buf, 0, buf.length);
            } catch (IOException e) {
                return false;
            }
            
            try {
            	is.close();
            } catch (IOException e1) {
            }
            
            is = new ByteArrayInputStream(buf);
        }
        
        // Set when a magic matched while required magics must still be checked
        boolean matched = false;
        for (int i = 0; i < magics.length; i++) {
            if (magics[i] == null)
                continue;
            
            // Each magic starts from the same position; the reset below rewinds within this
            // 8192-byte mark limit.
            is.mark(8192);
            
            if (magics[i].matches(is)) {
                // The matched magic moves to index 0, so later calls test it first; this mutates
                // shared state across calls.
                moveToFront(magics, i);
                if (!magicsRequired)
                	return true;
                matched = true;
            } else if (magics[i].isRequired())
                return false;
            
            try {
                is.reset();
            } catch (IOException e2) {
            }
        }
        
        return matched;
    }
    
    /**
     * Test if this pattern matches text.
     */
    public boolean matchesText(String text) {
        if (text == null)
            return false;
        
        if (patterns == null)
            return false;
        
        for (int i = 0; i < patterns.length; i++) {
            if (patterns[i] == null)
                continue;
            
            if (patterns[i].matches(text)) {
                // Same reordering as for magics, so frequently matching patterns are tried first.
                moveToFront(patterns, i);
                return true;
            }
        }
        
        return false;
    }

    /**
     * We have found the current element at the offset.
     * Move to the current element to the beginning of the
     * list.
     * @param list  the list of elements.
     * @param offset    the offset of the found element.
     */
    protected static void moveToFront(Object[] list, int offset) {
        if (list == null)
            return;
        
        // Offset 0 is already first, and out-of-range offsets are ignored.
        if ((offset < 1) || (offset >= list.length))
            return;

        Object t = list[offset];
        
        // Shifts elements 0..offset-1 up by one, which overwrites the slot at offset; that element
        // was saved in t first. Example: [a,b,c] with offset 2 becomes [c,a,b].
        System.arraycopy(list, 0, list, 1, offset);
        
        list[0] = t;
    }
    
    /**
     * Set the 4-character creator code of this type.
     */
    public void setCreator(String string) {
        if (string == null)
            string = "    ";
        
        if (string.length() != 4) {
            string = string + "    ";
            string = string.substring(0, 4);
        }
        
        creator = string;
    }
    
    /**
     * Set the magic element list.
     */
    public void setMagics(Magic[] magics) {
        this.magics = magics;
        // Reset before the scan, so replacing the array with one holding no required magic clears
        // the flag.
        this.magicsRequired = false;

        if (magics != null) {
            for (int i = 0; i < magics.length; i++) {
                if (magics[i] == null)
                    continue;
                
                if (magics[i].isRequired()) {
                    this.magicsRequired = true;
                    break;
                }
            }
        }
    }
    
    /**
     * Set the name for this type, describes the type in user terms.
     */
    public void setName(String string) {
        if (string == null)
            throw new IllegalArgumentException("Name must not be null");
        
        name = string;
    }
    
    /**
     * Set the pattern match entry list.
     */
    public void setPatterns(PatternMatch[] patterns) {
        this.patterns = patterns;
    }
    
    /**
     * Set the 4-character Mac type code to indicate
     * this type of file.
     */
    public void setType(String string) {
        if (string == null)
            string = "TEXT";
        
        if (string.length() != 4) {
            string = string + "    ";
            string = string.substring(0, 4);
        }
        
        type = string;
    }
    
    /**
     * Output the name.
     */
    public String toString() {
        return name;
    }
}
