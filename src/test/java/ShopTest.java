/*
 * Walks the game menu into both shops. It compares the strings that Emu.screen() collects from one
 * paint, in draw order, with the rows each list should show.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Browsing both shops from the game menu. */
public class ShopTest {
	@Test
	public void browsesBothShopsFromTheGameMenu() {
		Emu.start();
		assertTrue(Emu.screen().contains("超值服务随身商店"));
		Emu.open(1);
		String s = Emu.screen();
		assertTrue(s.contains("超值服务战斗经验加倍战斗掉率加倍开通功能额外"));
		assertFalse(s.contains("开通功能一"));
		assertTrue(s.endsWith("拥有银两：" + GameData.silver));
		// Row 2 opens a submenu of features whose rows replace the top list.
		Emu.keys(DOWN, DOWN, FIRE);
		s = Emu.screen();
		assertTrue(s.contains("开通功能一开通功能二"));
		assertFalse(s.contains("战斗经验加倍"));
		// UP wraps to the last row, and FIRE shows that row's note in the prompt.
		Emu.keys(UP, Keys.LEFT_SOFT);
		assertTrue(Emu.screen().startsWith("确认信息开通功能五"));
		// The first RIGHT_SOFT closes the prompt and the second the submenu; a third leaves the
		// shop for game state 5.
		Emu.keys(Keys.RIGHT_SOFT, Keys.RIGHT_SOFT);
		assertTrue(Emu.screen().contains("战斗经验加倍"));
		Emu.keys(Keys.RIGHT_SOFT);
		assertEquals(5, Emu.canvas.game.state);
		assertNull(Emu.canvas.game.shopScreen);

		Emu.open(2);
		Emu.keys(FIRE);
		s = Emu.screen();
		assertTrue(s.contains("随身商店[icon]x5金创药[icon]x1还魂丹[icon]x3大力丸"));
		assertTrue(s.endsWith("价格100,拥有银两：" + GameData.silver));
	}
}
