/*
 * Holds plain text capped at maxLength characters, truncating any insert that would pass the cap
 * and dropping inserts once the document is full.
 */
package com.torlaria.melrovia.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LengthLimitedDocument extends PlainDocument {
    int
    maxLength;

    public LengthLimitedDocument(int maxLength) {
        if (maxLength < 1)
            throw new IllegalArgumentException("Maximum must be > 0");
        this.maxLength = maxLength;
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        // Example: with maxLength 5 and 3 characters present, inserting "abcd" keeps only "ab". At
        // 5 characters, the insert is dropped entirely.
        if (this.getLength() + str.length() > maxLength) {
            if (this.getLength() >= maxLength)
                return;
            str = str.substring(0, maxLength - this.getLength());
        }
        super.insertString(offset, str, a);
    }
}
