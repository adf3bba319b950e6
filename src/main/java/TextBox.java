import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Coloured paragraphs wrapped to a width and shown a page at a time. */
final class TextBox {
	private int x, y, width, height;
	private Vector paragraphs = new Vector();
	private Vector lines = new Vector();
	private int page, pageCount = 1;

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Separator null: the text is one paragraph; else it is split on the separator. */
	void addText(String text, String separator, int color) {
		if (text == null)
			return;
		// Every part gets the same colour.
		String[] parts = separator == null ? new String[] { text } : Util.split(text, separator);
		for (int i = 0; i < parts.length; i++)
			paragraphs.addElement(new Object[] { parts[i], new Integer(color) });
	}

	/** Wraps every paragraph to the width, a character at a time, into pages of the height. */
	void layout() {
		Font font = Font.getDefaultFont();
		// Lines are rebuilt on each call, so call layout again after adding text; it also returns
		// to page 0.
		lines.removeAllElements();
		for (int i = 0; i < paragraphs.size(); i++) {
			Object[] p = (Object[]) paragraphs.elementAt(i);
			String s = (String) p[0];
			int start = 0;
			for (int end = 1; end <= s.length(); end++) {
				// A line ends where one more character would exceed the width, or at the
				// paragraph's end. Each line holds at least one character, even one wider than the
				// box. An empty paragraph gives no line.
				if (end == s.length() || font.substringWidth(s, start, end + 1 - start) > width) {
					lines.addElement(new Object[] { s.substring(start, end), p[1] });
					start = end;
				}
			}
		}
		// Lines per page, at least 1: a 100-pixel box with a 16-pixel font holds 6, so 13 lines
		// make 3 pages.
		int perPage = Math.max(1, height / Util.fontHeight);
		pageCount = Math.max(1, (lines.size() + perPage - 1) / perPage);
		page = 0;
	}

	boolean isAtEnd() {
		return page >= pageCount - 1;
	}

	void keyPressed(int key) {
		// Paging stops at the first and the last page.
		if (key == Canvas.UP && page > 0)
			page--;
		else if (key == Canvas.DOWN && !isAtEnd())
			page++;
	}

	void paint(Graphics g, int offset) {
		int perPage = Math.max(1, height / Util.fontHeight);
		for (int i = page * perPage; i < lines.size() && i < (page + 1) * perPage; i++) {
			Object[] line = (Object[]) lines.elementAt(i);
			g.setColor(((Integer) line[1]).intValue());
			g.drawString((String) line[0], x, y + offset + (i - page * perPage) * Util.fontHeight,
					Graphics.LEFT | Graphics.TOP);
		}
		// The arrow shows that more pages follow.
		if (!isAtEnd())
			g.drawString("▼", x + width, y + offset + height, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
