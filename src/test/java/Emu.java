import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import java.awt.Graphics2D;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator's device without a window, and the game's canvas driven as the host drives it. */
final class Emu {
	static GameCanvas canvas;
	private static Common common;

	/** A new canvas, as GameMidlet makes it at start; the record stores live as long as the JVM. */
	static GameCanvas start() {
		// Built once per JVM. Later starts reuse this Common and its in-memory record store, so a
		// second start reads what the first one wrote, as RecordTest needs.
		if (common == null) {
			common = new Common(new EmulatorContext() {
				DisplayComponent component = new NoUiDisplayComponent();
				InputMethod input = new J2SEInputMethod();
				DeviceDisplay display = new J2SEDeviceDisplay(this);
				FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return component;
				}

				public InputMethod getDeviceInputMethod() {
					return input;
				}

				public DeviceDisplay getDeviceDisplay() {
					return display;
				}

				public FontManager getDeviceFontManager() {
					return fonts;
				}

				public java.io.InputStream getResourceAsStream(String name) {
					return Emu.class.getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			});
			common.initParams(new ArrayList(), new DeviceEntry("Default device", null,
					DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
			common.setRecordStoreManager(new MemoryRecordStoreManager());
			// The device loads images through the current MIDlet's class.
			MIDletBridge.setCurrentMIDlet(new GameMidlet());
		}
		// These fields are static and outlive a test. Resetting them here keeps one test's answer,
		// outbox and pending purchase from reaching the next.
		SmsSender.answer = 1;
		SmsSender.outbox.removeAllElements();
		ShopScreen.pendingSmsInfo = null;
		ShopScreen.freeSmsMode = false;
		return canvas = new GameCanvas();
	}

	/**
	 * Presses each key, painting before and after it as the canvas's loop does: Keys' soft keys,
	 * else a game action of Canvas.
	 */
	static void keys(int... keys) {
		for (int key : keys) {
			screen();
			// Negative values go through as raw key codes, which are the soft keys of Keys. Others
			// are Canvas game actions, mapped to this canvas's key code.
			canvas.keyPressed(key < 0 ? key : canvas.getKeyCode(key));
			canvas.keyReleased(0);
			screen();
		}
	}

	/** Paints the canvas and returns every string it drew, and "[icon]" for each icon, in order. */
	static String screen() {
		final StringBuffer text = new StringBuffer();
		J2SEMutableImage image = new J2SEMutableImage(canvas.width, canvas.height);
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, canvas.width, canvas.height);
		canvas.paint(new J2SEDisplayGraphics(awt, image) {
			// Only the text is recorded and nothing is drawn. Position and anchor are ignored, so
			// the result follows the order of the calls, not the layout.
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s);
			}

			// Each drawRegion counts as one icon. Other image calls leave no trace in the text.
			public void drawRegion(Image src, int sx, int sy, int w, int h, int t, int x, int y, int a) {
				text.append("[icon]");
			}
		});
		return text.toString();
	}

	/** Presses the left soft key until the stand-in has sent n messages, at most 30 times. */
	static void sendUntil(int n) {
		// The cap of 30 stops a purchase that never reaches n sends from looping forever. The
		// caller's assertions then fail instead.
		for (int i = 0; i < 30 && SmsSender.outbox.size() < n; i++)
			keys(Keys.LEFT_SOFT);
	}

	/** Presses key until the screen shows text, at most 8 times; returns the screen. */
	static String until(int key, String text) {
		// The screen is checked before each press, so no key is pressed if the text is already
		// shown. The screen is returned whether or not the text was found.
		for (int i = 0; i < 8 && screen().indexOf(text) < 0; i++)
			keys(key);
		return screen();
	}

	/** Opens shop 1 or 2 from the game menu. */
	static ShopScreen open(int shop) {
		// Any value other than 2 opens the first row, shop 1.
		if (shop == 2)
			keys(Canvas.DOWN);
		keys(Canvas.FIRE);
		return canvas.game.shopScreen;
	}
}
