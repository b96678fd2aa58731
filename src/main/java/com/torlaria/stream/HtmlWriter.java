package com.torlaria.stream;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

public class HtmlWriter extends FilterWriter {
	
	/**
	 * Flags combine with OR: BOLD | ITALIC is 3 and opens B, then I.
	 */
	public static final int BOLD = 1;
	public static final int ITALIC = 2;
	public static final int UNDERLINE = 4;
	
	public HtmlWriter(Writer out) {
		super(out);
	}
	
	Stack tagStack = new Stack();
	
	public void writeParam(final String name, final String value)
		throws IOException {
		// write(String) passes every character through writeEscapedChar.
		out.write("<param name=\"");
		// String.valueOf writes a null name or value as the text null.
		write(String.valueOf(name));
		out.write("\" value=\"");
		write(String.valueOf(value));
		out.write("\" >");
		writeNewline();
	}
	
	public void closeTag()
		throws IOException {
		// Does nothing on an empty stack, so extra closes write no stray end tags.
		if (tagStack.empty()) {
			return;
		}
		writeEndTag((String) tagStack.pop());
	}
	
	public void closeTags(int n)
		throws IOException {
		while (n-- > 0) {
			closeTag();
		}
	}
	
	protected void closeAllTags()
		throws IOException {
		while (! tagStack.empty()) {
			closeTag();
		}
	}
	
	public void writeHeading(String text, int level, int styles)
		throws IOException {
		// level is not checked; 2 gives H2.
		beginElement("H" + level);
		this.writeStyledText(text, styles);
		closeTag();
	}
	
	public void writeParagraph(String text, int styles)
		throws IOException {
		beginElement("P");
		this.writeStyledText(text, styles);
		closeTag();
	}
	
	public void beginElement(String tag)
		throws IOException {
		tagStack.push(tag);
		writeStartTag(tag);
	}
	
	public void beginElementWithAttrs(String tag, String attrs)
		throws IOException {
		tagStack.push(tag);
		this.writeStartTagWithAttrs(tag, attrs);
	}
	
	public void writeTableData(String text, int styles)
		throws IOException {
		beginElement("TD");
		this.writeStyledText(text, styles);
		closeTag();
	}
	
	public void writeTableHeader(String text, int styles)
		throws IOException {
		beginElement("TH");
		this.writeStyledText(text, styles);
		closeTag();
	}
	
	public void writeStyledText(String text, int styles)
		throws IOException {
		// Counting the opened tags lets closeTags pop exactly those, ending them as U, I, B in
		// reverse order.
		int ntags = 0;
		if ((styles & BOLD) > 0) {
			ntags += 1;
			beginElement("B");
		}
		if ((styles & ITALIC) > 0) {
			ntags += 1;
			beginElement("I");
		}
		if ((styles & UNDERLINE) > 0) {
			ntags += 1;
			beginElement("U");
		}
		this.write(text);
		this.closeTags(ntags);
	}
	
	public void writeTitle(final String text)
		throws IOException {
		beginElement("TITLE");
		writeStyledText(text, 0);
		closeTag();
	}
	
	public void writeLineBreak()
		throws IOException {
		// BR and HR are not pushed, so they never get an end tag.
		writeStartTag("BR");
	}
	
	public void writeHorizontalRule()
		throws IOException {
		writeStartTag("HR");
	}
	
	public void writeNewline()
		throws IOException {
		out.write('\n');
	}
	
	public void close()
		throws IOException {
		this.closeAllTags();
		out.close();
	}
	
	public void flush()
		throws IOException {
		out.flush();
	}
	
	public void write(int ch)
		throws IOException {
		writeEscapedChar(ch);
	}
	
	public void write(String text, int offset, int len)
		throws IOException {
		while (len-- > 0) {
			this.write(text.charAt(offset++));
		}
	}
	
	public void write(char[] text, int offset, int len)
		throws IOException {
		while (len-- > 0) {
			this.write(text[offset++]);
		}
	}
	
	public void writeRaw(final String text)
		throws IOException {
		out.write(text);
	}
	
	// Writes a character, replacing HTML special characters with entities.
	protected void writeEscapedChar(int ch)
		throws IOException {
		// Only these four characters are replaced; every other character passes through unchanged.
		switch (ch) {
		case '<':
			out.write("&lt;");
			break;
		case '>':
			out.write("&gt;");
			break;
		case '&':
			out.write("&amp;");
			break;
		case '\"':
			out.write("&quot;");
			break;
		default:
			out.write(ch);
			break;
		}
	}
	
	public void writeStartTag(final String tag)
		throws IOException {
		out.write("<" + tag + ">");
	}
	
	public void writeStartTagWithAttrs(final String tag, final String attrs)
		throws IOException {
		// attrs is written verbatim, without escaping.
		out.write("<" + tag + " " + attrs + " >");
	}
	
	public void writeEndTag(final String tag)
		throws IOException {
		out.write("</" + tag + ">");
	}
}
