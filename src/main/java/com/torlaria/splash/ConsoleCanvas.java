package com.torlaria.splash;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;

/**
 * An output-only canvas for showing lines of text. Once all of its
 * lines are used, adding another line causes the earliest line to
 * disappear. If the canvas sits inside a <CODE>ScrollPane</CODE>,
 * it scrolls to keep newly added lines in view.
 */
public class ConsoleCanvas extends Canvas {
    /**
     * Creates a <CODE>ConsoleCanvas</CODE> which will show up to
     * 50 lines of output before dropping the earliest ones.
     */
    public ConsoleCanvas() {
	    this(50);
    }
        
    //
    // Static variables and static initialization
    //
    private static Class scrollPaneClass;

    static {
	try {
	    // Resolved reflectively so findAncestor can test for a ScrollPane; if the lookup fails the
	    // field stays null.
	    scrollPaneClass = Class.forName("java.awt.ScrollPane");
	} catch (ClassNotFoundException e) {
	    // Intentionally ignored
	}
    }

	
    /**
     * Creates a <CODE>ConsoleCanvas</CODE> which will show up to
     * <CODE>maxLines</CODE> lines of output before dropping the earliest ones.
     */
    public ConsoleCanvas(int maxLines) {
	    // One extra slot past maxLines holds the line still being written; when lineIndex reaches
	    // it, endLine shifts everything up.
	    lines = new NamedColor[maxLines + 1];
	    lineIndex = 0;
	}

    /**
     * Appends text in the default color. Each line break in the
     * text ends the current line; when the canvas is full, the
     * top-most line is deleted and the canvas redraws itself.
     */
    public void append(String message) {
	    appendColored(message, null);
    }

    public void appendColored(String message, Color color) {
	    appendChars(message.toCharArray(), 
			0, message.length(), color);
    }

    /**
     * A more powerful variant on <CODE>append</CODE>, which allows
     * one to append a portion of a character array and also to specify
     * a color (which may be null for default color).
     */
    public void appendChars(char[] chars, int start, int length,
			    Color color) {
	// True while inside a run of line breaks, so "\r\n" or "\n\n" ends only one line.
	boolean afterNewLine = false;
	int segmentStart = start;
	int segmentEnd = start;

	for (int remaining = length; remaining > 0; remaining--, segmentEnd++) {
	    char ch = chars[segmentEnd];

	    if (ch == '\n' || ch == '\r') {
		// A run of line breaks (such as "\r\n") ends only one line
		if (!afterNewLine) {
		    if (segmentStart != segmentEnd) {
			appendSegment(chars, segmentStart, (segmentEnd - segmentStart), color);
		    }
		    endLine(color);
		    afterNewLine = true;
		}
		// The next segment starts after the break character, whether or not that break ended a
		// line.
		segmentStart = segmentEnd + 1;
	    } else {
		afterNewLine = false;
	    }
	}

	// Text after the last line break stays on the current line
	if (segmentStart < (start + length)) {
	    appendSegment(chars, segmentStart, (start + length - segmentStart), color);
	}
    }

    /**
     * Text without a line break goes to the shared buffer; the slot gets a null-named entry so
     * paint draws the buffer for it. The first segment's color sticks to the line.
     */
    private void appendSegment(char[] chars, int start, int length, Color c) {
	    synchronized (lines) {
	        buffer.append(chars, start, length);
	    
	        if (lines[lineIndex] == null)
                    lines[lineIndex] = new NamedColor(null, c);
    	}
    }

    /**
     * Walks up the parent chain and returns the nearest component that is an instance of c, or
     * null at the top.
     */
    protected Component findAncestor(Class c, Component start) {
	while (start != null) {
	    if (c.isInstance(start)) return start;
	    start = start.getParent();
	}

	return null;
    }


