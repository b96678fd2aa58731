package com.melrovia;

import com.torlaria.fs.URI;
import com.torlaria.util.PatternMatch;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class that decodes Macintosh files based on pattern matching.  This is
 * simply what it sounds like: this class maps filename patterns to decoding
 * techniques for Macintosh files.  Files that are actually MacBinary
 * or BinHex files can be automatically decoded on the fly.
 */
public class PatternFileDecoder
    extends MacHFSFileDecoder
    implements Serializable {
    /**
     * Serialization ID.
     */
     static final long serialVersionUID = 3340893279552033758L;

     /**
     * Method of decoding of MacBinary.
     */
    public static final Integer METHOD_MACBIN2 = new Integer(0);
    /**
     * Method of decoding of BinHex.
     */
    public static final Integer METHOD_HQX = new Integer(1);

    /**
     * Method of passing the file through undecoded.
     */
    public static final Integer METHOD_RAW = new Integer(2);

    /**
     * The list of patterns used for decoding.
     *
     * @serial
     * @see #addPattern
     */
    protected Vector patterns = new Vector();

    /**
     * The list of methods used corresponding to a given pattern.  Note that
     * equality should be used as a test here.
     *
     * @serial
     */
    protected Hashtable methods = new Hashtable();

    /**
     * Constructs a new PatternFileDecoder without any patterns.
     */
    public PatternFileDecoder() {
        // With no patterns every file is decoded as raw.
        this(false);
    }

    /**
     * Constructs a new PatternFileDecoder, optionally with default patterns
     * for BinHex and MacBinary decoding.
     *
     * @param defaults whether or not to populate the decoder with default
     * settings.
     */
    public PatternFileDecoder(boolean defaults) {
        if (defaults) {
            //setup sensible default patterns for MacBinary
            addPattern("*.bin", METHOD_MACBIN2);
            // Pattern matching may be case sensitive, so mixed case spellings get their own
            // entries.
            addPattern("*.MacBin", METHOD_MACBIN2);

            //setup sensible default patterns for BinHex
            addPattern("*.hqx", METHOD_HQX);
            addPattern("*.BinHex", METHOD_HQX);
        }
    }

    /**
     * Adds a filename pattern matching the given method.
     *
     * If an equal pattern already exists, it is replaced at the same
     * position.
     *
     * @param newPattern the filename pattern.
     * @param method the decoding method.
     */
    public void addPattern(String newPattern, Integer method) {
        //check for a preexisting equal pattern
        PatternMatch pm = new PatternMatch(newPattern);
        // indexOf depends on PatternMatch equality to find a pattern with the same text.
        int index = patterns.indexOf(pm);
        if (index == -1) {
            patterns.addElement(pm);
            methods.put(pm, method);
            return;
        }
        else {
            //have an overwrite, so replace in place
            patterns.setElementAt(pm, index);
        }
        // Putting the new key replaces the method of the equal key that was already stored.
        methods.put(pm, method);
    }

    /**
     * Decodes using the method of the best-scoring pattern for the target
     * path, or as raw data if no pattern matches.
     *
     * @param target a URI to the file or directory object to return.
     * @param original the original representation of the file.
     * @param decodeContent whether type and creator codes are assigned to
     * undecoded files.
     * @return the decoded source, or null if original is null.
     */
    public StreamSource decode(URI target, StreamEntity original,
                                         boolean decodeContent) {
        //worthless test
        if (original == null) {
            return null;
        }

        //get the path with '/' separators
        String target_path = target.getPath().replace(
            '\ue001', '/');

        PatternMatch best_va = null;
        int best_wa = 0;
        int wa = 0;
        PatternMatch va = null;
        for (int a = 0; a < patterns.size(); a++) {
            va = (PatternMatch) patterns.elementAt(a);
            wa = va.matchScore(target_path);

            // The strict comparison keeps the earliest pattern on a tie, and a score of 0 never
            // counts as a match.
            if (wa > best_wa) {
                best_va = va;
            best_wa = wa;
            }
        }

        //look for a method
        if (best_va == null) {
            return decodeRaw(target, original, decodeContent);
        }
        else {
            Integer what = (Integer) methods.get(best_va);
            switch (what.intValue()) {
                // The case labels are the values of METHOD_MACBIN2 and METHOD_HQX; METHOD_RAW and
                // any other value go to default.
                case 0:
                    return decodeMacBinary(target, original,
                                                     decodeContent);
                case 1:

                    return decodeHqx(target, original, decodeContent);

                default:
                    return decodeRaw(target, original, decodeContent);

            }
        }
    }

    /**
     * Gets an Integer describing what to do with the given pattern, or null
     * if it DNE.
     */
    public Integer getMethod(PatternMatch pattern) {
        return (Integer) methods.get(pattern);
    }

    /**
     * Gets a Integer describing what to do with the given pattern, or null
     * if it DNE.
     */
    public Integer getMethodFor(String toTest) {
        return (Integer) methods.get(new PatternMatch(toTest));
    }

    /**
     * Gets an enumeration through the patterns of this decoder.
     */
    public Enumeration getPatterns() {
        return patterns.elements();
    }

    /**
     * Gets the options that say how the type mapper of this decoder types files.
     */
    public ContentOptions getContentOptions() {
        return typeMapper.contentOptions;
    }
}
