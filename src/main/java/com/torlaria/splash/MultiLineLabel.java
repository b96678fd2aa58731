package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/** This class implements a multi-line labeling component using HTML-like tags
      * <p> It currently recognizes:
  * <ul>
  * <li> h1-h3 --- headings
  * <li> p --- one or more blank lines
  * <li> br --- line break
  * </ul> */
public class MultiLineLabel extends JComponent
{
	
	//************************************************************************
	/** Whether we want to debug this class */
	
	public static final boolean		debug			= false;

	///////////////////////////////////////////////////////////////////////////
	// Integer references to font ids
	//
	protected static final int      PLAIN	        = 0;
	protected static final int      BOLD	        = 1;
	protected static final int      HEADING1	    = 2;
	protected static final int      HEADING2	    = 3;
	protected static final int      HEADING3	    = 4;
	
	// Array of fonts
	protected Font []               fonts;
	
	// Array of strings arrays
	protected Object []             paragraphs;

	// Font id of each paragraph
	protected int []                paragraphFonts;

	// Layout optimization values
	protected Dimension             cachedSize	     = null;
    protected int                   cachedWidth	    = -1;
    
	// Font ids
	protected Integer []	        fontIds	        = { new Integer(PLAIN),
														new Integer(BOLD),															new Integer(HEADING1),															new Integer(HEADING2),															new Integer(HEADING3), };

    //**********************************************************************

    public MultiLineLabel(String htmlText)
    {
        parseHtml(htmlText);
    }
    protected void parseHtml ( String htmlText )
    {
		Vector			vec = new Vector();
		Vector			vecp = new Vector();
		// Delimiters are returned as tokens, so "<" and ">" toggle the tag state; a stray ">"
		// inside text ends a tag that was never opened.
		StringTokenizer	st = new StringTokenizer(htmlText , "<>" , true);
		StringBuffer	sb = new StringBuffer();
		boolean			tag = false;
		int				str_id = 0;
		
		while ( st.hasMoreElements() )
		{
			// Trimming drops the spaces around each tag, so "of <b>x" joins the words as "ofx";
			// text meant to stay apart needs its spaces inside the same token.
			String str = st.nextToken().trim();

			if ( str.equals("<") )
			{
				tag = true;
				continue;
			}
			if ( str.equals(">") )
			{
				tag = false;
				continue;
			}
			// Text outside of a tag belongs to the current paragraph
			if ( tag == false )
			{
				sb.append(str);
				continue;
			}

			if ( str.equals("html") )
				continue;
			if ( str.equals("/html") )
				continue;

			if ( str.equals("body") )
				continue;
			if ( str.equals("/body") )
				continue;

			// Lowercasing happens only after the html and body checks, so "HTML" or "Body" get
			// through to the paragraph and font logic.
			str = str.toLowerCase();
			
			// A line break, a paragraph start after text, a paragraph end or a heading end
			// closes the current paragraph
			if ( str.equals("br") ||
				( str.equals("p") && sb.length() > 0 ) ||
				str.equals("/p") ||
				str.startsWith("/h") )
			{
				// Each closing tag stores the finished paragraph with the font id in force before
				// the tag changes it, so a heading's text keeps its heading font even though "/h"
				// resets the id just below.
				vec.addElement(sb.toString());
				vecp.addElement( fontIds[str_id] );
				sb.setLength(0);
				// Anything but br also adds a single-space paragraph in the plain font, and since
				// a non-empty paragraph always ends its row, this shows up as a blank line after
				// paragraphs and headings.
				if ( str.equals("br") == false )
				{
					vec.addElement(" ");
					vecp.addElement( fontIds[PLAIN] );
				}
			}

			// Any tag starting with "h" sets a heading font, including unknown ones; "h" alone and
			// "h4" or higher fall back to HEADING3.
			if ( str.startsWith("h") )
			{
				int len = str.length();
				if ( len < 2 )
					str_id = HEADING3;
				else
				{
					char inp = str.charAt(1);
					switch ( inp )
					{
						case '1':
							str_id = HEADING1;
							break;
						case '2':
							str_id = HEADING2;
							break;
						default:
							str_id = HEADING3;
					}
				}
			}
			else if ( str.equals("bold") )
				str_id = BOLD;
			else if ( str.startsWith("/h") || str.equals("/bold") )
			{
				str_id = PLAIN;
			}
		}
		
		// Text left over after the last tag is kept as a final paragraph in whatever font is still
		// active.
		if ( sb.length() > 0 )
		{
			vec.addElement(sb.toString());
			vecp.addElement( fontIds[str_id] );
		}
	

		// Convert Vector of Strings to Array of String arrays
		paragraphs      = new Object[ vec.size() ];
		paragraphFonts  = new int[ vec.size() ];
		for ( int i = 0 ; i < paragraphs.length ; i++ )
		{
			paragraphFonts[i] = ((Integer) vecp.elementAt(i)).intValue();
			// Divide the paragraph into an array of words
			Vector vecw = new Vector();
			char [] c = ((String) vec.elementAt(i)).toCharArray();
			int s = 0;
			// Each word keeps its trailing whitespace, so drawing the words one after another
			// rebuilds the spacing and no separator is added when measuring; "a b" gives "a " and
			// "b".
			for ( ; s < c.length ; )
			{
				int e = s;
				
				// Get all non-white space into the word
				while ( e < c.length && Character.isWhitespace(c[e]) == false )
					e++;
				// Get the following white space into the word as well
				while ( e < c.length && Character.isWhitespace(c[e]) )
					e++;
				// If nothing was consumed
				if ( e == s )
					vecw.addElement("");
				else
					vecw.addElement(new String(c , s , e-s));
				s = e;
			}
			String [] strs = new String[vecw.size()];
			vecw.copyInto(strs);
			paragraphs[i] = strs;
		}
    }
	public void printParagraphs ( )
	{
		for ( int i = 0 ; i < paragraphs.length ; i++ )
		{
			System.out.println("Paragraph, font="+paragraphFonts[i]);
			String [] array = (String []) paragraphs[i];
			for ( int j = 0 ; j < array.length ; j++ )
				System.out.print(array[j]);
			System.out.println();
		}
	}

