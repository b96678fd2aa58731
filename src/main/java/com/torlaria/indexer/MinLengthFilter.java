package com.torlaria.indexer;

/**
 * Removes strings shorter than three characters.
 */
public class MinLengthFilter implements TextFilter {

	static final long serialVersionUID = 1410446313341304364L;

    /**
     * Removes strings shorter than 3 characters
     */
    public String filter(String text) {
        // Exactly three characters is kept; a null text throws NullPointerException.
        if(text.length() < 3) {
            return null;
        }
        return text;
    }
}
