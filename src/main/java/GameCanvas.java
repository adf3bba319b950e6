/*
 * Runs a loop on its own thread that counts frames, times out notices and repaints about every 50
 * ms. Key presses are mapped to game actions, kept in Hud.heldKey and routed in priority order: an
 * open dialog, then a modal notice, then the shop in state 6, otherwise the game menu. Confirming
 * a menu row builds a ShopScreen from /shopN.txt and switches to state 6. Painting draws the shop
 * or the menu first, then the notice and the dialog over it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: its loop, its keys, the game menu (state 5 and every state but the shop's,
 * 6) and the dialog, notice and toast drawn over the screen.
 */
public final class GameCanvas extends Canvas implements Runnable {
	static GameCanvas instance;
	static Random random = new Random();
	Game game;
	int width, height;
	boolean touchScreen;
	int frameCount;
	boolean running = true;
	private ItemMenu menu = new ItemMenu();
	private TextBox dialog;
	private byte dialogType;
	private int dialogId;
	private TextBox notice;
	private boolean noticeTop, noticeModal;
	private int noticeFrames;

	GameCanvas() {
		// Hud and SilverShop reach the canvas size and frame count through this static reference.
		instance = this;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		touchScreen = hasPointerEvents();
		ShopScreen.loadGame();
		// The save must be loaded before new Game(), because the attribute screen clones the
		// party's stats when it is built; loading later would leave its kept copy at the defaults.
		GameData.loadSlot(0);
		game = new Game();
		// Row index plus one becomes the shop kind in handleKey, so row 0 opens /shop1.txt and row
		// 1 opens /shop2.txt.
		menu.addItem("超值服务", null, (byte) 0, (byte) 0, (short) 0, 1, 0, 0);
		menu.addItem("随身商店", null, (byte) 0, (byte) 0, (short) 0, 2, 0, 0);
	}

	public void run() {
		while (running) {
			frameCount++;
			// Counts down one per loop and drops the notice on reaching zero; a notice shown with
			// 0 frames is not timed out here.
			if (noticeFrames > 0 && --noticeFrames == 0)
				notice = null;
			repaint();
			serviceRepaints();
			try {
				// At 50 ms a loop, the 40 frames of showToast last about two seconds plus painting
				// time.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/** type 0: a message that any key closes; type 1: a question whose "yes" does what id names. */
	void showDialog(String text, byte type, int id) {
		// The dialog panel starts a fifth of the way down and is three fifths of the height tall;
		// at height 320 that is y 64 and height 192.
		dialog = makeBox(text, height / 5, height * 3 / 5);
		dialogType = type;
		dialogId = id;
	}

	/** Shown at the top or the middle for the given frames; a modal notice takes the next key. */
	void showNotice(String text, boolean top, boolean modal, int frames) {
		noticeTop = top;
		noticeModal = modal;
		noticeFrames = frames;
		notice = makeBox(text, noticeY(), noticeHeight());
	}

	void showToast(String text, boolean top) {
		showNotice(text, top, false, 40);
	}

	private TextBox makeBox(String text, int y, int h) {
		TextBox box = new TextBox();
		// The text sits 6 pixels inside the panel drawn at x 8 and 4 pixels below its top; width -
		// 28 leaves the same margin on the right.
		box.setPosition(14, y + 4);
		box.setSize(width - 28, h - 8);
		box.addText(text, null, 0);
		box.layout();
		return box;
	}

	private void drawPanel(Graphics g, TextBox box, int y, int h) {
		Background.fill(g, 8, y, width - 16, h);
		Background.drawBorder(g, 8, y, width - 16, h);
		box.paint(g, 0);
	}

	private int noticeY() {
		return noticeTop ? 8 : height / 3;
	}

	private int noticeHeight() {
		// Three text lines plus the 4-pixel top and bottom insets that makeBox takes off.
		return 3 * Util.fontHeight + 8;
	}

	protected void keyPressed(int keyCode) {
		// Soft keys have no game action, so their raw codes are kept; any other key is stored as
		// its game action, such as UP or FIRE.
		Hud.heldKey = keyCode == Keys.LEFT_SOFT || keyCode == Keys.RIGHT_SOFT ? keyCode
				: getGameAction(keyCode);
		handleKey(Hud.heldKey);
	}

	protected void keyRepeated(int keyCode) {
		// A repeat replays the mapped key stored at press time, not the raw code.
		if (Hud.heldKey != 0)
			handleKey(Hud.heldKey);
	}

	protected void keyReleased(int keyCode) {
		Hud.heldKey = 0;
	}

	private void handleKey(int key) {
		if (dialog != null) {
			// A type 0 dialog closes on any key; a type 1 dialog closes on the right soft key
			// without answering.
			if (dialogType == 0 || key == Keys.RIGHT_SOFT) {
				dialog = null;
			} else if (key == Keys.LEFT_SOFT || key == FIRE) {
				dialog = null;
				answerYes(dialogId);
			}
		} else if (notice != null && noticeModal) {
			// A modal notice swallows the key that closes it.
			notice = null;
		} else if (game.state == 6 && game.shopScreen != null) {
			game.shopScreen.handleKey(key);
		} else if (key == UP) {
			menu.moveUp(true);
		} else if (key == DOWN) {
			menu.moveDown(true);
		} else if (key == Keys.LEFT_SOFT || key == FIRE) {
			ShopScreen shop = new ShopScreen();
			// State 6 then routes later keys and painting to this shop.
			shop.shopKind = (byte) (menu.selected + 1);
			shop.loadConfig("/shop" + shop.shopKind + ".txt");
			game.shopScreen = shop;
			game.state = 6;
		}
	}

	/** id 2: the silver quick-buy overlay; id 11: the "一叶障目" purchase in the open shop. */
	private void answerYes(int id) {
		if (id == 2) {
			// The overlay is created once, for 8000 silver at charge point 0, and reused; open()
			// rebuilds its text each time.
			if (game.silverShop == null)
				game.silverShop = new SilverShop(8000, 0);
			game.silverShop.open();
			game.silverShopOpen = true;
		} else if (id == 11) {
			game.shopScreen.confirmOutside("绝技“一叶障目”：隐去身形，按9键开启/关闭#是否学习？");
		}
	}

	protected void paint(Graphics g) {
		width = getWidth();
		height = getHeight();
		if (game.state == 6 && game.shopScreen != null) {
			game.shopScreen.paint(g);
		} else {
			Background.fill(g, 0, 0, width, height);
			Background.drawBorder(g, 0, 0, width, height);
			Util.drawOutlinedString(g, "游戏菜单", width >> 1, 8, 0xB51707, 0xFFFEF0, Graphics.HCENTER
					| Graphics.TOP);
			menu.setItemSize(width - 20, Util.fontHeight + 2);
			// The list starts below the title and leaves a font line plus margins at the bottom
			// for the soft keys.
			menu.setBounds(10, 16 + Util.fontHeight, width - 20, height - 20 - 2 * Util.fontHeight);
			menu.paint(g);
			Hud.drawSoftKeys(g, (byte) 1, 3, height - 3, width - 3, height - 3);
		}
		if (notice != null)
			drawPanel(g, notice, noticeY(), noticeHeight());
		if (dialog != null) {
			drawPanel(g, dialog, height / 5, height * 3 / 5);
			// Both soft key labels for a question, only the left one for a message.
			Hud.drawSoftKeys(g, (byte) (dialogType == 1 ? 3 : 1), 3, height - 3, width - 3, height - 3);
		}
	}
}