    /** Create a JComponent which may be a JLabel or MultiLineLabel.
      * <p> This creates a MultiLineLabel if the incoming text starts with the HTML beginning tag, otherwise it creates a JLabel
      * @param str String to be displayed
      * @see MultiLineLabel
      * @see JLabel */
    public static JComponent createLabel ( String str )
	{
		if ( str.trim().startsWith("<html>") == false )
			return new JLabel(str);

		return new MultiLineLabel(str);
    }
    
    /** Get a font given a font id
      * @param fontid Font id of font
      * @see BOLD HEADING1 HEADING2 HEADING3 */
    protected Font getFontAt ( int fontid )
    {
    	// Initialize the font table
    	if ( this.fonts == null )
    		this.fonts = new Font[5];
    		
		// Font ids index a five-slot cache in the order PLAIN, BOLD, HEADING1..3; an id outside
		// 0..4 throws.
		Font base = this.fonts[fontid];
		if ( base != null )
			return this.fonts[fontid];
		base = this.fonts[PLAIN];
		if ( base == null )
		{
        	base = getFont();
	        // UIResource fonts come from the look and feel, so they are swapped for the current
	        // Label.font to follow theme changes; a font set by the caller is kept.
	        if ( base == null ||
	        	base instanceof UIResource )
				base = UIManager.getFont("Label.font");
			this.fonts[PLAIN] = base;
		}
		
		switch ( fontid )
		{
			case BOLD:
				// Derived fonts are all bold and only grow in size: with a 12 point base, HEADING3
				// is 14, HEADING2 16 and HEADING1 18.
				this.fonts[BOLD] = new Font(this.fonts[PLAIN].getName() , Font.BOLD , this.fonts[PLAIN].getSize());
        		break;
        	case HEADING3:
				this.fonts[HEADING3] = new Font(this.fonts[PLAIN].getName() , Font.BOLD , this.fonts[PLAIN].getSize()+2);
        		break;
        	case HEADING2:
				this.fonts[HEADING2] = new Font(this.fonts[PLAIN].getName() , Font.BOLD , this.fonts[PLAIN].getSize()+4);
        		break;
        	case HEADING1:
				this.fonts[HEADING1] = new Font(this.fonts[PLAIN].getName() , Font.BOLD , this.fonts[PLAIN].getSize()+6);
				break;
        }
        return this.fonts[fontid];
    }
    
