package com.melrovia;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A magic that checks the leading content of a stream with a regular
 * expression.
 */
public class Magic
    implements Serializable,
    Cloneable {
    /**
     * Serialization ID.
     *
     * @serial
     */
    static final long serialVersionUID = 4668158933577265348L;

    /**
     * Matcher instance to re-use.
     */
    private static final org.apache.oro.text.awk.AwkMatcher matcher = new org.apache.oro.text.awk.AwkMatcher();

    /**
     * Shared compiler instance to re-use.
     */
    private static final org.apache.oro.text.awk.AwkCompiler compiler = new org.apache.oro.text.awk.AwkCompiler();

    /**
     * The regular expression being matched.
     *
     * @serial
     */
    String regex;

    /**
     * Set to true if this magic must match, otherwise, match is optional.
     *
     * @serial
     */
    boolean required;

    /**
     * The compiled pattern, built on first use.
     */
    private transient org.apache.oro.text.regex.Pattern pattern = null;

    /**
     * Set to true if compiling the pattern failed; further attempts are
     * skipped.
     */
    private transient boolean patternFailed = false;

    /**
     * Create a new magic from a regular expression.
     */
    public Magic(String regex, boolean required) {
        if (regex == null) {
            throw new IllegalArgumentException("Regex must be non-null");
        }
        this.regex = regex;
        this.required = required;
    }

    /**
     * Get the regular expression used by this magic.
     */
    public String getRegex() {
        return regex;
    }


    /**
     * Check whether the stream matches this magic.  Returns false if the
     * pattern cannot be compiled or reading fails.
     */
    public boolean matches(InputStream in) {
        //retrieve the compiled object
        if (pattern == null) {
            // A bad regex is reported only once; later calls fail fast without compiling again.
            if (patternFailed) {
                return false;
            }

            //only one thread compiles a pattern at a time
            synchronized (compiler) {
                try {
                    pattern = (org.apache.oro.text.regex.Pattern) compiler.compile(regex);
                }
                catch (org.apache.oro.text.regex.MalformedPatternException ex) {
                    System.err.println(ex.getMessage());
                    patternFailed = true;
                    return false;
                }
            }
        }

        //if we actually had a working pattern, we can run it
        try {
            boolean result;
            synchronized (matcher) {
                // The matcher reads from the stream, so the caller's stream position is moved on.
                result = matcher.contains(new org.apache.oro.text.awk.AwkStreamInput(new java.io.InputStreamReader(in, "ISO-8859-1")), pattern);
            }
            return result;

        }

        //something happened while reading
        catch (IOException ex) {
            // A read error counts as no match, just like a pattern that cannot compile.
            return false;
        }
    }

    /**
     * Get an indicator that this object is required to match.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Special readObject() to reset the compiled pattern state.
     */
    private void readObject(ObjectInputStream in)
        throws IOException,
        ClassNotFoundException {
        //kill previously cached patterns
        pattern = null;
        // Transient fields are not restored by deserialization, so the compile state starts fresh.
        patternFailed = false;

        //go ahead and read everything else in naturally
        in.defaultReadObject();
    }
}
