/*
 * Checks that HtmlTextSource turns HTML into word and element pairs for the elements in its list,
 * and that it stops at a scan error.
 */
package com.torlaria.indexer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class HtmlTextSourceTest {

    /**
     * Collects each pair as word@element followed by a space. A word outside any listed element
     * gets an empty element, as "Top@" and "end@" show.
     */
    static String pairs(String html) throws IOException {
        HtmlTextSource source = new HtmlTextSource(new ByteArrayInputStream(html.getBytes()),
                new Vector<String>(Arrays.asList("TITLE", "META", "BODY")));
        StringBuilder out = new StringBuilder();
        for (NamePair pair; (pair = source.nextPair()) != null;) {
            out.append(pair.getFirst()).append('@').append(pair.getSecond()).append(' ');
        }
        return out.toString();
    }

    @Test
    public void wordsWithTheirElements() throws IOException {
        // The expected string shows the META content split into apple and pear, well-known split
        // at the hyphen, and the comment skipped. Words inside b and p are still counted under
        // BODY.
        assertEquals("Top@ Fruit@TITLE keywords@META apple@META pear@META Ripe@BODY well@BODY "
                + "known@BODY bold@BODY tail@BODY end@ ",
                pairs("Top <html><head><title>Fruit</title><meta name=keywords content='apple; pear'>"
                        + "</head><body bgcolor=red>Ripe <!-- hidden --> well-known <b>bold</b>"
                        + "<p>tail</body> end</html>"));
    }

    @Test
    public void scanErrorEndsTheSource() throws IOException {
        // The unclosed quote ends the source, but the word read before it is kept.
        assertEquals("kept@BODY ", pairs("<body>kept <a href=\"never closed"));
    }
}