    public Dimension getMinimumSize ( )
    {
    	return getPreferredSize();
    }
    public Dimension getPreferredSize ( )
    {
         // The cache is valid only for the width it was computed at; resizing the viewport or the
         // component forces a new layout.
         if (   // If we have already determined this size
                cachedSize  != null &&
                // If no asynchronous changes to the size have since occurred
                //  ie resizing dialog so less room
                cachedWidth == getAvailableSize().width )
            return cachedSize;

        // Reset the cached size
        cachedSize = new Dimension ( 0 , 0 );
        // Determine the available width
        cachedWidth = getAvailableSize().width;

		Insets   i = getInsets();
		if ( i == null )
			i = new Insets(0 , 0 , 0 , 0);

        // Get the width available to the text
        int             widthAvail = cachedWidth-(i.left+i.right);

        int             x = 0 , y = -1;
        FontMetrics     fm = null;

        // For each line
        for ( int n = 0 ; n < paragraphs.length ; n++ )
        {
            // Get FontMetrics
            fm = getFontMetrics(getFontAt(paragraphFonts[n]));
            // First time start at top
            if ( y == -1 )
                y = i.top + fm.getAscent();

			// Without usable room, assume a width of about 40 average characters
			if ( widthAvail < 10 )
				widthAvail = fm.stringWidth( "abcdefghijklmnopqrstuvwxyz" ) / 26 * 40;

            // For each word in the Paragraph
            for ( int m = 0 ; m < ((String []) paragraphs[n]).length ; m++ )
            {
                String word = ((String []) paragraphs[n])[m];
                // If word doesn't fit on current row
                int wordWidth = fm.stringWidth(word);
                // A word wider than the row is still placed when the row is empty, so one long
                // word overflows instead of looping forever.
                if (( x + wordWidth > widthAvail ) && x != 0 )
                {
                    cachedSize.width = Math.max(   cachedSize.width,
                                                    x+i.left+i.right );
                    x = 0;
                    y += fm.getHeight();
                }
                x += wordWidth;
            }

            // If the paragraph isn't empty
            if ( x != 0 )
            {
                // Consider pos final 
                cachedSize.width = Math.max(   cachedSize.width,
                                                x+i.left+i.right );
                // Start next paragraph at new line
                x = 0;
                y += fm.getHeight();
            }
        }
        // y sits at the baseline of the row after the last one, so removing one ascent gives the
        // height down to the bottom of the content.
        cachedSize.height = y - ( (fm == null) ? 0 : fm.getAscent() );

        return cachedSize;
    }
    
