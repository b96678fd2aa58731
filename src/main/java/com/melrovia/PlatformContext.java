package com.melrovia;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A class representing a filesystem configuration.  Hashtable is used to make
 * this class synchronized but highly compatible.
 */
public class PlatformContext
    implements Serializable {
    /**
     * Serialization ID.
     */
     static final long serialVersionUID = 5888391116875633783L;

     /**
     * The integer bit-mask describing which filesystems are permitted.
     */
    public static final String FILESYSTEM_MASK = "filesystem.mask";

    /**
     * A bit-mask for the ISO filesystem.
     */
    public static final int FS_ISO = 1;

    /**
     * A bit-mask for the Rockridge extensions filesystem.
     */
    public static final int FS_ROCKRIDGE = 2;

    /**
     * A bit-mask for the Joliet extensions filesystem.
     */
    public static final int FS_JOLIET = 4;

    /**
     * A bit-mask for the MacHFS filesystem.
     */
    public static final int FS_MACHFS = 8;

    /**
     * Key of the ISO level setting.
     */
    public static final String ISO_LEVEL = "iso.level";

    /**
     * A boolean describing whether or not version extensions should be
     * included on files.
     */
    public static final String ISO_INCLUDEVERSION =
        "iso.includeVersion";

    /**
     * A boolean describing whether or not results may be cached.
     */
    public static final String CACHEABLE = "cacheable";

    /**
     * The properties of this context.
     *
     * @serial
     */
    private Hashtable props = new Hashtable();

    /**
     * Creates a new PlatformContext that permits every filesystem.
     */
    public PlatformContext() {
        // -1 has every bit set, so each FS_ flag, including FS_MACHFS, tests as present.
        this( -1);
    }

    /**
     * Creates a new PlatformContext, with a specified filesystem mask.
     */
    public PlatformContext(int mask) {
        setProperty(FILESYSTEM_MASK, new Integer(mask));
    }

    /**
     * Simple clone to a new PlatformContext.
     */
    public Object clone() {
        PlatformContext r = new PlatformContext();
        // The table is cloned shallowly; the stored values are shared with the original.
        r.props = (Hashtable) this.props.clone();
        return r;
    }

    /**
     * Equality check.  Only the mask is checked.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PlatformContext)) {
            return false;
        }

        PlatformContext c = (PlatformContext)o;

        // Only the mask is compared, so contexts differing in CACHEABLE or ISO settings are equal.
        Integer that_mask = (Integer) c.getProperty(FILESYSTEM_MASK);
        Integer this_mask = (Integer) this.getProperty(FILESYSTEM_MASK);

        //a missing mask never compares equal
        if (this_mask == null) {
            // With no mask this context is not even equal to itself, so a hashed lookup for it
            // fails.
            return false;
        }
        else {
            return this_mask.equals(that_mask);
        }
    }

    /**
     * Gets a boolean setting from this context, false if it is not set.
     *
     * @param key the key to get,
     * @return the value of that key or false if not set.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Gets a boolean setting from this context.  Boolean values are returned
     * as is, strings are true if they equal "true" ignoring case.  If the
     * setting is not set or of another type, defparam is returned.
     *
     * @param key the key to get,
     * @param defparam the default value.
     * @return the value of that key or defparam if not set.
     */
    public boolean getBoolean(String key, boolean defparam) {
        Object q = getProperty(key);
        if (q == null) {
            return defparam;
        }

        if (q instanceof Boolean) {
            return ( (Boolean) q).booleanValue();
        }

        if (q instanceof String) {
            // Any string other than "true" in some case reads as false, not as the default.
            return ( (String) q).equalsIgnoreCase("true");
        }

        // Values of other types, such as an Integer, give the default.
        return defparam;
    }
    /**
     * Gets the filesystem mask from this context.
     *
     * @return the filesystem mask, or 0 if it is unset.
     */
    public int getFilesystemMask() {
        // A mask stored as something other than Integer throws ClassCastException here.
        Integer result = (Integer) getProperty(FILESYSTEM_MASK);
        if (result == null) {
            return 0;
        }

        return result.intValue();
    }

    /**
     * Gets an object setting from this context, such as the filesystem mask.
     *
     * @param key the key to get,
     * @return the property indicated by the key, or null if it is unset.
     */
    public Object getProperty(String key) {
        return props.get(key);
    }

    /**
     * Returns a hash code based on the filesystem mask.
     */
    public int hashCode() {
        Integer result = (Integer) getProperty(FILESYSTEM_MASK);
        if (result == null) {
            // The identity hash is used only when no mask is set, which matches equals never being
            // true then.
            return super.hashCode();
        }

        return result.hashCode();
    }

    /**
     * A quick property indicating whether or not this item has the specified
     * filesystem present.
     *
     * @param filesystem the filesystem bit-mask to test.
     */
    public boolean hasFilesystem(int filesystem) {
        int fs = getFilesystemMask();
        // For a mask of 9, FS_MACHFS (8) and FS_ISO (1) test true while FS_JOLIET (4) tests false.
        return (fs & filesystem) != 0;
    }

    /**
     * Sets a boolean.
     *
     * @param key the key to set.
     * @param value the value to set.
     */
    public void setBoolean(String key, boolean value) {
        setProperty(key, new Boolean(value));
    }

    /**
     * Sets a property.
     *
     * @param key the key to set.
     * @param string the desired value of the entry.
     */
    public void setProperty(String key, Object string) {
        // Hashtable rejects a null key or value with NullPointerException, so a property cannot be
        // cleared this way.
        props.put(key, string);
    }
}
