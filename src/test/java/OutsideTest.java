/*
 * Drives purchases that start outside the shop lists. confirm() builds a ShopScreen by hand and
 * calls confirmOutside. Soft keys pressed through Emu then buy or cancel, and the tests check the
 * effect and the game state the game returns to. Emu.start() resets only the SMS answer, the
 * outbox and two ShopScreen fields, so statics such as swordLevel carry over between tests.
 */
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Purchases that other screens start (mode 6), and the 一叶障目 prerequisite. */
public class OutsideTest {
	private static ShopScreen confirm(int shopKind, int itemType) {
		ShopScreen shop = new ShopScreen();
		shop.shopKind = (byte) shopKind;
		shop.pendingItemType = (byte) itemType;
		shop.confirmOutside("确认购买#是否购买？");
		Emu.screen();
		return shop;
	}

	@Test
	public void anSmsPaidPurchaseGivesItsEffectAndReturnsToItsScreen() {
		Emu.start();
		byte level = GoldSkill.level;
		confirm(1, 13);
		// The note of one free and two paid messages matches charge point "2", the only one the
		// billing store gives a free message.
		assertTrue(Emu.screen().contains("确认提示确认购买是否购买？需发送1条免费短信和2条收费短信"));
		assertTrue(Emu.until(Keys.LEFT_SOFT, "失败提示").contains("手机欠费停机"));
		Emu.keys(Keys.RIGHT_SOFT);
		assertTrue(Emu.screen().contains("确认提示"));
		SmsSender.answer = 0;
		// The failed send stays in the outbox, so four means three more: one free and two paid.
		Emu.sendUntil(4);
		assertEquals(level + 1, GoldSkill.level);
		assertEquals(1, Emu.canvas.game.state);
		assertNull(Emu.canvas.game.shopScreen);
	}

	@Test
	public void withShopKind2TheSilverCostIsPaid() {
		Emu.start();
		int stock = ShopScreen.bonusStock;
		GameData.silver = 100;
		confirm(2, 21).silverCost = 300;
		// Kind 2 pays silverCost: 300 against 100 held brings the quick-buy question; after
		// declining it, 1000 − 300 leaves 700.
		assertTrue(Emu.until(Keys.LEFT_SOFT, "银两不够").contains("银两不够，是否便捷购买银两？"));
		Emu.keys(Keys.RIGHT_SOFT);
		GameData.silver = 1000;
		Emu.keys(Keys.LEFT_SOFT);
		assertEquals(700, GameData.silver);
		assertEquals(stock + 3, ShopScreen.bonusStock);
		assertEquals(1, Emu.canvas.game.state);
	}

	@Test
	public void backingOutReturnsToTheScreenItCameFrom() {
		Emu.start();
		int[][] typeAndState = { { 21, 1 }, { 20, 1 }, { 10, 1 }, { 13, 1 }, { 25, 1 }, { 26, 1 },
				{ 16, 1 }, { 22, 0 }, { 24, 0 }, { 17, 0 }, { 0, 2 }, { 18, 2 } };
		Game game = Emu.canvas.game;
		for (int i = 0; i < typeAndState.length; i++) {
			game.auctionScreen.page = 3;
			// Entering the attribute screen keeps the stats; the player then changes them.
			GameData.party[0].stats[9] = 7;
			game.attributeScreen.apply();
			GameData.party[0].stats[9] = 8;
			confirm(1, typeAndState[i][0]);
			Emu.keys(Keys.RIGHT_SOFT);
			assertEquals("type " + typeAndState[i][0], typeAndState[i][1], game.state);
			assertNull(game.shopScreen);
			// Only type 22 resets the auction page, and only type 0 puts back the 7 that apply()
			// kept.
			assertEquals(typeAndState[i][0] == 22 ? 0 : 3, game.auctionScreen.page);
			assertEquals(typeAndState[i][0] == 0 ? 7 : 8, GameData.party[0].stats[9]);
		}
		assertTrue(game.attributeScreen.reputationShown);
	}

	@Test
	public void flightAsksForItsPrerequisiteFirst() {
		Emu.start();
		ShopScreen.swordLevel = 0;
		Emu.open(1);
		Emu.keys(UP, UP, FIRE);
		assertTrue(Emu.screen().contains("确认信息"));
		Emu.until(Keys.LEFT_SOFT, "一叶障目");
		Emu.keys(Keys.LEFT_SOFT);
		assertTrue(Emu.screen().contains("确认提示绝技“一叶障目”"));
		SmsSender.answer = 0;
		// Three sends, one free and two paid, buy the prerequisite and raise swordLevel to 1
		// before flight is billed.
		Emu.sendUntil(3);
		assertEquals(1, ShopScreen.swordLevel);
		String s = Emu.screen();
		assertTrue(s.contains("确认信息"));
		assertTrue(s.contains("已经学会“一叶障目”"));
		// Flight itself is bought next, with its own messages.
		Emu.sendUntil(6);
		assertEquals(2, ShopScreen.swordLevel);
		assertTrue(Emu.screen().contains("已经学会“御剑飞行”"));
		Emu.keys(Keys.RIGHT_SOFT);
		assertTrue(Emu.screen().contains("御剑飞行"));
		assertEquals(6, Emu.canvas.game.state);
		// swordLevel is static and start() does not reset it, so it is left at 1 for the tests
		// after this one.
		ShopScreen.swordLevel = 1;
	}
}
