/*
 * Buys in both shops by key presses and checks bags, silver, hero stats and refusals. Shop 1's
 * rows are reached by DOWN from row 0, or by UP, which wraps to the last row, the silver pack. In
 * shop 2 the first FIRE opens a category and the second buys its selected row.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/** What each purchase gives, the silver shop and the silver quick-buy. */
public class PurchaseTest {
	/**
	 * Returns the first bag row whose element 0 equals code, or null when none matches.
	 */
	private static short[] bagRow(Vector bag, int code) {
		for (int i = 0; i < bag.size(); i++)
			if (((short[]) bag.elementAt(i))[0] == code)
				return (short[]) bag.elementAt(i);
		return null;
	}

	@Test
	public void buysAnItemEquipmentAndAMaterialForSilver() {
		Emu.start();
		GameData.silver = 2000;
		GameData.items = new Vector();
		GameData.equips = new Vector();
		GameData.materials = new Vector();
		Emu.open(2);
		// Five of item 101 for 100: silver goes 2000 → 1900.
		Emu.keys(FIRE, FIRE);
		assertTrue(Emu.until(Keys.LEFT_SOFT, "购买成功").contains("已获得道具“金创药”5个"));
		assertEquals(5, bagRow(GameData.items, 101)[1]);
		assertEquals(1900, GameData.silver);
		// Two RIGHT_SOFTs close the box and the category; the next category's first row is
		// equipment 201 for 1000, and the one after is material 1 ×10 for 50 (900 → 850).
		Emu.keys(Keys.RIGHT_SOFT, Keys.RIGHT_SOFT, DOWN, FIRE, FIRE);
		Emu.until(Keys.LEFT_SOFT, "购买成功");
		assertEquals(201, ((short[]) GameData.equips.elementAt(0))[0]);
		assertEquals(900, GameData.silver);
		Emu.keys(Keys.RIGHT_SOFT, Keys.RIGHT_SOFT, DOWN, DOWN, FIRE, FIRE);
		Emu.until(Keys.LEFT_SOFT, "购买成功");
		assertEquals(10, bagRow(GameData.materials, 1)[1]);
		assertEquals(850, GameData.silver);
	}

	@Test
	public void showsTheUpgradePointsAndTheLevelUpPackInTheSuccessBox() {
		Emu.start();
		SmsSender.answer = 0;
		ShopScreen.upgradeCounts = new byte[] { 0, 0 };
		Hero hero = GameData.party[0];
		hero.stats[0] = 1;
		int points = hero.stats[27];
		Emu.open(1);
		Emu.keys(DOWN, DOWN, DOWN, FIRE);
		Emu.sendUntil(3);
		assertTrue(Emu.screen().contains("（当前升级可获得50点额外属性点）"));
		assertEquals(points + 50, hero.stats[27]);
		// From row 3, three DOWNs reach row 6; three sends are already in the outbox, so
		// sendUntil(6) completes this second purchase.
		Emu.keys(Keys.RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
		Emu.sendUntil(6);
		assertTrue(Emu.screen().contains("主角等级+5生命+100法力+50属性点+275"));
		assertEquals(6, hero.stats[0]);
		assertEquals(1, GameData.party[1].stats[0]);
	}

	@Test
	public void limitsRefuseAnotherPurchaseWithTheirMessage() {
		Emu.start();
		ShopScreen.battleExpBonus[2] = 5;
		ShopScreen.dropRateBonus[2] = 5;
		ShopScreen.upgradeCounts[0] = 2;
		ShopScreen.talentCount = 3;
		ShopScreen.swordLevel = 2;
		ShopScreen.featureOneUnlocked = true;
		Emu.open(1);
		// Each move starts from the row the last step left, so rows 0, 1, 3, 4 and 7 are tried,
		// each at the limit set above.
		int[][] steps = { {}, { DOWN }, { DOWN, DOWN }, { DOWN }, { DOWN, DOWN, DOWN } };
		String[] messages = { "5倍战斗经验，不用再买了", "5倍战斗掉率，不用再买了", "此功能最多购买2次", "概率已到60%，不能再买了",
				"您已有神功“御剑飞行”，不用再买了" };
		for (int i = 0; i < steps.length; i++) {
			Emu.keys(steps[i]);
			Emu.keys(FIRE);
			String s = Emu.screen();
			assertTrue(messages[i], s.contains("失败提示") && s.contains(messages[i]));
			Emu.keys(Keys.RIGHT_SOFT);
		}
		// Five UPs go from row 7 back to row 2, whose submenu's first feature is already unlocked.
		Emu.keys(UP, UP, UP, UP, UP, FIRE, FIRE);
		assertTrue(Emu.screen().contains("您已开通此功能，不用再买了"));
		ShopScreen.swordLevel = 1;
	}

	@Test
	public void aFullBagOrTooLittleSilverSellsNothing() {
		Emu.start();
		Emu.open(2);
		Emu.keys(FIRE, FIRE);
		// No free slot and no silver: the bag message is the one shown.
		GameData.itemCapacity = GameData.getItemCount();
		GameData.silver = 0;
		assertTrue(Emu.until(Keys.LEFT_SOFT, "格子").contains("包裹中道具格子已满"));
		GameData.itemCapacity = 20;
		Emu.keys(FIRE);
		assertTrue(Emu.until(Keys.LEFT_SOFT, "银两不够").contains("银两不够，是否便捷购买银两？"));
		Emu.keys(Keys.LEFT_SOFT);
		assertTrue(Emu.screen().contains("便捷购买银两"));
		Emu.keys(Keys.LEFT_SOFT);
		// answer is 1 after start(), so the quick-buy send fails and silver stays 0.
		assertTrue(Emu.screen().contains("发送失败"));
		assertEquals(0, GameData.silver);
		Emu.keys(Keys.RIGHT_SOFT);
		assertFalse(Emu.canvas.game.silverShopOpen);
		assertTrue(Emu.screen().contains("确认信息"));
	}

	@Test
	public void theSilverPackRowOpensTheQuickBuy() {
		Emu.start();
		GameData.silver = 0;
		Emu.open(1);
		Emu.keys(UP, FIRE);
		assertTrue(Emu.canvas.game.silverShopOpen);
		SmsSender.answer = 0;
		Emu.keys(DOWN, Keys.LEFT_SOFT);
		assertEquals(8000, GameData.silver);
		assertTrue(Emu.screen().contains("购买成功，获得银两8000"));
	}

	@Test
	public void theRewardPackChecksEquipmentSpaceAndGrantsItsCount() {
		Emu.start();
		SmsSender.answer = 0;
		Emu.open(1);
		// Two free slots against the three the pack needs.
		GameData.equipCapacity = GameData.getEquipCount() + 2;
		Emu.keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertTrue(Emu.screen().contains("包裹中装备格子剩2格，请清理出3格子再来吧"));
		GameData.equipCapacity = 20;
		GameData.items = new Vector();
		// Every draw is 0: the lowest roll, which falls in the item chance.
		GameCanvas.random = new Random() {
			public int nextInt() {
				return 0;
			}
		};
		// random is static, so finally puts a new Random back even when an assertion fails.
		try {
			Emu.keys(Keys.RIGHT_SOFT, FIRE);
			Emu.sendUntil(3);
			assertTrue(Emu.screen().contains("恭喜您获得道具：大力丸1个,道具：大力丸1个,道具：大力丸1个,"));
			assertEquals(3, bagRow(GameData.items, 103)[1]);
		} finally {
			GameCanvas.random = new Random();
		}
	}
}
