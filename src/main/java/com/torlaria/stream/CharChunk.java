/*
 * Holds one pending run of characters for BroadcastWriter, which appends to the last queued chunk
 * and later writes each chunk's array to its targets. Each append swaps in an exactly sized copy.
 */
package com.torlaria.stream;

public final class CharChunk  {
    public char[] chars;

    private final BroadcastWriter owner;

    public CharChunk(BroadcastWriter owner, char ch) {
        this.owner = owner;
        this.chars = new char[1];
        this.chars[0] = ch;
    }

    /**
     * Keeps the given array itself, not a copy; BroadcastWriter passes a caller's whole buffer
     * here unchanged when a write spans it.
     */
    public CharChunk(BroadcastWriter owner, char[] chars) {
        this.owner = owner;
        this.chars = chars;
    }

    public void append(char ch) {
        char[] newchars = new char[this.chars.length+1];
        
        System.arraycopy(this.chars, 0, newchars, 0, this.chars.length);
        newchars[this.chars.length] = ch;
        this.chars = newchars;
    }

    public void appendChunk(CharChunk buf) {
        this.appendChars(buf.chars);
    }
    
    /**
     * Example: 2 held chars plus 3 new ones give a 5-char array, with the new chars at 2–4.
     */
    public void appendChars(char chars[]) {
        char[] newchars = new char[this.chars.length+chars.length];
        
        System.arraycopy(this.chars, 0, newchars, 0, this.chars.length);
        System.arraycopy(chars, 0, newchars, this.chars.length, chars.length);
        this.chars = newchars;
    }
}
