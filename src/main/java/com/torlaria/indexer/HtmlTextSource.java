/*
 * Turns an HTML stream into word pairs, each word paired with the innermost open element from a
 * chosen set, or with an empty string outside them. nextPair pulls tokens from the token manager,
 * keeps a stack of open chosen elements and skips kinds it does not use. A dashed word or META
 * text is split into pieces kept between calls, so one token can yield several pairs. After end of
 * input or a parse error every call returns null.
 */
package com.torlaria.indexer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class HtmlTextSource implements PairSource {

  /**
   * Constructs a source for Name,TagName pairs. Only tags from the given set are reported.
   */
  public HtmlTextSource(InputStream input, Vector elementNames) {
    this.input = input;
    this.elementNames = elementNames;
    // If the parser cannot be built, finished is set so nextPair returns null at once and never
    // touches the null scanner.
    try {
      parser = new com.torlaria.parser.CharStream(input, 0, 0);
      scanner = new com.torlaria.parser.TokenManager(parser);
    } catch (Exception e) {
      e.printStackTrace();
      finished = true;
    }
  }

  /**
   * Prints each word of the file named by the first argument, adding " at " and its element for
   * words inside TITLE, META or BODY.
   */
  public static void main(String args[]) {
    try {
      Vector tags = new Vector();
      tags.addElement("TITLE");
      tags.addElement("META");
      tags.addElement("BODY");
      HtmlTextSource source = new HtmlTextSource(new FileInputStream(args[0]), tags);

      NamePair pair = null;
      while ((pair = source.nextPair()) != null) {
        System.out.print(pair.getFirst());
        String second = pair.getSecond();
        if (second.length() > 0) {
          System.out.print(" at ");
          System.out.print(second);
        }
        System.out.println();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public NamePair nextPair() throws IOException {
    if (finished) {
      return null;
    }

    // Leftover pieces of a split token are handed out before any new token is read; once they run
    // out the tokenizer is dropped and scanning resumes.
    if (pendingTokens != null) {
      if (pendingTokens.hasMoreElements()) {
        if (tagStack.size() > 0) {
          return new NamePair(pendingTokens.nextToken(), (String) tagStack.peek());
        } else {
          return new NamePair(pendingTokens.nextToken(), "");
        }
      } else {
        pendingTokens = null;
      }
    }
    try {
      while (true) {
        com.torlaria.parser.Token tok = scanner.getNextToken();
        // Upper-cased so tag names match elementNames, whose entries must therefore be upper case;
        // words are still returned in their own case.
        String tokenText = tok.image.toUpperCase();

        switch (tok.kind) {
        case 0: // end
          finished = true;
          return null;
        case 1:
          break;
        case 2:
          break;
        case 3:

          break;
        case 4:
          break;
        case 5:
          break;
        case 6: // a word, split at dashes
          int dash = tok.image.indexOf('-');
          if (dash != -1) {
            // For example "state-of-the-art" returns "state" now and "of", "the", "art" on the
            // next three calls; a word made only of dashes yields no pieces and is returned whole
            // below.
            pendingTokens = new StringTokenizer(tok.image, "-");
            if (pendingTokens.hasMoreElements()) {
              if (tagStack.size() > 0) {
                return new NamePair(pendingTokens.nextToken(), (String) tagStack.peek());
              } else {
                return new NamePair(pendingTokens.nextToken(), "");
              }
            } else {
              pendingTokens = null;
            }
          }
          if (tagStack.size() > 0) {
            return new NamePair(tok.image, (String) tagStack.peek());
          } else {
            return new NamePair(tok.image, "");
          }
        case 7:
          break;
        case 8:
          break;
        case 9:
          break;
        case 10:
          break;
        case 11: // opening tag
          if (elementNames.indexOf(tokenText) != -1) {
            tagStack.push(tokenText);
          }
          break;
        case 12:
        case 17:
        case 24:
        case 26:
        case 27:
          // drops an open META or P element from the top of the stack
          if (tagStack.size() > 0) {
            String check = (String) tagStack.peek();
            for (int x = 0; x < blockTags.length; x++) {
              if (check.equalsIgnoreCase(blockTags[x])) {
                tagStack.pop();
                break;
              }
            }
          }
          break;
        case 13:
          break;
        case 14:
          break;
        case 15:
          break;
        case 16: // closing tag
          // Pops up to and including the nearest matching name, so chosen elements still open
          // inside it close too; with stack [BODY, META] a closing BODY empties it, and a name not
          // on the stack empties the whole stack.
          if (elementNames.indexOf(tokenText) != -1) {
            while (tagStack.size() > 0) {
              if (((String) tagStack.pop()).equals(tokenText)) {
                break;
              }
            }
          }
          break;
        case 18:
          break;
        case 19:
          break;
        case 20:
          break;
        case 21:
          break;
        case 22:
          break;
        case 23:
          break;
        case 25:
          break;
        case 28:
          break;
        case 29: // text inside a META element
          if (tagStack.size() > 0) {
            if (((String) tagStack.peek()).equalsIgnoreCase("META")) {

              // Splits on quotes, semicolons, colons, commas and whitespace; if nothing remains
              // the loop reads on.
              pendingTokens = new StringTokenizer(tok.image, "\"';:, \t\n\f\r");
              if (pendingTokens.hasMoreElements()) {
                if (tagStack.size() > 0) {
                  return new NamePair(pendingTokens.nextToken(), (String) tagStack.peek());
                } else {
                  return new NamePair(pendingTokens.nextToken(), "");
                }
              } else {
                pendingTokens = null;
                break;
              }
            }
          }
        }
      }
    } catch (com.torlaria.parser.ParseException e) {
      e.printStackTrace();
      finished = true;
      return null;
    }

  }

  protected Vector elementNames;

  protected Stack tagStack = new Stack();

  protected InputStream input;

  protected com.torlaria.parser.CharStream parser;

  protected com.torlaria.parser.TokenManager scanner;

  protected boolean finished = false;

  /**
   * Pieces of the current token not yet returned; non-null between calls only while such pieces
   * are being handed out.
   */
  private StringTokenizer pendingTokens = null;

  protected static final String blockTags[] = { "META", "P", };

}
