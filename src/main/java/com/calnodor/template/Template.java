package com.calnodor.template;

import java.util.Vector;

/**
 * Utility class to simplify and expand string substitution and splitting using
 * patterns.
 */
public final class Template {

    /**
     * Indicates that no match exists.
     */
    public static final int NOT_FOUND = -1;

    /**
     * The index of the first element.
     */
    public static final int FIRST_INDEX = 0;

    /**
     * The default value for the flags argument in the
     * {@code substitute} methods.
     */
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Indicates that no bound is defined.
     */
    public static final int UNDEFINED = -1;

    /**
     * Expands the tokens for one match into a new string; substitute keeps this result so it can
     * reuse it for later matches.
     */
    private static String render(Vector tokens, Match match) {

        StringBuffer buffer = new StringBuffer(10);

        appendTokens(buffer, tokens, match);

        return buffer.toString();
    }

    /**
     * Splits replacement text into literal String pieces and Integer group numbers, kept in order.
     * For "a$12b$0" the result is "a", 12, "b$0". "$0" and a trailing "$" stay literal, and the
     * "$" before a number is dropped. Returns null when no group number was read, so the caller
     * inserts the text unchanged.
     */
    private static Vector tokenize(
            String sourceString) {
        Vector tokens = new Vector(5);
        StringBuffer digit = new StringBuffer(5);
        StringBuffer phrase = new StringBuffer(10);
        char[] line = sourceString.toCharArray();
        boolean isDigit = false;
        boolean addedTokens = false;
        for (int i = 0; i < line.length; i++) {
            // While inside a number, digits extend it. Pending literal text is flushed first so
            // that the pieces stay in order.
            if (isDigit) {
                if (Character.isDigit(line[i])) {
                    digit.append(line[i]);
                    if (phrase.length() > 0) {
                        tokens.addElement(phrase.toString());
                        phrase.setLength(0);
                    }
                    continue;
                }
            }
            // A non-digit ends the number. No continue follows, so this same character is still
            // handled below; that is what lets "$1$2" yield two references.
            if (isDigit) {
                // A digit run too long for an int is kept as literal text of its digits.
                try {
                    int n = Integer.parseInt(digit.toString());
                    tokens.addElement(new Integer(n));
                    addedTokens = true;
                } catch (NumberFormatException noNumber) {
                    tokens.addElement(digit.toString());
                }
                digit.setLength(0);
                isDigit = false;
            }
            if (line[i] == '$') {
                // A "$" as the last character has nothing to reference and stays literal.
                if (i + 1 >= line.length) {
                    phrase.append(line[i]);
                    continue;
                }
                // "$0" is kept as literal text
                if (line[i + 1] == '0') {
                    phrase.append(line[i]);
                    continue;
                }
                // The "$" is dropped only when a digit follows; otherwise it is appended as text
                // below.
                isDigit = Character.isDigit(line[i + 1]);
            }
            if (!isDigit) {
                phrase.append(line[i]);
            }
        }
        // Input ended inside a number. The phrase was already flushed when the number's first
        // digit was read.
        if (isDigit) {
            try {
                tokens.addElement(new Integer(digit.toString()));
                addedTokens = true;
            } catch (NumberFormatException noNumber) {
                tokens.addElement(digit.toString());
            }
        } else {
            if (phrase.length() > 0) {
                tokens.addElement(phrase.toString());
            }
        }
        // Only literal text was found, so null tells substitute to append the source unchanged.
        if (addedTokens) {
            return tokens;
        } else {
            return null;
        }
    }

    /**
     * Appends one match's expansion. Numbers outside 1 to groupCount() - 1 are written back as "$"
     * plus the number. A group with null text adds nothing.
     */
    private static void appendTokens(StringBuffer buffer, Vector tokens,
            Match match) {
        int n = tokens.size();
        for (int i = 0; i < n; i++) {
            Object item = tokens.elementAt(i);
            if (item instanceof String) {
                buffer.append((String) item);
            } else {
                int index = ((Integer) item).intValue();
                if (index <= 0 || index >= match.groupCount()) {
                    buffer.append('$');
                    buffer.append(index);
                } else {
                    String token = match.group(index);
                    if (token == null) {
                        continue;
                    }
                    buffer.append(token);
                }
            }
        }
    }

    /**
     * No instances; every member is static.
     */
    private Template() {
    }

    /**
     * Splits the {@code sourceString} into a {@code Vector} of {@code String}
     * objects. The separators between items in the {@code Vector} are derived by
     * the {@code searchCondition}. If a {@code Searcher} object matches a portion
     * of {@code sourceString}, that match is used as a separator between items
     * in the new {@code Vector}.
     *
     * @param searchCondition A {@code Searcher} that is called to find a
     * separators within {@code sourceString}.
     *
     * @param context A {@code Context} object, or {@code null}, that is used
     * to control the {@code Searcher} method calls.
     *
     * @param sourceString A {@code String} containing the input to be matched.
     *
     * @param limit The maximum number of times to find a separator between
     * items in {@code Vector}. If {@code limit} <= 0, then all separators are
     * found.
     *
     * @return The new {@code Vector}.
     */
    public static Vector splitLimit(Searcher searchCondition, Context context,
            String sourceString, int limit) {
        Vector items = new Vector(20);
        Input input = new Input(sourceString);
        int start = 0;
        boolean found = true;
        // found is never cleared; the loop ends only through the returns below.
        while (found) {
            // limit is decremented before the test. A limit of n yields at most n items (n - 1
            // separators), and 1 returns the whole string as one item. Zero or a negative limit
            // never reaches 0 here, so every separator is used.
            if (--limit == 0) {
                items.addElement(sourceString.substring(start,
                        sourceString.length()));
                return items;
            }
            if (!searchCondition.search(input, context)) {
                items.addElement(sourceString.substring(start,
                        sourceString.length()));
                return items;
            }
            Match match = searchCondition.find();
            // Takes the text from the previous separator's end to this one's start; adjacent
            // separators give an empty item.
            items.addElement(sourceString.substring(start, match.start(0)));
            start = match.end(0);
        }
        return items;
    }

