/*
 * Paints the cream panel fill and double brown frame drawn under menus, notices, dialogs and
 * overlays.
 */
import javax.microedition.lcdui.Graphics;

final class Background {
	static void fill(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFF3D0);
		g.fillRect(x, y, w, h);
	}

	static void drawBorder(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x8B5A2B);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}
}
