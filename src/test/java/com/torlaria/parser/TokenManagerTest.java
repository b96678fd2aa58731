/*
 * Feeds HTML text to TokenManager and checks the kinds and images of the tokens it returns, and
 * the place it reports for a comment left open.
 */
package com.torlaria.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TokenManagerTest {

    private static TokenManager scan(String html) {
        return new TokenManager(new CharStream(new ByteArrayInputStream(html.getBytes()), 0, 0));
    }

    @Test
    public void kindsOfTagsWordsAndValues() throws ParseException {
        TokenManager tm = scan("<!DOCTYPE html><!-- x -- y --><TITLE lang=en>Hi &amp; well-known,"
                + "</TITLE ><meta name='k' content=\"a, b\"/><?xml?>a < b");
        StringBuilder seen = new StringBuilder();
        Token t;
        do {
            t = tm.getNextToken();
            // Each token is recorded as kind:image; the loop ends after the token of kind 0, whose
            // image is empty. The doctype, comment, entity, processing instruction, attribute
            // names and the lone '<' yield no tokens.
            seen.append(t.kind).append(':').append(t.image).append(' ');
        } while (t.kind != 0);
        assertEquals("11:TITLE 29:en 12:> 6:Hi 6:well-known 16:TITLE 12:> "
                + "11:meta 29:k 29:a, b 12:> 6:a 6:b 0: ", seen.toString());
    }

    @Test
    public void unclosedCommentIsAnErrorWithItsPlace() throws ParseException {
        TokenManager tm = scan("one\n<!-- two");
        assertEquals("one", tm.getNextToken().image);
        try {
            tm.getNextToken();
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Lexical error at line 1, column 8"));
        }
    }
}
