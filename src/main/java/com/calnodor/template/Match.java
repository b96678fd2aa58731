package com.calnodor.template;

import java.util.regex.MatchResult;

/**
 * One match found by a {@code Searcher}. Group 0 is the whole match; offsets are from the start
 * of the searched text.
 */
public class Match {

    private final MatchResult result;

    Match(MatchResult result) {
        this.result = result;
    }

    /**
     * -1 when the group took no part in the match, as for end.
     */
    public int start(int group) {
        return result.start(group);
    }

    public int end(int group) {
        return result.end(group);
    }

    /**
     * The number of groups, group 0 included.
     */
    public int groupCount() {
        // MatchResult counts the capturing groups only, so one is added for group 0; a pattern
        // with two groups gives 3.
        return result.groupCount() + 1;
    }

    /**
     * The text of a group, or {@code null} when the group took no part in the match.
     */
    public String group(int group) {
        return result.group(group);
    }
}
