package com.calnodor.template;

/**
 * Conditions handed to a {@code Searcher} with each search. The regular expression
 * {@code Searcher} needs none, so callers pass {@code null}.
 */
public interface Context {
}