    /**
     * Empty slots give a zero rectangle; otherwise the width is the string width of the stored
     * text and y is line * font height.
     */
    protected Rectangle getLineBounds(int line) {
	NamedColor nc = lines[line];

	if (nc == null) {
	    return new Rectangle(0, 0, 0, 0);
	} else {
	    FontMetrics fm = currentFontMetrics();

	    int width = fm.stringWidth(nc.name);
	    int height = fm.getHeight();

	    return new Rectangle(0, line * height, width, height);
	}
    }

    /**
     * Font metrics are cached on first use, so a later font change is not picked up.
     */
    private FontMetrics currentFontMetrics() {
	if (fontMetrics == null) {
	    fontMetrics = getFontMetrics(getFont());
	}

	return fontMetrics;
    }

    public Dimension getPreferredSize() {
	return preferredSize;
    }

    /**
     * Fixes the buffered text into the current slot, grows the preferred size, then either scrolls
     * the full array up by one or moves to the next slot.
     */
    private void endLine(Color c) {
	Rectangle scrollRect = null;

	Rectangle oldBounds;

	synchronized (lines) {
	    NamedColor nc = lines[lineIndex];

	    if (nc == null)
                lines[lineIndex] = new NamedColor(buffer.toString(), c);
	    else
                nc.name = buffer.toString();

	    // Clear the buffer
	    buffer.setLength(0);

	    // Do all the necessary work checking scroll positions, etc.
	    // while we still have a lock on the lines and buffer...
	    oldBounds = getLineBounds(lineIndex);

	    growPreferredSize(oldBounds);

	    // The array is full: the top line is dropped and the freed last slot becomes the line
	    // being written.
	    if (lineIndex == (lines.length - 1)) {

	        // Drop the first line and shift all of the other
	        // lines back by one.
	        System.arraycopy(lines, 1, lines, 0, lines.length - 1);

	        // Now, set the last item in the list to null
	        lines[lineIndex] = null;

	        ScrollPane sp;

	        if ((sp = ((ScrollPane) findAncestor(scrollPaneClass, this))) != null) {

	            // Get the current scrolled region
	            Rectangle viewRect = new Rectangle(sp.getScrollPosition(), sp.getViewportSize());

	            // Figure out what area we're about to scroll up into view.
	            Rectangle newRect = getLineBounds(lineIndex - 1);
		  
	            // We need to scroll up to reveal the last line...
	            if (!viewRect.intersects(newRect)) {
                        // The viewport is moved up one line height, clamped at 0.
                        scrollRect = viewRect;
                        scrollRect.y -= getLineBounds(0).height;

                        if (scrollRect.y < 0)
                            scrollRect.y = 0;
		    } 
	        }

	        // Repaint the whole thing, since all the lines moved up
	        repaint();

	        if (scrollRect != null) {
	            scrollToRect(scrollRect);
		}
	        return;
	    }

            // Scrolling is only needed if the line two above the new slot, the one before the line
            // just ended, is in view.
            lineIndex++;

            // If the line before the one just ended is visible, scroll
            // so that the newly ended line stays in view.
            boolean needToScroll = false;

            ScrollPane sp = (ScrollPane) findAncestor(scrollPaneClass, this);

            // lineIndex >= 2 keeps the index passed to getLineBounds non-negative.
            if (sp != null && lineIndex >= 2) {
                scrollRect = new Rectangle(sp.getScrollPosition(), sp.getViewportSize());

                if (scrollRect.intersects(getLineBounds(lineIndex - 2)))
                    needToScroll = true;
            }

            // Be sure to invalidate and revalidate this
            // client's idea of its own layout
            invalidate();

	    if (sp != null)
                sp.validate();

	    // Only the bounds of the line just ended are repainted.
	    repaint(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);

	    if (needToScroll) {
	        // Keep the horizontal scroll position of the viewport
	        oldBounds.x = scrollRect.x;
	        scrollToRect(oldBounds);
	    }
	}
    }


