/*
 * Holds plain text that accepts only inserts made entirely of digit characters, leaving removal
 * unchanged. The constructor requires a non-null default number.
 */
package com.torlaria.melrovia.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumericDocument extends PlainDocument {
    public NumericDocument(Number defaultNumber) {
        if (defaultNumber == null)
            throw new IllegalArgumentException("Default number must not be null");
        this.defaultNumber = defaultNumber;
    }

    /**
     * This initializer runs before the constructor body, so the constructor's assignment is the
     * value kept.
     */
    private Number defaultNumber = null;

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // One non-digit rejects the whole insert. For example, pasting "12a" adds nothing, and
        // signs or decimal points are never accepted. Character.isDigit also accepts digits from
        // other scripts.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i)))
                return; // Do not add non-numeric characters
        }
        super.insertString(offs, str, a);
    }

    public void remove(int offs, int length) throws BadLocationException {
        super.remove(offs, length);
    }

}
