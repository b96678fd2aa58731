package com.torlaria.parser;

/**
 * Thrown when the input cannot be scanned: an unclosed comment, tag or quoted value, or a read
 * error.
 */
public class ParseException extends Exception {

  /**
   * TokenManager puts the line and column into the message.
   */
  public ParseException(String message) {
    super(message);
  }
}