    public void paint(Graphics g) {
	Rectangle clip = g.getClipBounds();

	FontMetrics fm = currentFontMetrics();

	// Allocate beginning and end lines for drawing
	int beginLine = (int) Math.floor((double) clip.y / fm.getHeight());
	// The ascent is added so that a line whose baseline falls inside the clip is still drawn.
	int endLine = (int) Math.floor((double) (clip.y + clip.height + fm.getAscent()) / fm.getHeight());

	// Forbid drawing outside of the range of what's actually
	// OK to draw.
	if (endLine <= beginLine)
	    endLine = beginLine + 1;

	if (beginLine < 0)
	    beginLine = 0;

	// Nothing is stored below lineIndex, so a clip starting past it needs no drawing.
	if (beginLine > lineIndex)
	    return;

	if (endLine < 0)
	    endLine = 0;

	// endLine may equal lineIndex, which draws the line still in progress from the buffer.
	if (endLine > lineIndex)
	    endLine = lineIndex;

	g.setColor(getBackground());
	g.fillRect(clip.x, clip.y, clip.width, clip.height);

	int yPos = (beginLine * fm.getHeight()) + fm.getAscent();
	int xPos = 0;

	int h = fm.getHeight();
	int w = getSize().width;
	
	String s;

	for (int i = beginLine; i <= endLine; i++) {
	    NamedColor nc = lines[i];

	    if (nc != null) {
	        if (nc.color != null) 
		    g.setColor(nc.color);
	        else 
		    g.setColor(Color.black);

	        // A line still being written has its text in the buffer
	        if ((s = nc.name) == null) {
		    s = buffer.toString();
		}

	        g.drawString(s, xPos, yPos);
	    }

	    yPos += h;
	}
    }

    protected void scrollToRect(Rectangle rect) {
	ScrollPane sp;

	if ((sp = ((ScrollPane) findAncestor(scrollPaneClass, this))) == null) 
	    return;

	Point pos = sp.getScrollPosition();
	Dimension size = sp.getViewportSize();

	Rectangle curRect = new Rectangle(pos, size);

	// Returns early only when both corners of rect lie inside the viewport.
	if (curRect.contains(rect.x, rect.y)) {
	    if (curRect.contains(rect.x + (rect.width - 1),
				 rect.y + (rect.height - 1))) {
		// Everything we want is already on the screen...
		return;
	    } 
	} 

	Point p = new Point();

	// Align the rectangle with the left edge of the viewport when
	// it lies to the left, otherwise with the right edge.
	if (rect.x > pos.x) {
	    // Example: rect.x 300, width 20, viewport width 200 gives p.x 120, putting the right edge
	    // at the viewport's right.
	    p.x = rect.x - (size.width - rect.width);
	} else {
	    p.x = rect.x;
	}

	// Align the rectangle with the top edge of the viewport when
	// it lies above, otherwise with the bottom edge.
	if (rect.y > pos.y) {
	    p.y = rect.y - (size.height - rect.height);
	} else {
	    p.y = rect.y;
	}

	// Now scroll to that position
	sp.setScrollPosition(p);
    }

    /**
     * Overridden to avoid filling with background color.
     */
    public void update(Graphics g) {
	// paint fills the clip itself, so update skips the default clear to avoid flicker.
	paint(g);
    }

    /**
     * Preferred size only ever grows, starting at 150 x 150.
     */
    protected void growPreferredSize(Rectangle rect) {
	int rightEdge = rect.x + rect.width;

	if (rightEdge > preferredSize.width)
	    preferredSize.width = rightEdge;

	int bottomEdge = rect.y + rect.height;

	if (bottomEdge > preferredSize.height)
	    preferredSize.height = bottomEdge;
    }

    private NamedColor[] lines;
    private int lineIndex;
    private StringBuffer buffer = new StringBuffer();
    private Dimension preferredSize = new Dimension(150, 150);
    private FontMetrics fontMetrics = null;

    private int selectedLine = -1;
    private int hoverLine = -1;
}
