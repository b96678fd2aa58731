package com.torlaria.parser;

/**
 * One token read by the TokenManager: its kind and the text it was read from.
 */
public class Token {

  /**
   * The kind of token; 0 is the end of the input.
   */
  public int kind;

  /**
   * The text of the token, empty at the end of the input.
   */
  public String image;

  /**
   * Kind 0 is the end of input; the other kinds are TokenManager's constants.
   */
  public Token(int kind, String image) {
    this.kind = kind;
    this.image = image;
  }
}
