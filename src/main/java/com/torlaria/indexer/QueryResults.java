/*
 * Answers a whitespace-separated query against a ByteArrayStore and enumerates the matches as
 * SearchResult objects. The constructor resolves each term to a VectorTable through resolveSet and
 * combines the tables by intersection, union and difference. toResults then turns the final table
 * into a sorted Vector, whose enumeration backs hasMoreElements and nextElement. The main method
 * runs one query from the command line and prints each result.
 */
package com.torlaria.indexer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import com.torlaria.util.RandomizedQuickSort;

public class QueryResults implements Enumeration {
    // Query terms: "+term" is required, "-term" is excluded, any other term is optional.
    public QueryResults(final ByteArrayStore byteArrayStore, final String s) {
        final Vector<VectorTable> optionalSets = new Vector<VectorTable>();
        final Vector<VectorTable> requiredSets = new Vector<VectorTable>();
        final Vector<VectorTable> excludedSets = new Vector<VectorTable>();
        // StringTokenizer splits on whitespace by default and never returns empty tokens, so
        // charAt(0) always has a character to test.
        final StringTokenizer stringTokenizer = new StringTokenizer(s);
        while (stringTokenizer.hasMoreElements()) {
            final String nextToken = stringTokenizer.nextToken();
            switch (nextToken.charAt(0)) {
                case '+':
                    requiredSets.addElement(this.resolveSet(byteArrayStore, nextToken.substring(1)));
                    break;
                case '-':
                    excludedSets.addElement(this.resolveSet(byteArrayStore, nextToken.substring(1)));
                    break;
                default:
                    optionalSets.addElement(this.resolveSet(byteArrayStore, nextToken));
                    break;
            }
        }

        // The result stays null when no set matched, and toResults then returns an empty Vector.
        VectorTable result = null;
        // Required and optional terms do not mix: for "+cat dog -bird" the result is cat's table
        // minus bird's, and dog is never consulted.
        if (requiredSets.size() > 0) {
            // A required term without matches empties the result; optional terms are then not used.
            final int size = requiredSets.size();
            for (int i = 0; i < size; i++) {
                final VectorTable table = requiredSets.elementAt(i);
                if (table == null) {
                    // A null enumeration makes hasMoreElements report nothing at once, so
                    // exclusion and toResults are skipped.
                    this.elements = null;
                    return;
                }
                if (result == null) {
                    result = table;
                } else {
                    result = (VectorTable) result.intersect(table);
                }
            }
        } else {
            final int size = optionalSets.size();
            for (int i = 0; i < size; i++) {
                final VectorTable table = optionalSets.elementAt(i);
                // An optional term with no matches is skipped, so "cat zzz" returns just cat's
                // entries.
                if (table == null) {
                    continue;
                }
                if (result == null) {
                    result = table;
                } else {
                    result = (VectorTable) result.union(table);
                }
            }
        }

        final int excludedCount = excludedSets.size();
        for (int i = 0; i < excludedCount; i++) {
            final VectorTable table = excludedSets.elementAt(i);
            if (table == null) {
                continue;
            }
            // Exclusions only trim an existing result; a null result stays null.
            if (result != null) {
                result = (VectorTable) result.difference(table);
            }
        }
        this.elements = this.toResults(byteArrayStore, result).elements();
    }

    /**
     * Builds one SearchResult per key of the table. The key indexes a Hit in the store's index
     * list, the score is the table's count for that key, and the tags are the store words whose
     * bit is set in the BigBitSet kept as element 1 of the entry.
     */
    protected Vector toResults(final ByteArrayStore byteArrayStore, final VectorTable vectorTable) {
        if (vectorTable == null) {
            return new Vector();
        }

        final Vector<SearchResult> vector = new Vector<SearchResult>(vectorTable.size());
        final Vector documents = byteArrayStore.getIndexes();
        final Vector tags = byteArrayStore.getWords();

        final Enumeration keys = vectorTable.keys();
        while (keys.hasMoreElements()) {
            final Integer n = (Integer) keys.nextElement();
            final SearchResult searchResult = new SearchResult();
            searchResult.name = ((Hit) documents.elementAt(n)).getName();
            searchResult.score = vectorTable.getCount(n);

            // Without a BigBitSet the tags stay null; a set with no bits set gives an empty
            // Vector.
            final BigBitSet set = (BigBitSet) vectorTable.getElement(n, 1);
            if (set != null) {
                searchResult.tags = new Vector();
                for (int i = 0; i < tags.size(); i++) {
                    if (set.isSet(i)) {
                        searchResult.tags.addElement(tags.elementAt(i));
                    }
                }
            }
            vector.addElement(searchResult);
        }
        // The Vector handed to the sort through SortKeyVector is the one returned, so its order
        // comes from that wrapper and the false flag; an empty result passes the range 0 to -1.
        final SortKeyVector sortKeyVector = new SortKeyVector(vector);
        new RandomizedQuickSort(false).sort(sortKeyVector, 0, vector.size() - 1);
        return vector;
    }

    // A term of the form "tag/word" only keeps entries whose tag set contains the named tag.
    protected VectorTable resolveSet(final ByteArrayStore byteArrayStore, final String s) {
        final int index = s.indexOf("/");
        if (index != -1) {
            final String substring = s.substring(0, index);
            // The position of the tag in the word list is also the bit tested in each entry's
            // BigBitSet.
            int matchIndex = -1;
            final Vector tags = byteArrayStore.getWords();
            final int size = tags.size();
            for (int i = 0; i < size; i++) {
                if (substring.equalsIgnoreCase((String) tags.elementAt(i))) {
                    matchIndex = i;
                    break;
                }
            }
            // An unknown tag yields null, which the constructor treats like a term with no
            // matches.
            if (matchIndex == -1) {
                return null;
            }
            final VectorTable table = byteArrayStore.lookup(s.substring(index + 1));
            if (table != null) {
                final Enumeration keys = table.keys();
                while (keys.hasMoreElements()) {
                    final Integer n = (Integer) keys.nextElement();
                    final BigBitSet set = (BigBitSet) table.getElement(n, 1);
                    if (set != null && set.isSet(matchIndex)) {
                        continue;
                    }
                    // The table returned by lookup is trimmed itself; an entry survives only if
                    // its set exists and has bit matchIndex set.
                    table.remove(n);
                }
            }
            return table;
        }
        // Without a slash the whole token is looked up as one word.
        return byteArrayStore.lookup(s);
    }
    
    public boolean hasMoreElements() {
        // elements is null after a required term with no matches, so this reports no results
        // instead of failing.
        return this.elements != null && this.elements.hasMoreElements();
    }
    
    public static void main(final String[] array) throws IOException {
        if (array.length < 2) {
            System.out.println("Usage: com.torlaria.indexer.QueryResults [db directory] [query]");
            System.exit(1);
        }
        // The query is one argument, so several terms must be passed together as a single quoted
        // argument.
        final QueryResults queryResults = new QueryResults(new ByteArrayStore(new File(array[0])), array[1]);
        while (queryResults.hasMoreElements()) {
            final SearchResult searchResult = (SearchResult) queryResults.nextElement();
            System.out.println(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(searchResult.getName())).append(", Score=").append(searchResult.getScore()).append(", Tags=").append(searchResult.getTags()))));
        }
    }
    
    public Object nextElement() {
        return this.elements.nextElement();
    }
    
    /**
     * Set once by the constructor; it is null when a required term had no matches.
     */
    private Enumeration elements;
}
