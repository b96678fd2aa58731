package com.calnodor.template;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the matches of a regular expression ({@link java.util.regex.Pattern} syntax) one after
 * another in an {@code Input}.
 */
public class Searcher {

    private final Pattern pattern;

    private Match match;

    public Searcher(String regex) {
        pattern = Pattern.compile(regex);
    }

    /**
     * Looks for the next match at or after the input's offset and moves the offset past it, one
     * character further after an empty match.
     */
    public boolean search(Input input, Context context) {
        // After an empty match at the end the offset is length plus one, where find would throw.
        if (input.offset > input.text.length()) {
            return false;
        }
        // find(int) resets the matcher, so each search depends only on the input's offset.
        Matcher matcher = pattern.matcher(input.text);
        if (!matcher.find(input.offset)) {
            return false;
        }
        // A failed search leaves the previous match in place for find.
        match = new Match(matcher.toMatchResult());
        // Pattern "a*" on "b" matches empty at 0, so the offset moves to 1 and the next search
        // cannot loop there.
        input.offset = matcher.end() > matcher.start() ? matcher.end() : matcher.end() + 1;
        return true;
    }

    /**
     * Returns the match found by the last successful search.
     */
    public Match find() {
        return match;
    }
}
