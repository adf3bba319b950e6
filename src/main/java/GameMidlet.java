import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet that the host starts: shows the game's canvas and runs its loop. */
public final class GameMidlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause, so the canvas and its thread are made only the first
		// time.
		if (canvas == null) {
			canvas = new GameCanvas();
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Ends the loop in run after the current turn.
		canvas.running = false;
	}
}
