package com.melrovia;

import com.torlaria.fs.URI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An EntityFactory that filters calls and performs detection of Macintosh
 * filesystem objects.  Entries that have ".resource" and ".finderinfo"
 * companions are joined, other entries are passed through the
 * MacHFSFileDecoder.
 * Filters directory listings to remove the ".resource" and ".finderinfo"
 * metafiles.
 */
public class MacHFSEntityFactory
    extends FilterEntityFactory
    implements Serializable {
    /**
     * Serialization ID
     */
    static final long serialVersionUID = 9040188804741353165L;

    /**
     * The decoder used to decode sources.
     *
     * @serial
     */
    MacHFSFileDecoder decoder;

    /**
     * Caching of decoded entities.
     */
    transient Hashtable cache = new Hashtable();

    /**
     * Scratch list for filtering out the MacHFS metafile names.
     */
    private final Vector dirname = new Vector();

    /**
     * Constructs a new MacHFSEntityFactory.
     *
     * @param source an EntityFactory to filter through.
     */
    public MacHFSEntityFactory(EntityFactory source) {
        // The default decoder maps ".bin" and ".hqx" names and takes type codes from a clone of
        // the default mapper.
        this(source, new MacHFSFileDecoder());
    }

    /**
     * Constructs a new MacHFSEntityFactory with the provided decoder.
     *
     * @param source an EntityFactory to filter through.
     * @param decoder the decoder to use.
     */
    public MacHFSEntityFactory(EntityFactory source, MacHFSFileDecoder decoder) {
        super(source);
        this.decoder = decoder;
    }

    /**
     * Returns the entry of the underlying EntityFactory.  If MacHFS is
     * enabled and a ".finderinfo" file exists for this entry, the entry is
     * returned joined with that finder information.
     *
     * @param uri a URI to the file or directory object to return.
     * @param index a PlatformContext that specifies some parameters.
     * @return the BaseEntry at that URI, or null if not found.
     */
    public BaseEntry filterEntity(URI uri, PlatformContext index) {
        // The MacHFS check is a bit test on the context mask, so a default context with mask -1
        // always enables it.
        boolean mac = index.hasFilesystem(PlatformContext.FS_MACHFS);
        BaseEntry source = this.source.getEntity(uri, index);

        //don't recognize special files if this isn't a MacHFS filesystem
        //don't toy with the root
        if (!mac || uri.isRoot()) {
            return source;
        }

        //if this entry is already marked, leave it alone
        if (!RootEntity.isUnmarked(source)) {
            return source;
        }

        //if we are already fixed, don't try to process again!
        if (source instanceof HfsEntry) {
            return source;
        }

        //check for a finderinfo file corresponding to this file
        URI parent = uri.resolve("..");
        String name = uri.getName();
        // For "dir/a.txt" this looks up "dir/.finderinfo/a.txt", a companion stored in a sibling
        // metafile directory.
        URI forkURI = parent.resolve(".finderinfo").resolve(name);
        // The companion is fetched through getDirectory on the source, not through this filter, so
        // it is never decoded itself.
        StreamEntity forkEntity = this.source.getDirectory(forkURI, index);

        // With no finderinfo companion the plain source entry is returned unchanged.
        if (forkEntity != null) {
            //we have a finderinfo
            source = new FinderInfoEntry2(source, forkEntity);
        }

        return source;
    }

    /**
     * Returns a potentially decoded StreamEntity.
     *
     * If MacHFS is enabled and a ".resource" fork exists for this file, the
     * data, resource and finderinfo forks are joined into a ForkedEntity.
     * Otherwise the decoder is asked to decode the file.  With MacHFS enabled
     * the result is cached unless the context says it is not cacheable.
     *
     * If the result is an HfsEntity, a FileInfoEntity wrapping it is returned,
     * named after the HFS name when one is given.  Otherwise the underlying
     * StreamEntity is returned.
     *
     * @param uri a URI to the file or directory object to return.
     * @param index a PlatformContext that specifies some parameters.
     * @return the StreamEntity at that URI, or null if not found or decoded to NULL.
     */
    public synchronized StreamEntity filterDirectory(URI uri,
                                                     PlatformContext index) {
        //stores decoded streams
        StreamEntity stream = this.source.getDirectory(uri, index);

        //clear if already fixed
        boolean keep = RootEntity.isUnmarked(stream);

        //marked entries are passed through
        if (!keep) {
            // Only unmarked streams are candidates for decoding; anything already marked keeps its
            // own form.
            return stream;
        }

        //already a decoded entry
        if ( (stream instanceof FileInfoEntity)) {
            // A FileInfoEntity is a result of this method, so decoding it again would wrap it
            // twice.
            return stream;
        }

        boolean mac = index.hasFilesystem(PlatformContext.FS_MACHFS);

        //retrieve anything we may have already cached
        StreamSource cached = (StreamSource) cache.get(uri);

        // A cache hit skips both the fork lookup and the decoder and goes straight to wrapping.
        if (cached == null) {

            if (mac) {
                //look for the resource and finderinfo forks
                URI targetParent = uri.resolve("..");
                String targetName = uri.getName();
                URI resource = targetParent.resolve(".resource").resolve(targetName);
                URI finderinfo = targetParent.resolve(".finderinfo").resolve(targetName);

                // The resource fork decides the path taken: if it exists the data, resource and
                // finderinfo forks are joined and the name suffix decoder is never consulted.
                StreamEntity rez = this.source.getDirectory(resource, index);

                if (rez != null) {
                    // The data fork is fetched again from the source, so the ForkedEntity holds a
                    // separate instance from stream.
                    StreamEntity fig = this.source.getDirectory(uri, index);
                    StreamEntity fi = this.source.getDirectory(finderinfo, index);
                    cached = new ForkedEntity(fig, rez, fi);
                }
                else
                {
                    // Passing true asks the decoder to assign type and creator codes to files it
                    // cannot unwrap.
                    cached = decoder.decode(uri, stream, true);
                }

                //cache the result unless the context forbids it
                boolean cacheable = index.getBoolean(PlatformContext.CACHEABLE, true);

                // Results are cached only on the MacHFS path and only when CACHEABLE is not false;
                // an unset key counts as cacheable.
                if (cacheable) {
                    // A null result is not cached, so the lookup is repeated on every call.
                    if (cached != null) {
                        cache.put(uri, cached);
                    }
                }
            }
            else {
                //retrieve the decoded entry without caching
                cached = decoder.decode(uri, stream, false);
            }

            // A null decode means there is no stream to return at all, not merely an undecoded
            // one.
            if (cached == null) {
                return null;
            }
        }

        //if this is a MacHFS object, return it embedded in a FileInfoEntity
        //if not, then just return the original data source.
        HfsEntity desc = (cached instanceof HfsEntity) ?
            (HfsEntity) cached : null;

        // Decoded results that carry no HFS description, such as raw data, fall back to the
        // original stream.
        if (desc == null) {
            return stream;
        }

        //use the HFS name if provided
        String hfs = desc.getName();
        URI originalURI = uri;
        // Both a null and an empty HFS name keep the original file name.
        if (hfs != null) {
            if (hfs.length() > 0) {
                // For "dir/a.bin" with HFS name "Readme" the entry appears as "dir/Readme".
                uri = uri.resolve("..").resolve(hfs);
            }
        }

        FileInfoEntity theEntry;
        if (stream instanceof Labeled) {
            // A label on the source stream is carried over to the new entry.
            theEntry = new NamedFileInfoEntity(
                uri, desc,
                ( (Labeled) stream).getLabel());
        }
        else {
            theEntry = new FileInfoEntity(uri, desc);
        }

        // The original URI is kept so the renamed entry can still be traced to the file it came
        // from.
        theEntry.setOriginalUri(originalURI);

        //return the manufactured MacHFS entry
        return theEntry;
    }

    /**
     * Compares the original source EntityFactory with the desired source
     * EntityFactory.
     */
    public boolean equals(Object source) {
        if (! (source instanceof MacHFSEntityFactory)) {
            return false;
        }
        MacHFSEntityFactory f = (MacHFSEntityFactory) source;

        // Two factories over equal sources compare equal even if their decoders differ.
        return f.source.equals(this.source);
    }

    /**
     * Gets the decoder used.
     *
     * @return the decoder used.
     */
    public synchronized MacHFSFileDecoder getDecoder() {
        return decoder;
    }

    /**
     * Returns the list of the underlying EntityFactory, with the ".finderinfo"
     * and ".resource" entries removed.
     *
     * @param relative the directory to list.
     * @param index the PlatformContext to filter through.
     * @return the filtered list, or null if the underlying list is null or
     * nothing remains after filtering a non-empty list.
     */
    public synchronized String[] filterFileList(URI relative,
                                                PlatformContext index) {
        String[] files = source.listFiles(relative, index);
        if (files == null) {
            return null;
        }

        //synchronization assures that no one else will use it in the middle of
        //manipulation...
        dirname.removeAllElements();

        for (int a = 0; a < files.length; a++) {
            // Only exact names are removed; "a.finderinfo" or a differently cased name is kept.
            boolean fi = files[a].equals(".finderinfo");
            if (fi) {
                continue;
            }

            fi = files[a].equals(".resource");
            if (!fi) {
                //neither finderinfo nor resource, so keep it
                dirname.addElement(files[a]);
            }
        }

        // When nothing was removed the caller gets the very array the source returned.
        if (dirname.size() == files.length) {
            return files;
        }

        // A listing that held only metafiles becomes null; an empty source listing returns the
        // empty array itself, since the sizes match.
        if (dirname.size() == 0) {
            return null;
        }

        String[] newFilez = new String[dirname.size()];
        dirname.copyInto(newFilez);
        return newFilez;
    }

    /**
     * Special readObject to handle caching.
     */
    private void readObject(ObjectInputStream in)
        throws IOException,
        ClassNotFoundException {

        //take care of business
        in.defaultReadObject();

        //special transients
        cache = new Hashtable();
    }

    /**
     * Clears the whole cache, whatever URI is given.
     */
    public void evict(URI uri) {
        // The URI is ignored; this method is not synchronized, unlike the other cache users.
        cache.clear();
    }

    /**
     * Sets the decoder used and clears the cache.
     *
     * @param decoder a decoder to use.
     */
    public synchronized void setDecoder(MacHFSFileDecoder decoder) {
        if (decoder == null) {
            throw new IllegalArgumentException("Decoder must be non-null");
        }

        this.decoder = decoder;
        // Cached entries came from the old decoder and would no longer match the new one.
        cache.clear();;
    }
}
