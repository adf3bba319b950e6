/*
 * Shows a price prompt from a charge point looked up in ChargePointStore. On confirm it sends the
 * point's SMS, and onSendResult sends again until the point's message count is reached, then adds
 * amount to silver. The right soft key closes the overlay through the game's silverShopOpen flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The silver quick-buy overlay: buys amount silver by SMS at a charge point and closes itself. */
final class SilverShop implements SendCallback {
	private int amount;
	private ChargePoint point;
	private int sent;
	private TextBox box;

	SilverShop(int amount, int pointIndex) {
		this.amount = amount;
		point = ChargePointStore.find("567", "035", null, null, String.valueOf(pointIndex));
	}

	void open() {
		// The total is price times count; a price of 2 sent 3 times shows 6 yuan.
		show("花费" + point.getPrice() * point.getCount() + "元(不含通信费)即可获得银两" + amount + "#是否购买？#"
				+ point.getNote());
	}

	private void show(String text) {
		box = new TextBox();
		box.setPosition(10, 12 + Util.fontHeight);
		box.setSize(GameCanvas.instance.width - 20, GameCanvas.instance.height - 16 - 2 * Util.fontHeight);
		box.addText(text, "#", 0);
		box.layout();
	}

	void keyPressed(int key) {
		if (key == Keys.RIGHT_SOFT)
			GameCanvas.instance.game.silverShopOpen = false;
		else if (key == Keys.LEFT_SOFT || key == Canvas.FIRE)
			SmsSender.send(point.getAddress(), point.getMessage(), point.getPrice() * 100, this);
		else
			box.keyPressed(key);
	}

	public void onSendResult(int result) {
		// Any non-zero result replaces the prompt with the failure text.
		if (result != 0) {
			show("发送失败,请检查:\n1.手机欠费停机");
		} else if (++sent < point.getCount()) {
			// Sends the next message the same way as a confirm; with a count of 3, silver is added
			// after the third success.
			keyPressed(Keys.LEFT_SOFT);
		} else {
			// Reset so a later purchase counts from zero again.
			sent = 0;
			GameData.silver += amount;
			show("购买成功，获得银两" + amount);
		}
	}

	void paint(Graphics g) {
		int w = GameCanvas.instance.width, h = GameCanvas.instance.height;
		Background.fill(g, 0, 0, w, h);
		Background.drawBorder(g, 0, 0, w, h);
		g.setColor(0x0000ff);
		g.drawString("便捷购买银两", w / 2, 8, Graphics.HCENTER | Graphics.TOP);
		box.paint(g, 0);
		Hud.drawSoftKeys(g, (byte) 3, 3, h - 3, w - 3, h - 3);
	}
}
