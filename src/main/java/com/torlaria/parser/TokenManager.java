package com.torlaria.parser;

import java.io.IOException;

/**
 * HTML scanner. Outside tags it returns words: letters and digits, with any dashes inside them.
 * In a tag it returns the tag name, each attribute value and the closing '>'. Comments,
 * declarations, entities, attribute names, white space and punctuation are skipped.
 */
public class TokenManager {

  /** The end of the input. */
  private static final int EOF = 0;

  /** A word of text. */
  private static final int WORD = 6;

  /** The name of a start tag, read after its '<'. */
  private static final int START_TAG = 11;

  /** The '>' that closes a tag. */
  private static final int TAG_END = 12;

  /** The name of an end tag, read after its "</". */
  private static final int END_TAG = 16;

  /** An attribute value, without its quotes. */
  private static final int ATTRIBUTE_VALUE = 29;

  public TokenManager(CharStream stream) {
    this.input = stream;
  }

  /**
   * Returns one token per call and keeps inTag and afterEquals between calls, so tokens must be
   * taken in order. After the end of input it keeps returning EOF with "".
   */
  public Token getNextToken() throws ParseException {
    try {
      while (true) {
        int c = input.readChar();
        if (c == -1) {
          // A tag still open at end of input is an error, not EOF.
          if (inTag) {
            throw error("end of file in a tag");
          }
          return new Token(EOF, "");
        }
        if (inTag) {
          if (c == '>') {
            inTag = false;
            return new Token(TAG_END, ">");
          }
          // '=' gives no token itself; it only makes the next unquoted run a value.
          if (c == '=') {
            afterEquals = true;
          } else if (c == '"' || c == '\'') {
            afterEquals = false;
            return new Token(ATTRIBUTE_VALUE, readQuoted(c));
          } else if (!Character.isWhitespace((char) c)) {
            // An attribute name is skipped; unquoted text after '=' is a value.
            String text = readRun(c, !afterEquals);
            if (afterEquals) {
              afterEquals = false;
              return new Token(ATTRIBUTE_VALUE, text);
            }
          }
        } else if (c == '<') {
          // Peeked, not read, so after a bare '<' the next character is scanned again: "a < b"
          // gives the words a and b.
          int next = input.peek();
          // The name may be empty: "</>" gives END_TAG with "".
          if (next == '/') {
            input.readChar();
            inTag = true;
            return new Token(END_TAG, readName());
          }
          // At end of input (char) -1 is not a letter, so a trailing '<' is simply dropped.
          if (Character.isLetter((char) next)) {
            inTag = true;
            return new Token(START_TAG, readName());
          }
          // Any other character after '<' drops the '<' and is scanned as text.
          if (next == '!' || next == '?') {
            skipDeclaration();
          }
        } else if (c == '&') {
          // An entity such as "&amp;" or "&#169;" is skipped whole.
          while (Character.isLetterOrDigit((char) input.peek()) || input.peek() == '#') {
            input.readChar();
          }
          // The ';' is optional, so "&amp " ends the entity at the space.
          if (input.peek() == ';') {
            input.readChar();
          }
        } else if (Character.isLetterOrDigit((char) c)) {
          // A leading '-' is skipped, but dashes inside or after a word stay in it: "well-known"
          // and "a-" are single words.
          StringBuffer word = new StringBuffer().append((char) c);
          while (Character.isLetterOrDigit((char) input.peek()) || input.peek() == '-') {
            word.append((char) input.readChar());
          }
          return new Token(WORD, word.toString());
        }
      }
    } catch (IOException e) {
      // A read failure becomes a ParseException carrying the exception's text.
      throw error(e.toString());
    }
  }

  /**
   * Stops at the first character that is not a letter, digit or one of "-_:."; end of input stops
   * it too.
   */
  private String readName() throws IOException {
    StringBuffer name = new StringBuffer();
    while (Character.isLetterOrDigit((char) input.peek()) || "-_:.".indexOf(input.peek()) != -1) {
      name.append((char) input.readChar());
    }
    return name.toString();
  }

  /**
   * Reads text in a tag up to white space or '>', and also up to '=' when stopAtEquals is set.
   */
  private String readRun(int first, boolean stopAtEquals) throws IOException {
    // The caller has already read first. '>' is left unread so the next call returns TAG_END.
    StringBuffer text = new StringBuffer().append((char) first);
    for (int c = input.peek(); c != -1 && c != '>' && !Character.isWhitespace((char) c)
        && !(stopAtEquals && c == '='); c = input.peek()) {
      text.append((char) input.readChar());
    }
    return text.toString();
  }

  /**
   * There are no escapes: the value runs to the next matching quote, so '>' or the other quote
   * inside it are kept as text.
   */
  private String readQuoted(int quote) throws IOException, ParseException {
    StringBuffer text = new StringBuffer();
    for (int c = input.readChar(); c != quote; c = input.readChar()) {
      if (c == -1) {
        throw error("end of file in a quoted value");
      }
      text.append((char) c);
    }
    return text.toString();
  }

  /**
   * Skips "<!-- ... -->", or up to '>' for "<!DOCTYPE ...>" and "<?xml ...?>".
   */
  private void skipDeclaration() throws IOException, ParseException {
    // Consumes the '!' or '?' the caller peeked.
    input.readChar();
    boolean comment = false;
    if (input.peek() == '-') {
      input.readChar();
      if (input.peek() == '-') {
        input.readChar();
        comment = true;
      }
    }
    // Counts the dashes just before each '>', so "-->" and "--->" end a comment but "<!-->" does
    // not, since the opening dashes are not counted. A declaration ends at its first '>'.
    int dashes = 0;
    for (int c = input.readChar(); c != -1; c = input.readChar()) {
      if (c == '>' && (!comment || dashes >= 2)) {
        return;
      }
      dashes = c == '-' ? dashes + 1 : 0;
    }
    throw error(comment ? "end of file in a comment" : "end of file in a declaration");
  }

  /**
   * Gives the position of the last character read, which at end of file is the last real one.
   */
  private ParseException error(String message) {
    return new ParseException("Lexical error at line " + input.getLine() + ", column "
        + input.getColumn() + ": " + message);
  }

  private final CharStream input;

  /** True between a tag's name and its closing '>'. */
  private boolean inTag;

  /** True after '=' in a tag, until the value that follows it. */
  private boolean afterEquals;
}
