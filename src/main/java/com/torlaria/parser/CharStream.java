package com.torlaria.parser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Character source for the TokenManager. Each byte of the stream is one ISO-8859-1 character;
 * the line and column of the last character read are kept for error messages.
 */
public class CharStream {

  public CharStream(InputStream stream, int startLine, int startColumn) {
    this.stream = new BufferedInputStream(stream);
    this.line = startLine;
    // Starts one column early so that the first character read is at startColumn.
    this.column = startColumn - 1;
  }

  /**
   * Returns the next character without reading it, or -1 at the end of the stream.
   */
  public int peek() throws IOException {
    if (next == NONE) {
      next = stream.read();
    }
    return next;
  }

  /**
   * Reads the next character, or returns -1 at the end of the stream.
   */
  public int readChar() throws IOException {
    int c = peek();
    next = NONE;
    // After a newline the column is 0, so the first character of the next line is column 1.
    if (c == '\n') {
      line++;
      column = 0;
    } else if (c != -1) {
      column++;
    }
    return c;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  /**
   * Marks "nothing peeked"; it cannot be -1, which already means end of stream.
   */
  private static final int NONE = -2;

  private final InputStream stream;

  private int next = NONE;

  private int line;

  private int column;
}
