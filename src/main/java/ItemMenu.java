/*
 * Each row is stored as {name, icon, int values}. moveUp and moveDown change the selection with
 * optional wrap, and paint scrolls the visible window so the selected row stays shown. paint then
 * highlights that row and, in icon mode 1, adds an icon cell and a count.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A scrolling list of rows, each with a name, a colour and, in icon mode 1, an icon and a count. */
final class ItemMenu {
	byte iconMode;
	/** Icons are looked up only above 1. */
	byte detailLevel = 2;
	short selected;
	private Vector items = new Vector();
	private int x, y, width, height, itemWidth, itemHeight = 16, top;

	void addItem(String name, Image icon, byte iconKind, byte iconFrame, short iconIndex, int id,
			int count, int color) {
		// Values: iconKind, iconFrame, iconIndex, id, count, colour; paint reads the first three
		// as cells a row, pixels a cell and cell index.
		items.addElement(new Object[] { name, icon, new int[] { iconKind, iconFrame, iconIndex, id, count,
				color } });
	}

	void clear() {
		items.removeAllElements();
	}

	int getItemCount() {
		return items.size();
	}

	void moveUp(boolean wrap) {
		if (selected > 0)
			selected--;
		else if (wrap)
			selected = (short) (items.size() - 1);
	}

	void moveDown(boolean wrap) {
		if (selected < items.size() - 1)
			selected++;
		else if (wrap)
			selected = 0;
	}

	void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	void paint(Graphics g) {
		// Rows that fit the height; 100 pixels at 18 a row give 5, and a short area still shows 1.
		int rows = Math.max(1, height / itemHeight);
		// Scrolls just enough: with 5 rows, top 0 and row 7 selected, top becomes 3 and rows 3 to
		// 7 are shown.
		if (selected < top)
			top = selected;
		else if (selected >= top + rows)
			top = selected - rows + 1;
		for (int i = top; i < items.size() && i < top + rows; i++) {
			Object[] item = (Object[]) items.elementAt(i);
			int[] v = (int[]) item[2];
			int rowY = y + (i - top) * itemHeight;
			if (i == selected) {
				g.setColor(0xFFD27F);
				g.fillRect(x, rowY, itemWidth, itemHeight);
			}
			int textX = x + 2;
			if (iconMode == 1) {
				int cell = itemHeight - 2;
				g.setColor(0x8B5A2B);
				g.drawRect(x + 1, rowY + 1, cell - 1, cell - 1);
				Image icon = (Image) item[1];
				// The icon set's cell layout: v[0] cells a row, v[1] pixels a cell.
				if (icon != null && v[0] > 0)
					g.drawRegion(icon, v[2] % v[0] * v[1], v[2] / v[0] * v[1], Math.min(v[1], cell),
							Math.min(v[1], cell), 0, x + 1, rowY + 1, Graphics.LEFT | Graphics.TOP);
				textX += cell + 2;
				g.setColor(0x000000);
				// The count is right-aligned at the row's far edge.
				g.drawString("x" + v[4], x + width - 2, rowY + 1, Graphics.RIGHT | Graphics.TOP);
			}
			g.setColor(v[5]);
			g.drawString((String) item[0], textX, rowY + 1, Graphics.LEFT | Graphics.TOP);
		}
	}
}
