/*
 * Loads UTF-8 resources and parses a line-based format: a section runs from a start line to an end
 * line, and its rows are split on a separator. Single "name=" lines give comma-separated values.
 * It also draws outlined text and grows arrays by one element.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text resources, the config format and small array helpers. */
final class Util {
	/**
	 * Read once when the class loads and used as the line height by text boxes, menus and panels.
	 */
	static int fontHeight = Font.getDefaultFont().getHeight();

	/** Reads a UTF-8 resource; null when there is none. */
	static String loadText(String name) {
		try {
			// A missing resource gives a null stream; the resulting exception is caught and the
			// method returns null.
			InputStream in = Util.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0)
				out.write(b);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The lines between the line start and the line end, without empty lines. */
	private static Vector section(String text, String start, String end) {
		Vector lines = new Vector();
		boolean in = false;
		int pos = 0;
		// Null text gives an empty section.
		while (text != null && pos < text.length()) {
			int next = text.indexOf('\n', pos);
			if (next < 0)
				next = text.length();
			// Trimmed, so "\r" line ends and indentation do not affect matching.
			String line = text.substring(pos, next).trim();
			pos = next + 1;
			// The end line only counts after the start line has been seen.
			if (in && line.equals(end))
				break;
			if (in && line.length() > 0)
				lines.addElement(line);
			in |= line.equals(start);
		}
		return lines;
	}

	static String[] split(String s, String separator) {
		Vector parts = new Vector();
		int pos = 0, next;
		// "a==b" split on "=" gives "a", "" and "b"; text without the separator gives one part.
		while ((next = s.indexOf(separator, pos)) >= 0) {
			parts.addElement(s.substring(pos, next));
			pos = next + separator.length();
		}
		parts.addElement(s.substring(pos));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	static String[][] parseTable(String text, String start, String end, String separator) {
		Vector lines = section(text, start, end);
		String[][] rows = new String[lines.size()][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = split((String) lines.elementAt(i), separator);
		return rows;
	}

	/** One value a line: the part after the first separator. */
	static String[] parseList(String text, String start, String end, String separator) {
		Vector lines = section(text, start, end);
		String[] values = new String[lines.size()];
		for (int i = 0; i < values.length; i++) {
			String line = (String) lines.elementAt(i);
			// A line without the separator gives indexOf -1, so with "=" the whole line is taken.
			values[i] = line.substring(line.indexOf(separator) + separator.length());
		}
		return values;
	}

	static short[] parseShortList(String text, String start, String end, String separator) {
		return toShorts(parseList(text, start, end, separator));
	}

	/** The comma-separated values of the line "name=..."; null when there is no such line. */
	static short[] parseShortValues(String text, String name) {
		// The first "name=" anywhere in the text is used, even in the middle of a line.
		int pos = text.indexOf(name + "=");
		if (pos < 0)
			return null;
		int end = text.indexOf('\n', pos);
		// "frames=4,6,2" gives {4, 6, 2}.
		return toShorts(split(text.substring(pos + name.length() + 1,
				end < 0 ? text.length() : end).trim(), ","));
	}

	private static short[] toShorts(String[] values) {
		short[] result = new short[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = toShort(values[i]);
		return result;
	}

	static short toShort(String s) {
		// Null or blank gives 0; any other text must parse as a short or Short.parseShort throws.
		return s == null || s.trim().length() == 0 ? 0 : Short.parseShort(s.trim());
	}

	static byte toByte(String s) {
		// Narrows the short, so "200" becomes -56.
		return (byte) toShort(s);
	}

	static void drawOutlinedString(Graphics g, String s, int x, int y, int color,
			int outlineColor, int anchor) {
		// Four copies one pixel off in each direction form the outline, and the main colour is
		// drawn last on top.
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	static boolean containsByte(byte[] values, byte value) {
		for (int i = 0; values != null && i < values.length; i++)
			if (values[i] == value)
				return true;
		return false;
	}

	static boolean containsShort(short[] values, short value) {
		for (int i = 0; values != null && i < values.length; i++)
			if (values[i] == value)
				return true;
		return false;
	}

	static short[] appendShort(short[] values, short value) {
		// Null counts as empty and a new array always comes back; null plus 5 gives {5}.
		int n = values == null ? 0 : values.length;
		short[] result = new short[n + 1];
		if (n > 0)
			System.arraycopy(values, 0, result, 0, n);
		result[n] = value;
		return result;
	}

	/** A new table one row longer that holds the same row objects. */
	static String[][] appendRow(String[][] rows, String[] row) {
		int n = rows == null ? 0 : rows.length;
		String[][] result = new String[n + 1][];
		if (n > 0)
			System.arraycopy(rows, 0, result, 0, n);
		result[n] = row;
		return result;
	}
}