    /**
     * Splits the {@code sourceString} into a {@code Vector} of {@code String}
     * objects. The separators between items in the {@code Vector} are derived by
     * the {@code searchCondition}. If a {@code Searcher} object matches a portion
     * of {@code sourceString}, that match is used as a separator between items
     * in the new {@code Vector}.
     *
     * @param searchCondition A {@code Searcher} that is called to find a
     * separators within {@code sourceString}.
     *
     * @param context A {@code Context} object, or {@code null}, that is used
     * to control the {@code Searcher} method calls.
     *
     * @param sourceString A {@code String} containing the input to be matched.
     *
     * @return The new {@code Vector}.
     */
    public static Vector split(Searcher searchCondition, Context context,
            String sourceString) {
        return splitLimit(searchCondition, context, sourceString, 0);
    }

    /**
     * Returns a copy of {@code substitutionTemplate} in which the matches
     * found by the {@code searchCondition} are replaced by
     * {@code sourceString}.
     * <p>
     * In {@code sourceString}, the symbol <code>$<i>n</i></code>, with a
     * number <code><i>n</i></code> not starting with {@code 0}, represents
     * group number <code><i>n</i></code> of the current match.
     *
     * @param searchCondition A {@code Searcher} that is called to find
     * matches within {@code substitutionTemplate}.
     *
     * @param context A {@code Context} object, or {@code null}, that is used
     * to control the {@code Searcher} method calls.
     *
     * @param sourceString The replacement text, which may contain group
     * references.
     *
     * @param substitutionTemplate A {@code String} containing the input to be
     * searched.
     *
     * @param limit The maximum number of matches to replace. If
     * {@code limit} < 0, then all matches are replaced.
     *
     * @param flags The number of matches for which group references are
     * expanded. If {@code flags} is -1, references are never expanded; if 0,
     * they are expanded for every match; otherwise the expansion made for the
     * last counted match is reused for the following ones.
     *
     * @see Searcher
     */
    public static String substitute(Searcher searchCondition, Context context,
            String sourceString, String substitutionTemplate, int limit,
            int flags) {
        StringBuffer buffer = new StringBuffer(substitutionTemplate.length());
        Vector tokens = null;
        // With flags -1, or a source without "$", tokenizing is skipped. tokens then stays null
        // and the source is inserted verbatim.
        if (flags != NOT_FOUND && sourceString.indexOf('$') != NOT_FOUND) {
            tokens = tokenize(sourceString);
        }
        Input input = new Input(substitutionTemplate);
        int start = 0;
        boolean found = true;
        while (found) {
            // Post-decrement: a limit of n replaces n matches, 0 replaces none, and a negative
            // limit never reaches 0.
            if (limit-- == 0) {
                buffer.append(substitutionTemplate.substring(start,
                        substitutionTemplate.length()));
                return buffer.toString();
            }
            if (!searchCondition.search(input, context)) {
                buffer.append(substitutionTemplate.substring(start,
                        substitutionTemplate.length()));
                return buffer.toString();
            }
            Match match = searchCondition.find();
            buffer.append(substitutionTemplate.substring(start, match.start(0)));
            if (tokens == null) {
                buffer.append(sourceString);
            } else if (flags >= 1 && flags-- <= 1) {
                sourceString = render(tokens, match);
                buffer.append(sourceString);
                tokens = null;
            } else {
                appendTokens(buffer, tokens, match);
            }
            start = match.end(0);
        }
        return buffer.toString();
    }

    /**
     * Returns a copy of {@code substitutionTemplate} in which the matches
     * found by the {@code searchCondition} are replaced by
     * {@code sourceString}, expanding group references for every match.
     *
     * @param searchCondition A {@code Searcher} that is called to find
     * matches within {@code substitutionTemplate}.
     *
     * @param context A {@code Context} object, or {@code null}, that is used
     * to control the {@code Searcher} method calls.
     *
     * @param sourceString The replacement text, which may contain group
     * references.
     *
     * @param substitutionTemplate A {@code String} containing the input to be
     * searched.
     *
     * @param limit The maximum number of matches to replace. If
     * {@code limit} < 0, then all matches are replaced.
     *
     * @see Searcher
     */
    public static String substituteLimit(Searcher searchCondition,
            Context context, String sourceString, String substitutionTemplate,
            int limit) {
        // Flags 0 expands group references for every match.
        return substitute(searchCondition, context, sourceString,
                substitutionTemplate, limit, DEFAULT_FLAGS);
    }

    /**
     * Returns a copy of {@code substitutionTemplate} in which the first match
     * found by the {@code searchCondition} is replaced by
     * {@code sourceString}.
     *
     * @param searchCondition A {@code Searcher} that is called to find
     * matches within {@code substitutionTemplate}.
     *
     * @param context A {@code Context} object, or {@code null}, that is used
     * to control the {@code Searcher} method calls.
     *
     * @param sourceString The replacement text, which may contain group
     * references.
     *
     * @param substitutionTemplate A {@code String} containing the input to be
     * searched.
     *
     * @see Searcher
     */
    public static String substituteFirst(Searcher searchCondition,
            Context context, String sourceString, String substitutionTemplate) {
        // A limit of 1 replaces only the first match.
        return substitute(searchCondition, context, sourceString,
                substitutionTemplate, 1, DEFAULT_FLAGS);
    }
}
