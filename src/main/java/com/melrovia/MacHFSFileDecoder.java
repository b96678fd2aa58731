package com.melrovia;

import com.torlaria.fs.URI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

/**
 * A class that decodes Macintosh files on the fly.  Files ending in ".bin"
 * are decoded as MacBinary, files ending in ".hqx" as BinHex; other files
 * get type and creator codes from a TypeMapper.
 */
public class MacHFSFileDecoder
    implements Serializable {
    /**
     * Serialization ID.
     */
     static final long serialVersionUID = 5481614482168405367L;

     /**
     * The default type mapper, loaded from "hfs/types.txt" when present.
     * Cloned into the instance typeMapper by {@link #loadDefaultMapper()}.
     */
    private static TypeMapper defaultMapper = null;

    /**
     * Type mapper used to choose the type and creator codes.
     *
     * @serial
     */
    protected TypeMapper typeMapper = new TypeMapper();

   /** Cached result of loading the class the type list is read next to. */
    static Class cdImageClass;

    /**
     * Loads a class by name.
     */
    static Class loadClass(String inTheFuture) {
        try {
            // A missing class is rethrown as an Error, so callers catching only exceptions will
            // not stop it.
            return Class.forName(inTheFuture);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


    /**
     * Constructs a new MacHFSFileDecoder.
     */
    public MacHFSFileDecoder() {
        //initialize any instance variables from the globals
        typeMapper = loadDefaultMapper();
    }

    /**
     * Run this object through the configured decoder and give the result back.
     *
     * @param target the URI over which this will appear, which is used by
     * certain filtering routines.
     * @param original the original representation of the file
     * @param decodeContent whether type and creator codes are assigned to
     * undecoded files.
     * @return the decoded source, or null if original is null.
     */
    public StreamSource decode(URI target, StreamEntity original,
                           boolean decodeContent) {
        //worthless test
        if (original == null) {
            // The null check comes before the name test, which would otherwise fail on a null
            // stream.
            return null;
        }

        //perform a decode only if this object is accepted
        if (accepts(target, original)) {
            //decide the modes to operate
            String oname = original.getFileName();

            //check corresponding .bin decoders first
            if (oname.endsWith(".bin")) {
                return decodeMacBinary(target, original, decodeContent);
            }

            //check corresponding .hqx decoders next
            if (oname.endsWith(".hqx")) {
                return decodeHqx(target, original, decodeContent);
            }
        }

        //otherwise fake the HFS type/creator based on defaults mappings
        return decodeRaw(target, original, decodeContent);
    }

    /**
     * Unwraps BinHex data to a raw entity.
     */
    public StreamSource decodeHqx(URI target, StreamEntity original,
                               boolean decodeContent) {
        //worthless test
        if (original == null) {
            return null;
        }

        //make the source
        StreamSource hfs;

        //see if it has a valid BinHex stream source
        try {
            // The constructor rejects data that is not BinHex by throwing
            // IllegalArgumentException; that file is then handled as raw.
            hfs = new BinHexEntity(original);
            return hfs;
        }
        catch (IllegalArgumentException ex) {
            //not a BinHex file
            System.err.println(ex.getMessage());
        }

        //fake the HFS type/creator based on defaults mappings
        return decodeRaw(target, original, decodeContent);
    }

    /**
     * Unwraps MacBinary data to a raw entity.
     */
    public StreamSource decodeMacBinary(URI target, StreamEntity original,
                                     boolean decodeContent) {
        //worthless test
        if (original == null) {
            return null;
        }

        //make the source
        StreamSource hfs;

        //see if it has a valid MBIN stream source
        try {
            // A file named ".bin" that is not MacBinary is logged and treated as raw data instead
            // of failing.
            hfs = new MacBinaryEntry(original);
            return hfs;
        }
        catch (IllegalArgumentException ex) {
            //not an MBIN
            System.err.println(ex.getMessage());
        }

        //fake the HFS type/creator based on defaults mappings
        return decodeRaw(target, original, decodeContent);
    }


    /**
     * Returns the data of the file, or, if decodeContent is set, a NamedEntry
     * with the type and creator codes the TypeMapper gives for this file.  If
     * no known mapping exists, "TEXT" "ttxt" is assumed.
     *
     * @param target the URI over which this will appear, which is ignored and
     * allowed to be null.
     * @param original the original representation of the file
     * @param decodeContent whether type and creator codes are assigned.
     * @return the resulting source, or null if original is null.
     */
    public StreamSource decodeRaw(URI target, StreamEntity original,
                                  boolean decodeContent) {
        //worthless test
        if (original == null) {
            return null;
        }

        //get the typed wrapper if desired on the fly
        TypeDef inplace = null;
        if (decodeContent) {
            // Without decodeContent the mapper is not consulted at all and the bare data is
            // returned.
            inplace = typeMapper.findType(original);

            //nothing known about this type yet...
            if (inplace == null) {
                // Unknown files default to type "TEXT" and creator "ttxt".
                return new NamedEntry(original, "TEXT", "ttxt");
            }
            else {
                return new NamedEntry(original, inplace.getType(),
                                            inplace.getCreator());
            }
        }
        else {
            //nobody cares about what this is, lets just fake it
            return original.getData();
        }
    }

    /**
     * Get TypeMapper on which decisions for creator/type codes are made.
     */
    public TypeMapper getTypeMapper() {
        return typeMapper;
    }

    /**
     * Returns a copy of the default type mapper, loading it on first call.
     */
    public static TypeMapper loadDefaultMapper() {
        // The lazy load is not synchronized, so concurrent first calls can each build a mapper.
        if (defaultMapper == null) {
            try {
                defaultMapper = new TypeMapper();

                //the type list is read next to this class
                Class c = cdImageClass;
                if (c == null) {
                    // The result is kept in a static field so the class is looked up only once.
                    c = (cdImageClass = MacHFSFileDecoder.class);
                }

                //load the defaults into the cache on first call
                InputStream e = c.getResourceAsStream("hfs/types.txt");

                //the type list may be missing
                if (e != null) {
                    Reader f = new BufferedReader(
                        new InputStreamReader(e), 0x2000);
                    defaultMapper.load(f);
                    // The reader is not closed if load throws, and the half loaded mapper stays as
                    // the default.
                    f.close();
                }
            }
            catch (IOException ex) {
                //this is not fatal
                System.err.println(ex.getMessage());
            }
        }
        // Each caller gets a clone, so changes to one decoder's mapper do not reach the shared
        // default.
        return (TypeMapper) defaultMapper.clone();
    }

    /**
     * Assign TypeMapper into which decisions for creator/type codes are made.
     */
    public void setTypeMapper(TypeMapper typeMapper) {
        if (typeMapper == null) {
            throw new IllegalArgumentException("Cannot assign null TypeMapper");
        }
        this.typeMapper = typeMapper;
    }

    public boolean accepts(URI target, StreamEntity base) {
        return true;
    }
}