    // Determine the size available to the component, either the size of 
    // its viewport or its own size
    protected Dimension getAvailableSize()
    {
        // Inside a scroll pane the viewport's size is used, so text wraps to the visible width
        // rather than to the component's own, possibly larger, size.
        if ( getParent() instanceof JViewport == true )
            return getParent().getSize();

        return getSize();
    }
    public static void main(String [] args)
    {
        Container 	mainPanel, buttonPanel;
        JScrollPane scroll;
		TipPanel	tp;
		
        //
        // Create components and arrange the main panel
        //
        mainPanel = new JPanel(new BorderLayout());
        buttonPanel = new JPanel(new ListLayout());
        tp = new TipPanel();
        mainPanel.add ( buttonPanel , BorderLayout.NORTH );
        scroll = new JScrollPane( tp , 
        	JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED ,
        	JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        mainPanel.add ( scroll , BorderLayout.CENTER );

		JLabel label1 = new JLabel("1");
		buttonPanel.add( label1 );
		tp.addTextCard( label1 , 
			"<html><h1>Heading 1</h1><h2>Heading 2</h2><h3>Heading 3</h3>"+
			"This is a test of "+
			"the MultiLineLabel. This is the first paragraph."+
			"<br><bold>"+
			"<p>This is bold text!</p>"+
			"</bold></html>" );
		JLabel label2 = new JLabel("2");
		buttonPanel.add( label2 );
		tp.addTextCard( label2 ,
			"<html><body> Click the folder icons to select or un-select a platform to support on the CD. </body></html>" );

       // Display the window.
       JOptionPane.showMessageDialog(  null , 
			mainPanel , MultiLineLabel.class.getName() , JOptionPane.INFORMATION_MESSAGE );
       System.exit ( 0 );
    }

    ///////////////////////////////////////////////////////////////////////////
    /** Column and line space requirements are not stored in an array,
     * they are recomputed on every paint
     */
    public void paintComponent ( Graphics g )
    {
        // Only the clip area is cleared, but all words are still drawn; painting outside the clip
        // is discarded by Graphics.
        Rectangle       r = g.getClipBounds();
			
        Dimension       availableSize = getAvailableSize();

		Color bgColor = getBackground();
		if ( bgColor == null || bgColor instanceof UIResource )
			bgColor = UIManager.getColor("Label.background");
		g.setColor ( bgColor );
        g.fillRect(r.x, r.y, r.width, r.height);
        if ( paragraphs.length == 0 )
            return;

		Color fgColor = getForeground();
		if ( fgColor == null || fgColor instanceof UIResource )
			fgColor = UIManager.getColor("Label.foreground");
		g.setColor ( fgColor );


		Insets   i = getInsets();
		if ( i == null )
			i = new Insets(0 , 0 , 0 , 0);

		// Get the width available to the text
		int availWidth = availableSize.width-(i.left+i.right);

		int   x = 0 , y = -1;
		FontMetrics fm = null;
		// For each line
		for ( int n = 0 ; n < paragraphs.length ; n++ )
		{
			g.setFont(getFontAt(paragraphFonts[n]));

			// Get FontMetrics
			fm = g.getFontMetrics();
			// First time start at top
			if ( y == -1 )
				y = i.top + fm.getAscent();

			// For each word in the line
			for ( int m = 0 ; m < ((String []) paragraphs[n]).length ; m++ )
			{
				String word = ((String []) paragraphs[n])[m];
				// If word doesn't fit on current row
				int wordWidth = fm.stringWidth(word);
				// The wrap rule must match getPreferredSize exactly, or the painted height will
				// not match the reserved height; the 40-character fallback is not applied here.
				if (( x + wordWidth > availWidth ) && x != 0 )
				{
					x = 0;
					y += fm.getHeight();
				}
				g.drawString(word , i.left + x , y );
				x += wordWidth ;
			}
			// If the paragraph isn't empty
			if ( x != 0 )
			{
				// Start next paragraph at new line
				x = 0;
				y += fm.getHeight();
			}
		}
    }
    ///////////////////////////////////////////////////////////////////////////
    /** Override JComponent to refresh cached values and update the UI
      * 
      * @see JComponent */
    public void updateUI ()
    {
        super.updateUI ();

        // Clearing the caches makes the next layout and paint pick up fonts and sizes from the new
        // look and feel.
        this.fonts              = null;
        this.cachedSize         = null;
    }
}
