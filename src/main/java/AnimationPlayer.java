import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays an animation file: its line "frames=" gives the frame count of each action, and the
 * picture is a sheet with one row of frames an action.
 */
final class AnimationPlayer {
	private Image sheet;
	private short[] frames;
	private int action, frame, x, y, cellWidth, cellHeight;

	/** Reads the file and the sheet picFolder/PICTURE.png. */
	void load(String file, String picFolder, int picture) {
		frames = Util.parseShortValues(Util.loadText(file), "frames");
		// Starts at 1 so the width divisor stays positive even when every frame count is 0.
		int most = 1;
		for (int i = 0; i < frames.length; i++)
			most = Math.max(most, frames[i]);
		try {
			sheet = Image.createImage(picFolder + "/" + picture + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cells split the sheet evenly and the longest action sets the width. A 240x96 sheet with
		// frames 4,6,3 gives 40x32 cells.
		cellWidth = sheet.getWidth() / most;
		cellHeight = sheet.getHeight() / frames.length;
	}

	void setAction(int action) {
		this.action = action;
		frame = 0;
	}

	int getAction() {
		return action;
	}

	int getActionCount() {
		return frames.length;
	}

	int getFrame() {
		return frame;
	}

	int getFrameCount() {
		return frames[action];
	}

	/** Moves to the next frame; after the last one, back to the first when loop is set. */
	void nextFrame(boolean loop) {
		// Without loop the last frame holds, so this method never moves frame past the action's
		// count less one.
		if (frame < frames[action] - 1)
			frame++;
		else if (loop)
			frame = 0;
	}

	void setFrame(int frame) {
		this.frame = frame;
	}

	/** The bottom centre of the drawn frame. */
	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void paint(Graphics g) {
		g.drawRegion(sheet, frame * cellWidth, action * cellHeight, cellWidth, cellHeight, 0, x, y,
				Graphics.HCENTER | Graphics.BOTTOM);
	}

	void paintBounds(Graphics g) {
		g.setColor(0xff0000);
		// Outlines the box that paint fills: centred on x, with its bottom at y.
		g.drawRect(x - cellWidth / 2, y - cellHeight, cellWidth, cellHeight);
	}
}
