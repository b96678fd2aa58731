package com.calnodor.template;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TemplateTest {

    @Test
    public void splitAtEachSeparator() {
        // The empty field between two commas is kept; a limit of 2 leaves the rest of the text
        // unsplit.
        assertEquals(Arrays.asList("red", "green", "", "blue"),
                Template.split(new Searcher(",\\s*"), null, "red, green,,blue"));
        assertEquals(Arrays.asList("a", "b,c"), Template.splitLimit(new Searcher(","), null, "a,b,c", 2));
    }

    @Test
    public void substituteExpandsGroupReferences() {
        Searcher mail = new Searcher("(\\w+)@(\\w+)|(#)");
        // $3 is the group that did not take part and adds nothing; with -1 both matches are
        // replaced.
        assertEquals("host/joe, box/ann", Template.substitute(mail, null, "$2/$1$3", "joe@host, ann@box", -1, 0));
        // $0, a group past the last and a lone $ stay as written; only the first match is replaced
        assertEquals("$0 $4 $ and ann@box",
                Template.substituteFirst(mail, null, "$0 $4 $", "joe@host and ann@box"));
        // flags 1: the expansion of the first match is reused for the others
        assertEquals("joe joe", Template.substitute(mail, null, "$1", "joe@host ann@box", -1, 1));
    }
}
