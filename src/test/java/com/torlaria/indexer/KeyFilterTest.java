/*
 * Checks the key filter chain and the file-name filters used when indexing.
 */
package com.torlaria.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class KeyFilterTest {

    @Test
    public void keyChainLowerCasesStemsAndDropsShortWords() {
        // the chain Indexer builds for every key
        FilterChain chain = new FilterChain();
        chain.addFilter(new LowerCaseNormalizer());
        chain.addFilter(new SuffixStemmer());
        chain.addFilter(new MinLengthFilter());
        // Traces: Hopefully is lowercased then stemmed to hop, APPLES becomes appl and stopping
        // becomes stop. glass is left as it is. Is, two letters after lowercasing, is dropped as
        // null.
        assertEquals("hop", chain.filter("Hopefully"));
        assertEquals("appl", chain.filter("APPLES"));
        assertEquals("glass", chain.filter("glass"));
        assertEquals("stop", chain.filter("stopping"));
        assertNull(chain.filter("Is"));
    }

    @Test
    public void patternAndDirectoryFilters() {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        PatternFilter html = new PatternFilter(new String[] { "*.html" });
        assertTrue(html.accept(dir, "a.html"));
        // The pattern matches regardless of case but must match to the end of the name, so
        // a.html.bak fails.
        assertTrue(html.accept(dir, "A.HTML"));
        assertFalse(html.accept(dir, "a.html.bak"));
        // A name is accepted only if it is an existing folder in the given parent. The temp folder
        // exists there; the other name does not.
        assertFalse(new DirectoryNameFilter().accept(dir.getParentFile(), "no-such-entry"));
        assertTrue(new DirectoryNameFilter().accept(dir.getParentFile(), dir.getName()));
    }
}
