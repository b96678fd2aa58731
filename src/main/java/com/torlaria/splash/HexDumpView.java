/*
 * Renders a byte array as a text hex dump, one line per 16 bytes, in a fixed monospaced font.
 * setData stores the array and derives lineCount, which both the sizing methods and paintComponent
 * rely on. The sizing and scrolling methods measure the font through the parent's graphics, so
 * they return fixed fallback sizes until the component has a parent. The Scrollable methods show
 * five lines in a viewport and scroll by one line, one character or one page. Painting draws only
 * the lines that overlap the clip rectangle.
 */
package com.torlaria.splash;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 *  <p>A hex-dump view of a byte buffer.
 *  </p>
 */
public class HexDumpView extends JComponent implements Scrollable {
    private static final Font font = new Font("Monospaced",0,10);
    byte [] data;
    int lineCount;
    public HexDumpView(byte[] data) { setData(data); }
    public Dimension getMaximumSize() {
	if (data == null) return super.getMaximumSize();
	if (getParent() == null) return new Dimension(100,20);
	FontMetrics fm = getParent().getGraphics().getFontMetrics(font);
	// Each line is 8 offset digits, ": ", 16 three-character hex columns and 16 characters, 74 in
	// all, so 76 leaves a little margin; the extra line height leaves room below the last
	// baseline.
	return new Dimension(76*fm.charWidth('A'),(lineCount+1)*fm.getHeight());
    }
    public Dimension getPreferredScrollableViewportSize() {
	if (data == null || getParent() == null) return new Dimension(100,20);
	FontMetrics fm = getParent().getGraphics().getFontMetrics(font);
	return new Dimension(76*fm.charWidth('A'),5*fm.getHeight());
    }

    public Dimension getPreferredSize() {
	if (data == null) return super.getPreferredSize();
	if (getParent() == null) return new Dimension(100,20);
	FontMetrics fm = getParent().getGraphics().getFontMetrics(font);
	return new Dimension(76*fm.charWidth('A'),(lineCount+1)*fm.getHeight());
    }
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
	// A vertical block scroll moves one visible page; a horizontal one moves three characters, one
	// hex column.
	if (orientation == SwingConstants.VERTICAL) return visibleRect.height;
	else if (getParent() == null) return 50;
	else return getParent().getGraphics().getFontMetrics(font).charWidth('A')*3;
    }
    public boolean getScrollableTracksViewportHeight() { return false; }
    public boolean getScrollableTracksViewportWidth() { return false; }
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	if (data == null || getParent() == null) return 10;
	FontMetrics fm = getParent().getGraphics().getFontMetrics(font);
	if (orientation == SwingConstants.HORIZONTAL) return fm.charWidth('A');
	else return fm.getHeight();
    }

    private static final char [] hexDigits = new char[] { '0','1','2','3','4','5','6','7','8','9',
							  'A','B','C','D','E','F' };
    protected void paintComponent(Graphics g) {
	if (data == null) return;
	g.setFont(font);
	FontMetrics fm = g.getFontMetrics(font);
	Insets i = getInsets();
	Rectangle clip = g.getClipBounds();
	int y = Math.max(clip.y,i.top)+fm.getHeight();
	// With a line height of 12, top inset 0 and clip.y 30: y is 42, floor(42/12)-1 gives first 2,
	// whose baseline at 36 covers the clip top.
	int first = Math.max((int)Math.floor((y-i.top)/(double)(fm.getHeight()))-1,0);
	y = i.top+(first+1)*fm.getHeight();
	// The +1 covers a partly visible line at the bottom; the min stops at the last data line.
	int last = Math.min(lineCount,first + (int)Math.ceil((double)(clip.height)/fm.getHeight()) + 1);
	StringBuffer text = new StringBuffer();
	for (int l=first;l<last;l++) {
	    text.setLength(0);
	    int a = l*16;
	    // Writes the offset l*16 as eight hex digits, highest nibble first.
	    text.append(hexDigits[(a>>28)&0xf]);
	    text.append(hexDigits[(a>>24)&0xf]);
	    text.append(hexDigits[(a>>20)&0xf]);
	    text.append(hexDigits[(a>>16)&0xf]);
	    text.append(hexDigits[(a>>12)&0xf]);
	    text.append(hexDigits[(a>>8)&0xf]);
	    text.append(hexDigits[(a>>4)&0xf]);
	    text.append(hexDigits[(a)&0xf]);
	    text.append(": ");
	    for (int c=l*16;c<(l+1)*16;c++) {
		if (c < data.length) {
		    // The sign extension of >>4 is cut off by &0xf, so a byte of -1 prints as FF.
		    text.append(hexDigits[(data[c]>>4)&0xf]);
		    text.append(hexDigits[data[c]&0xf]);
		    text.append(" ");
		} else text.append("   ");
	    }
	    for (int c=l*16;c<(l+1)*16;c++) {
		if (c >= data.length) text.append(" ");
		else {
		    // Masking to 7 bits folds high bytes onto ASCII, so 0xC1 shows as 'A'; control codes
		    // and DEL show as '.'.
		    char ch = (char)(data[c] & 127);
		    if (ch < 32 || ch == 127) text.append(".");
		    else text.append(ch);
		}
	    }
	    g.drawString(text.toString(),i.left,y);
	    y += fm.getHeight();
	}
    }
    public void setData(byte[] data) {
	this.data = data;
	if (data == null) lineCount = 0;
	else lineCount = (int)Math.ceil(data.length/16.0);
	invalidate();
	if (getParent() == null) return;
	// Re-lays out the parent so that scroll panes pick up the new preferred size.
	getParent().validate();
    }
}
