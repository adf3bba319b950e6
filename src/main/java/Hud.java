import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The soft key labels, the bottom marquee and the key held down. */
final class Hud {
	/** The key held down; GameCanvas repeats it while it is held and not cleared. */
	static int heldKey;

	static void clearKeys() {
		heldKey = 0;
	}

	/** which: 1 the left key "确定", 2 the right key "返回", 3 both. */
	static void drawSoftKeys(Graphics g, byte which, int lx, int ly, int rx, int ry) {
		g.setColor(0x000000);
		if ((which & 1) != 0)
			g.drawString("确定", lx, ly, Graphics.LEFT | Graphics.BOTTOM);
		if ((which & 2) != 0)
			g.drawString("返回", rx, ry, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/** Text wider than w scrolls left by speed/4 pixels a frame, gap characters apart. */
	static void drawMarquee(Graphics g, String text, int x, int y, int w, int h, int speed,
			int gap, int color) {
		// The clip is saved here and restored at the end, so the marquee's clip does not affect
		// later drawing.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.setColor(color);
		Font font = Font.getDefaultFont();
		int width = font.stringWidth(text);
		if (width <= w) {
			g.drawString(text, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
		} else {
			// A period is the text width plus gap full-width spaces. The second copy, drawn one
			// period later, fills the wrap.
			int period = width + gap * font.charWidth('　');
			// With speed 8 the text moves 2 pixels a frame, and the offset restarts after each
			// period.
			int offset = GameCanvas.instance.frameCount * speed / 4 % period;
			g.drawString(text, x - offset, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(text, x - offset + period, y, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(cx, cy, cw, ch);
	}
}
