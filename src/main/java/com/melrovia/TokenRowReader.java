/*
 * Splits character input into rows of string tokens, one row for each line that holds tokens, with
 * all parsing done in the constructor. nextRow then hands out the rows in order and returns null
 * past the end, and reset rewinds to the first row. getPreviousLineNumber reports the line of the
 * row returned last.
 */
package com.melrovia;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

public class TokenRowReader
{
  private Vector rows = new Vector();
  private Vector rowLines = new Vector();
  /**
   * Index of the next row to hand out; rows and rowLines are parallel, so index-1 is the row
   * returned last.
   */
  private int index = 0;

  public TokenRowReader( Reader reader)
        throws IOException{
    parse( reader );
  }

  /**
   * Returns 0 before any row has been read.
   */
  public int getPreviousLineNumber(){if ( index == 0 ) return 0;
                                           else return ((Integer) rowLines.elementAt( index-1 )).intValue();
                                  }

  public String[] nextRow() { if ( index == rows.size() ) return null;
                                else return (String[] ) rows.elementAt( index++ );}

  /**
   * Appends to the rows already held and leaves index alone, so a second call adds rows after the
   * first set.
   */
  public void parse( Reader reader) throws IOException
  {
    // A null reader is rejected with IllegalArgumentException.
    if ( reader == null ) throw new IllegalArgumentException( "Invalid Reader");
    StreamTokenizer tokenizer = new StreamTokenizer( reader );
    tokenizer.resetSyntax();
    tokenizer.eolIsSignificant( true );
    // Control characters and space separate tokens.
    tokenizer.whitespaceChars( 0, ' ' );
    // Characters 33 to 254 form words, so digits and punctuation join words; for example, 3.5
    // stays the word "3.5".
    tokenizer.wordChars(33, 254 );
    tokenizer.quoteChar( '\"' );
    tokenizer.quoteChar( '\'' );
    // Text from # to the end of the line is dropped, so a line holding only a comment gives no
    // row.
    tokenizer.commentChar( '#');
    // True at the start so the first pass clears the row.
    boolean eolRead = true;
    Vector row = new Vector();
    int lineNum = 0;
    while ( true )
    { if ( eolRead )
      { row.removeAllElements();
        eolRead = false;
      }
      if ( tokenizer.nextToken() == StreamTokenizer.TT_EOF )
      { // a last row without a line end is kept as well
        if ( row.size() > 0 ){
          // The row Vector is reused, so its tokens are copied into a fresh array before being
          // stored.
          String[] tokens = new String[ row.size() ];
          row.copyInto( tokens );
          rows.addElement( tokens );
          rowLines.addElement( new Integer( lineNum ) );
        }
        return;
      }
      // new token data ready
      int ct = tokenizer.ttype;
      // rows are numbered by the line of their last token
      if ( ct != StreamTokenizer.TT_EOL ) lineNum = tokenizer.lineno();
      if ( ct == StreamTokenizer.TT_WORD || ct == '\"' ||
           ct == '\'' ) row.addElement( tokenizer.sval );
      else if ( ct == StreamTokenizer.TT_NUMBER ) row.addElement( String.valueOf( tokenizer.nval ) );
      else if ( ct == StreamTokenizer.TT_EOL )
      {
        // Blank lines add no row and leave eolRead false, so the empty row is simply reused.
        if ( row.size() > 0 ){
          String[] tokens = new String[ row.size() ];
          row.copyInto( tokens );
          rows.addElement( tokens );
          rowLines.addElement( new Integer( lineNum ) );
          eolRead = true;
        }
      }

      else
      { // unknown TT_* token
      }
    }
  }

  /**
   * Only rewinds; the parsed rows are kept.
   */
  public void reset() { index = 0; }
}
