/*
 * Checks small utilities one behaviour at a time: property expansion and listing, two ways of
 * building the same CRC, in-place collated sorting, and the size limits of Cache, PathTable and
 * UniqueQueue.
 */
package com.torlaria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.Test;

public class BaseUtilitiesTest {

    @Test
    public void descriptivePropertiesExpandAndList() {
        DescriptiveProperties props = new DescriptiveProperties();
        props.put("name", "World");
        // year is never put, so expand must supply it from the current date; name comes from the
        // put above.
        assertEquals("Hello World in " + Calendar.getInstance().get(Calendar.YEAR),
                props.expand("Hello $(name) in $(year)"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.list(new PrintStream(out, true));
        assertTrue(out.toString().contains("name=World"));
        // month_name is listed although it was never put, so list shows more entries than the ones
        // put.
        assertTrue(out.toString().contains("month_name="));
    }

    @Test
    public void crcCheckValues() {
        byte[] check = "123456789".getBytes();
        // updateAll returns the running value; the CRC built with 16 reaches the same value only
        // after two zero bytes follow the data.
        assertEquals(0x31C3, new CRC(-2).updateAll(check));
        CRC binhex = new CRC(16);
        binhex.updateAll(check);
        binhex.update(0);
        binhex.update(0);
        assertEquals(0x31C3, binhex.getValue());
    }

    @Test
    public void collatedArraySortsTheCallersArrayInPlace() {
        String[] names = { "pear", "Apple", "banana", "apple", "cherry", "Banana", "date" };
        // The sort bounds are inclusive, and the result is checked on names itself: case is
        // ignored first, then lower case comes before upper case.
        new RandomizedQuickSort().sort(new CollatedArray(names), 0, names.length - 1);
        assertArrayEquals(new String[] { "apple", "Apple", "banana", "Banana", "cherry", "date", "pear" }, names);
    }

    @Test
    public void cacheStaysWithinItsSizeAfterARemove() {
        Cache cache = new Cache(2);
        try {
            cache.put("a", "1");
            cache.put("b", "2");
            // The removal must free a slot, so the later puts trim the cache to two entries rather
            // than three; get must not change the size either.
            cache.remove("a");
            cache.put("c", "3");
            cache.put("d", "4");
            assertEquals(2, cache.getSize());
            assertEquals("2", cache.get("b"));
            assertEquals(2, cache.getSize());
        } finally {
            // Cache keeps a file, which is deleted even when an assertion fails.
            cache.deleteFile();
        }
    }

    @Test
    public void pathTableEvictsTheLeastRecentlyPutPath() {
        PathTable table = new PathTable(2);
        // The repeated /c takes one slot; with capacity 2, only the last two distinct paths
        // remain.
        for (String path : new String[] { "/a", "/b", "/c", "/c", "/d", "/e" })
            table.put(path, path);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("/d", "/e")), table.keySet());
        table.clear();
        // After clear, /d comes back as a new entry and is then pushed out by /f and /g.
        table.put("/d", "again");
        table.put("/f", "f");
        table.put("/g", "g");
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("/f", "/g")), table.keySet());
        // polling an empty queue leaves its count as it was
        UniqueQueue queue = new UniqueQueue();
        assertEquals(null, queue.poll());
        queue.offer("/h");
        assertEquals(1, queue.getCount());
    }
}
