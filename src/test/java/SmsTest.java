/*
 * Bills the first 超值服务 row through SmsSender. The tests set its answer, count the outbox, and
 * check the progress text, the bonus and totalSpent. buyFirstService sets battleExpBonus[2] to 1
 * and leaves the purchase prompt open.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Buying a service in 超值服务 through the SMS billing stand-in. */
public class SmsTest {
	private static void buyFirstService() {
		Emu.start();
		ShopScreen.battleExpBonus = new short[] { 0, 0, 1 };
		Emu.open(1);
		Emu.keys(FIRE);
	}

	@Test
	public void sendsTheFreeMessageThenEachPaidOneAndCompletes() {
		buyFirstService();
		SmsSender.answer = 0;
		int spent = ShopScreen.totalSpent;
		// Two paid messages at 2 yuan make 4; the free message adds nothing.
		assertTrue(Emu.screen().contains("需发送1条免费短信和2条收费短信，2元/条，合计4元"));
		Emu.sendUntil(1);
		// The free message goes first, its text starting with REG.
		assertTrue(((String) SmsSender.outbox.elementAt(0)).contains(":REG"));
		Emu.sendUntil(2);
		assertTrue(Emu.screen().contains("已成功发送2条，还需发送1条"));
		assertEquals(1, ShopScreen.battleExpBonus[2]);
		Emu.sendUntil(3);
		assertTrue(((String) SmsSender.outbox.elementAt(2)).contains(":PAY"));
		assertTrue(Emu.screen().contains("购买成功"));
		assertEquals(2, ShopScreen.battleExpBonus[2]);
		assertEquals(spent + 4, ShopScreen.totalSpent);
		// The finished row is pruned: the next purchase starts its count afresh.
		Emu.keys(Keys.RIGHT_SOFT, FIRE);
		assertTrue(Emu.screen().contains("已成功发送0条，还需发送3条"));
	}

	@Test
	public void completesWithoutSendingOnceTheSpendingCapIsReached() {
		buyFirstService();
		GameConfig.spendingCap = 10;
		ShopScreen.totalSpent = 10;
		try {
			// With totalSpent at the cap, the prompt reopened by FIRE says every point is free,
			// and the purchase completes with an empty outbox.
			Emu.keys(Keys.RIGHT_SOFT, FIRE);
			assertTrue(Emu.screen().contains("现在所有的计费点都是免费的"));
			assertTrue(Emu.until(Keys.LEFT_SOFT, "购买成功").contains("2倍战斗经验"));
			assertEquals(0, SmsSender.outbox.size());
		} finally {
			// spendingCap is static, so it is set back even when an assertion fails.
			GameConfig.spendingCap = 0;
		}
	}

	@Test
	public void theUnpaidAnswerGrantsNothingAndLeavesTheNextServiceItsOwnRow() {
		buyFirstService();
		// answer is 1 after start(), so the first send fails and the bonus stays 1.
		assertTrue(Emu.until(Keys.LEFT_SOFT, "失败提示").contains("手机欠费停机"));
		assertEquals(1, ShopScreen.battleExpBonus[2]);
		Emu.keys(Keys.RIGHT_SOFT);
		assertTrue(Emu.screen().contains("战斗经验加倍"));
		// In the prompt the right soft key cancels.
		Emu.keys(FIRE, Keys.RIGHT_SOFT);
		assertTrue(Emu.screen().contains("战斗经验加倍"));
		// After the failure, another service is billed on its own row and completes.
		Emu.keys(FIRE);
		Emu.until(Keys.LEFT_SOFT, "失败提示");
		Emu.keys(Keys.RIGHT_SOFT);
		ShopScreen.dropRateBonus = new short[] { 0, 0, 1 };
		SmsSender.answer = 0;
		Emu.keys(DOWN, FIRE);
		// The failed sends stay in the outbox, so the target is three more than its current size.
		Emu.sendUntil(SmsSender.outbox.size() + 3);
		assertEquals(2, ShopScreen.dropRateBonus[2]);
	}
}
