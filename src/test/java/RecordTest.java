/*
 * Checks that the shop record and save slot 1 outlive a simulated restart. The tests set fields
 * back by hand and call Emu.start() again, which reads them from the record stores. Emu keeps
 * those stores in memory for the whole JVM.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** The shop record and the save slot, read back at the next start. */
public class RecordTest {
	@Test
	public void theShopRecordKeepsFeaturesAndSmsProgress() throws Exception {
		Emu.start();
		SmsSender.answer = 0;
		ShopScreen.featureTwoUnlocked = true;
		ShopScreen.dropRateBonus = new short[] { 0, 0, 1 };
		Emu.open(1);
		Emu.keys(DOWN, FIRE);
		// Two of the three messages leave the purchase unfinished.
		Emu.sendUntil(2);
		// A restart: the fields are back at their defaults until the record is read.
		ShopScreen.featureTwoUnlocked = false;
		Field rows = ShopScreen.class.getDeclaredField("smsRecords");
		rows.setAccessible(true);
		// smsRecords is private, so reflection sets it to null, as it is at a fresh start.
		rows.set(null, null);
		Emu.start();
		assertTrue(ShopScreen.featureTwoUnlocked);
		Emu.open(1);
		Emu.keys(DOWN, FIRE);
		assertTrue(Emu.screen().contains("已成功发送1条，还需发送2条"));
	}

	@Test
	public void leavingTheShopWritesTheSaveThatTheStartReads() {
		Emu.start();
		GameData.silver = 1000;
		GameData.items = new Vector();
		GameData.party[0].stats[0] = 9;
		Emu.open(2);
		Emu.keys(FIRE, FIRE);
		Emu.until(Keys.LEFT_SOFT, "购买成功");
		// Three RIGHT_SOFTs close the success box, the category and the shop; leaving writes the
		// save.
		Emu.keys(Keys.RIGHT_SOFT, Keys.RIGHT_SOFT, Keys.RIGHT_SOFT);
		assertTrue(Emu.screen().contains("您购买的装备或道具等已保存到第1个记录"));
		GameData.silver = 0;
		GameData.items = new Vector();
		GameData.party[0].stats[0] = 1;
		Emu.start();
		assertEquals(900, GameData.silver);
		assertEquals(101, ((short[]) GameData.items.elementAt(0))[0]);
		assertEquals(9, GameData.party[0].stats[0]);
	}
}
