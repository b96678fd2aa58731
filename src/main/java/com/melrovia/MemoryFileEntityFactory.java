package com.melrovia;

import com.torlaria.fs.URI;

/**
 * A MemoryFileEntityFactory allows a string to be statically initialized, and
 * used as a code source.
 */
public class MemoryFileEntityFactory
    extends EntityFactory {

    /**
     * URI name of the file providing the static content.
     */
    private URI uri;

    /**
     * String content provided by this MemoryFileEntityFactory.
     */
    private ByteArraySource content;

    /**
     * Create a new memory file entity factory, taking the source provided by
     * source, and calling it relPath.
     *
     * @param source the source to copy into memory.
     * @param relPath the relative path name to assign.
     */
    public MemoryFileEntityFactory(String source, String relPath) {
        super();
        // The single file lives at relPath under the root; only this exact URI is served.
        uri = EntityURI.getRoot2().resolve(relPath);
        // The bytes use the platform default charset, so content can differ between systems.
        content = new ByteArraySource(source.getBytes());
    }

    /**
     * Returns an entry for the root, whatever URI is given.
     */
    public BaseEntry getEntity(URI relative,
                               PlatformContext options) {
        // Every URI gives a root entry, so lookups of other paths never return null here.
        return new TimestampedEntry(EntityURI.getRoot2());
    }

    /**
     * Try to get a stream to a file.  If this URI matches
     * the internal URI of this object, return the string.  Otherwise, return
     * null.
     */
    public StreamEntity getDirectory(URI relative,
                                     PlatformContext options) {
        // Each call returns a new StreamEntity over the same shared content.
        return relative.equals(uri) ? new StreamEntity(uri, content) : null;
    }

    /**
     * Check equality.  Equality is defined as having the same URI.
     */
    public boolean equals(Object other) {
        if (!(other instanceof MemoryFileEntityFactory)) {
            return false;
        }

        MemoryFileEntityFactory that = (MemoryFileEntityFactory) other;
        // Content is not compared; two factories with the same path but different text are equal.
        return uri.equals(that.uri);
    }

    /**
     * Always returns an empty list.
     */
    public String[] listFiles(URI relative,
                              PlatformContext options) {
        return new String[0];
    }

    /**
     * Returns the name of the file when listing the root, otherwise an
     * empty list.
     */
    public String[] listDirectories(URI relative,
                                    PlatformContext options) {
        if (relative.isRoot()) {
            // The file name is reported by listDirectories, while listFiles always stays empty.
            return new String[] {uri.getName()};
        }
        else {
            return new String[0];
        }
    }
}
