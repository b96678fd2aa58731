package com.calnodor.template;

/**
 * The text being searched and the offset where the next search begins.
 */
public class Input {

    final String text;

    /**
     * Starts at 0; may pass the text's length by one after an empty match.
     */
    int offset;

    public Input(String text) {
        this.text = text;
    }
}
