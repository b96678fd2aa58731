/*
 * Builds small indexes from a folder of HTML and text files in three ways: from the command line,
 * through the remote index service and from the indexer window. It then reads them back with
 * queries whose expected scores follow from the word counts in the fixture files. The remaining
 * tests drive the word index, the table stores and ByteArrayStore directly. Each test's files live
 * in the JUnit temporary folder.
 */
package com.torlaria.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Four files under a fresh docs folder: two HTML pages, a Markdown file and a text file one
     * folder down. Only apples.html has apple in its title and a keywords meta tag. The scores
     * below count the apple and pear forms in each file, so changing any text here changes those
     * numbers.
     */
    private File docs() throws IOException {
        File dir = tmp.newFolder("docs");
        write(new File(dir, "apples.html"), "<html><head><title>Apple orchards</title><meta name=keywords"
                + " content='fruit, harvest'></head><body>Apples and an apple. Pears, pears.</body></html>");
        write(new File(dir, "pears.html"), "<title>Pears</title><body>Pears, pears and pears. One apple.</body>");
        write(new File(dir, "skip.md"), "apples");
        new File(dir, "sub").mkdir();
        write(new File(dir, "sub/notes.txt"), "Cherries, apples and an apple.");
        return dir;
    }

    private static void write(File file, String text) throws IOException {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    /**
     * Runs one query against the index file and joins each result as name=score plus a space, in
     * the order QueryResults gives them; a query with no results gives an empty string.
     */
    static String query(File index, String query) throws IOException {
        StringBuilder out = new StringBuilder();
        for (QueryResults r = new QueryResults(new ByteArrayStore(index), query); r.hasMoreElements();) {
            SearchResult result = (SearchResult) r.nextElement();
            out.append(result.getName()).append('=').append(result.getScore()).append(' ');
        }
        return out.toString();
    }

    @Test
    public void indexAndQuery() throws IOException {
        File index = new File(tmp.getRoot(), "idx");
        // Only the .html and .txt extensions are passed, so skip.md is never indexed, and
        // notes.txt comes back named relative to the docs folder as sub/notes.txt.
        Indexer.main(new String[] { docs().getPath(), index.getPath(), ".html", ".txt" });
        // Case and plural both match: apples.html holds Apple, Apples and apple (3), notes.txt
        // holds apples and apple (2), and pears.html holds one apple (1).
        assertEquals("apples.html=3 sub/notes.txt=2 pears.html=1 ", query(index, "APPLE"));
        // Terms without a sign add up: pears.html has Pears in its title and three in its body
        // (4), apples.html has two (2), and notes.txt has one Cherries (1).
        assertEquals("pears.html=4 apples.html=2 sub/notes.txt=1 ", query(index, "pear cherries"));
        // With both terms required, each expected score is the smaller of the two counts:
        // apples.html with 3 apples and 2 pears gives 2, and pears.html with 1 and 4 gives 1.
        assertEquals("apples.html=2 pears.html=1 ", query(index, "+apple +pears"));
        // notes.txt has no pear and keeps its 2; apples.html's 3 less its 2 pears leaves 1. Only
        // the start of the result string is checked, so any results after it are allowed.
        assertTrue(query(index, "apple -pear").startsWith("sub/notes.txt=2 apples.html=1 "));
        // title/ keeps only the files whose title holds the word, yet the expected score is still
        // apples.html's full count of 3.
        assertEquals("apples.html=3 ", query(index, "title/apple"));
        assertEquals("apples.html=1 ", query(index, "meta/harvest"));
        // A single required word found in no file empties the whole result.
        assertEquals("", query(index, "+apple +banana"));
    }

    @Test
    public void aBatchWrittenAfterALookupLeavesTheEarlierEntriesWhole() throws IOException {
        WordIndex words = new WordIndex();
        TableStore batch = new TableStore(new LowerCaseNormalizer(), new Vector());
        // internKey turns a hit into the Integer key that each table keeps its counts under; the
        // same key stands for a.html in every word's table.
        Integer first = batch.internKey(new Hit("a.html", "a.html", 0));
        batch.getOrCreateTable("apple", first).addCount(first, 1);
        words.writeIndex(batch);
        // a word found in 300 files: its entry is longer than lookup's read buffer
        for (int i = 0; i < 300; i++) {
            Integer file = batch.internKey(new Hit(i + ".html", i + ".html", 0));
            batch.getOrCreateTable("pear", file).addCount(file, 2);
        }
        // This write follows the first batch; the lookup after it must still read apple's earlier
        // entry whole.
        words.writeIndex(batch);
        assertEquals(1, words.lookup("apple").getCount(first));
        batch.getOrCreateTable("cherry", first).addCount(first, 5);
        words.writeIndex(batch);
        // 300 files with a count of 2 each give the total of 600.
        assertEquals(600, words.lookup("pear").getTotal());
        assertEquals(5, words.lookup("cherry").getCount(first));
        words.discard();
    }

    @Test
    public void mergeKeepsTheOtherStoresEntriesForASharedWord() {
        TableStore store = new TableStore(new LowerCaseNormalizer(), new Vector());
        TableStore other = new TableStore(new LowerCaseNormalizer(), new Vector());
        try {
            // Both stores hold apple, under keys 0 and 1; after merge the one table must carry
            // both counts, not only one store's.
            store.getOrCreateTable("apple", 0).addCount(0, 1);
            other.getOrCreateTable("apple", 1).addCount(1, 2);
            store.merge(other);
            assertEquals(1, store.getTable("apple").getCount(0));
            assertEquals(2, store.getTable("apple").getCount(1));
        } finally {
            // deleteFile sits in finally so both stores' files are removed even when an assertion
            // fails.
            store.deleteFile();
            other.deleteFile();
        }
    }

    @Test(expected = IOException.class)
    public void missingIndex() throws IOException {
        // Opening an index that was never written must throw IOException.
        new ByteArrayStore(new File(tmp.getRoot(), "none"));
    }

    @Test(timeout = 60000)
    public void indexServiceBuildsAnIndexForAClient() throws Exception {
        // The hostname property makes the stubs exported in this process name the loopback
        // address, which the registry lookup below also uses.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // Port 0 gets a free port, which is closed again so the service's registry can take it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        IndexServiceImpl.main(new String[] { String.valueOf(port) });
        IndexService service = (IndexService) LocateRegistry.getRegistry("127.0.0.1", port).lookup("IndexService");
        IndexClient client = new IndexClient();
        // The client is exported so that the service can call it back as an IndexerListener.
        IndexerListener listener = (IndexerListener) UnicastRemoteObject.exportObject(client, 0);
        Vector<String> extras = new Vector<String>(Arrays.asList("TITLE", "META", "BODY"));
        PatternFilter filter = new PatternFilter(new String[] { "*.html" });
        File index = new File(tmp.getRoot(), "remote");
        // index is given a source folder that does not exist yet and must return null.
        assertNull(service.index(index.getPath(), index.getPath(), filter, extras, listener));
        // The filter keeps only *.html files, so notes.txt is missing from the results below;
        // querying waits for client.waitFinished first.
        service.index(docs().getPath(), index.getPath(), filter, extras, listener);
        client.waitFinished();
        assertEquals("apples.html=3 pears.html=1 ", query(index, "apple"));
    }

    @Test
    public void frameIndexesTheFolderInItsField() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File docs = docs();
        File index = new File(tmp.getRoot(), "gui");
        IndexerFrame frame = new IndexerFrame("PortableWeb Indexer");
        frame.directoryField.setText(docs.getPath());
        frame.indexNameField.setText(index.getPath());
        // The button starts indexing without waiting for it, so the loop polls up to 100 times,
        // 100 ms apart, and treats an IOException as an index not yet written.
        frame.indexButton.doClick();
        String found = "";
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(100);
            try {
                found = query(index, "title/pear");
            } catch (IOException notWrittenYet) {
            }
        }
        frame.dispose();
        // Unlike the command-line run, the result names the file by its full path under docs.
        assertEquals(new File(docs, "pears.html").getPath() + "=4 ", found);
    }
}
