package com.torlaria.license;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Capitalizes all input for the text field.
 */
class UppercaseDocument extends PlainDocument {
    /**
     * Inserts the string converted to upper case.
     *
     * @param offs code to pass to the super method.
     * @param str the raw string to be placed into the document
     * @param a code to pass to the super method.
     * @exception BadLocationException if the offset is not a valid position
     *                in the document.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // Every insert, whether typed or pasted, is upper-cased in the default locale before it
        // reaches the document.
        String newString = str.toUpperCase();

        super.insertString(offs, newString, a);
    }
}
