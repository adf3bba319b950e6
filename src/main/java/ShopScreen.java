/*
 * Runs an in-game shop screen: it parses a config text into menu rows, shows the rows of the
 * current category in an ItemMenu, and drives a small mode machine from keys (0 list, 1 buy
 * prompt, 3 success text, 4 failure text, 6 confirmation opened from another screen). A purchase
 * is paid either in silver (shopKind 2) or by SMS billing, where a per-type billing row counts
 * sent messages; onSendResult calls confirmPurchase once the required count is reached.
 * confirmPurchase changes shared static game state, which saveGame writes and loadGame reads back
 * in one fixed field order. loadConfig must run before mode 0 keys or painting, since both index
 * shopItems.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the SendCallback passed to SmsSender.send, so SMS outcomes come back through
 * onSendResult.
 */
public final class ShopScreen implements SendCallback {
	/**
	 * Config rows from the "menu:" section; the code reads column 0 as the row id, 1 as the parent
	 * category id, 2 as the display name, 3 as the item type and 4 as the item code.
	 */
	private String[][] menuItems;
	/**
	 * Per-row prompt texts, indexed by selectedRow (a position in menuItems, not in shopItems); an
	 * empty entry falls back to the item, equipment or material description.
	 */
	private String[] notes;
	/**
	 * Per-row success texts, indexed like notes; an empty entry gives a generic text for service
	 * types.
	 */
	private String[] buyOkTexts;
	/**
	 * Per-row quantity, indexed by selectedRow: item, equipment and material counts, the number of
	 * draws for a random pack, the levels added by a level purchase, and the silver in a silver
	 * pack.
	 */
	private short[] buyCounts;
	/**
	 * Silver price per menuItems row, loaded only when shopKind is 2 at loadConfig time.
	 */
	private short[] buyPrices;
	/**
	 * Index into shopItems of the highlighted entry, kept equal to itemMenu.selected by the up and
	 * down keys.
	 */
	private short selectedIndex;
	/**
	 * Parent id whose child rows are listed; rows whose column 1 equals it form shopItems.
	 */
	private short category;
	/**
	 * Position in menuItems of the highlighted row, recomputed by paint in mode 0 each frame;
	 * handleKey and confirmPurchase rely on the value from the last paint.
	 */
	private short selectedRow;
	/**
	 * Layout fields are recomputed by paint each frame; the text boxes built in handlers use the
	 * last painted values.
	 */
	private short marginX;
	private short topY;
	private short panelWidth;
	private short panelHeight;
	private TextBox promptBox;
	private TextBox purchaseBox;
	private TextBox failBox;
	/**
	 * Running sum of SMS prices added in onSendResult; once it reaches GameConfig.spendingCap,
	 * billing is skipped and purchases become free.
	 */
	static int totalSpent;
	// [1]:购买次数;[2]:倍数;
	static short battleExpBonus[] = { 0, 0, 1 };
	static short dropRateBonus[] = { 0, 0, 1 };
	static boolean featureOneUnlocked;
	static byte startLevel = 25;
	static boolean featureTwoUnlocked;
	/**
	 * Each purchase adds 50 to the total, and showBuyPrompt refuses after 2 purchases; saved as
	 * raw bytes.
	 */
	static byte[] upgradeCounts = { 0, 0 };// [0]:购买次数，[1]：额外点数总计
	static short extraPoints;
	static short talentCount;
	static boolean featureThreeUnlocked;
	/**
	 * Ids granted by item type 22, appended from rewardIds without duplicates and persisted with a
	 * short count.
	 */
	static short unlockedIds[];
	static boolean reputationUnlocked;
	static byte fileVersion = 1;
	static short bonusStock;
	static boolean featureFiveUnlocked;
	static boolean featureSixUnlocked;
	static byte swordLevel = 1;// 0:未学一叶障目，1:已学一叶障目，2:已学御剑飞行
	/**
	 * Row 1 supplies the stat caps quoted in the flight prompt.
	 */
	static final short[][] levelCaps = {
			{ 0, 0, 0, 0, 0 },
			{ 400, 400, 150, 150, 30 } };
	static boolean featureSevenUnlocked;
	static boolean featureEightUnlocked;
	static boolean featureNineUnlocked;
	byte pendingItemType;
	/**
	 * Only column 0 is read in this class, as the type code compared with a menu row's column 3;
	 * each row's column 0 equals its own index, so itemTable[n][0] is n.
	 */
	static final byte[][] itemTable = {
			{ 0, 2, 2, 1 }, { 1, 3, 3, 0 }, { 2, 4, 4, 0 }, { 3, 13, 13, 2 },
			{ 4, 14, 14, 4 }, { 5, 21, 17, 0 }, { 6, 22, 17, 2 },
			{ 7, 23, 17, 5 }, { 8, 6, 6, 4 }, { 9, 24, 17, 5 },
			{ 10, 38, 3, 0 }, { 11, 25, 17, 0 }, { 12, 26, 17, 1 },
			{ 13, 39, 17, 0 }, { 14, 27, 17, 0 }, { 15, 3, 3, 0 },
			{ 16, 25, 17, 5 }, { 17, 36, 17, 5 }, { 18, 11, 11, 5 },
			{ 19, 15, 15, 2 }, { 20, 9, 9, 0 }, { 21, 28, 17, 0 },
			{ 22, 1, 1, 3 }, { 23, 1, 1, 0 }, { 24, 17, 17, 0 },
			{ 25, 10, 17, 5 }, { 26, 18, 17, 5 }, { 27, 16, 17, 5 },
			{ 28, 17, 17, 5 }, };
	/**
	 * Types that can be confirmed from other screens; in mode 4 a failed purchase of one of these,
	 * with confirmText set, returns to the mode 6 confirmation instead of the list.
	 */
	private byte[] outsideTypes = { itemTable[0][0], itemTable[10][0],//
			itemTable[13][0], itemTable[16][0], itemTable[17][0],//
			itemTable[18][0], itemTable[20][0], itemTable[21][0],//
			itemTable[22][0], itemTable[24][0], itemTable[25][0],//
			itemTable[26][0], itemTable[27][0]

	};
	/**
	 * Text shown in mode 6, set by confirmOutside and cleared once the outside purchase finishes
	 * or is cancelled.
	 */
	String confirmText;
	private TextBox confirmBox;
	private ItemMenu itemMenu;
	/**
	 * Tags stored in rewardKinds for each random-pack draw.
	 */
	private byte kindMoney = 0;
	private byte kindItem = 1;
	private byte kindEquip = 2;
	// 抽奖概率（百分比）
	private byte equipChance = 7;
	private byte itemChance = 70;
	private byte moneyChance = 23;
	/**
	 * Per draw of a random pack: its kind and a 1-based index into the matching reward list.
	 */
	private byte[] rewardKinds;
	private byte[] rewardIndices;
	private short[] moneyRewards;
	private short[] itemRewards;
	private short[] equipRewards;
	/**
	 * Kind 2 pays in silver; kind 1 goes through SMS billing.
	 */
	byte shopKind; // 1:超值服务 2:随身商店
	/**
	 * Silver price for a mode 6 purchase in the silver shop kind, compared with GameData.silver
	 * before paying.
	 */
	short silverCost;
	/**
	 * Set when bought goods were added to the bag; leaving the shop then saves slot 0 and clears
	 * it.
	 */
	private static boolean rewardPending;
	private AnimationPlayer animation;
	/**
	 * Plays of the current animation action left before switching to the next action.
	 */
	private byte cycleCounter = 3;
	/**
	 * Field initializers run while topY is still 0, so this starts at 42; showBuyPrompt resets it
	 * for the flight animation.
	 */
	private short animTop = (short) (topY + 42);
	/**
	 * Vertical space reserved above the prompt box for the animation; showBuyPrompt sets 95 for
	 * flight.
	 */
	private short animStep = 56;
	/**
	 * Set when the prerequisite dialog for flight is shown; it lets mode 6 back out to the list
	 * and makes confirmPurchase show flight's prompt after the prerequisite is bought.
	 */
	private boolean swordConfirmed;
	/**
	 * True from sendSms until onSendResult; keys are ignored and, outside the silver shop, a
	 * waiting screen is drawn.
	 */
	private boolean loading;
	/**
	 * Ids added to unlockedIds when an item of type 22 is confirmed.
	 */
	short[] rewardIds;
	/** 当前计费点 */
	private static ChargePoint currentRecord;
	/**
	 * True while the billing row's free message still has to be sent before the paid ones.
	 */
	static boolean freeSmsMode;
	/**
	 * Billing row of the current purchase, 10 strings: [0] item type, [1] paid messages sent, [2]
	 * "1" if a free message is needed else "2", [3] and [4] free address and text, [5] and [6]
	 * paid address and text, [7] price, [8] required count, [9] note.
	 */
	static String[] pendingSmsInfo;
	/**
	 * Billing rows in the same layout, one per item type, persisted so a partly paid purchase
	 * resumes after a restart.
	 */
	private static String[][] smsRecords;
	/**
	 * Screen mode: 0 list, 1 buy prompt, 3 success, 4 failure, 6 outside confirmation.
	 */
	private byte mode;

	/**
	 * Parses every section of the config text and rebuilds the visible list; shopKind must already
	 * be set, since prices are parsed only for kind 2.
	 */
	public final void loadConfig(String configText) {
		if (Settings.gcEnabled) {
			Memory.collect();
		}
		String content = Util.loadText(configText);
		this.menuItems = Util.parseTable(content, "menu:", "end", "=");
		this.notes = Util.parseList(content, "note:", "end", "=");
		this.buyOkTexts = Util.parseList(content, "buyOK:", "end", "=");
		this.buyCounts = Util.parseShortList(content, "buyCount:", "end", "=");
		if (this.shopKind == 2) {
			this.buyPrices = Util.parseShortList(content, "buyPrice:", "end", "=");
		}
		GameData.loadItemData();
		// Reward pools for random packs; each draw picks one entry of one pool.
		moneyRewards = Util.parseShortValues(content, "ErnieMoneyList");
		itemRewards = Util.parseShortValues(content, "ErnieGetItemList");
		equipRewards = Util.parseShortValues(content, "ErnieGetEquipList");
		this.rebuildVisibleItems();
		if (Settings.gcEnabled) {
			Memory.collect();
		}
	}

	/**
	 * Collects the menuItems rows whose column 1 equals category, e.g. category 3 keeps rows whose
	 * parent column reads "3"; when none match, shopItems keeps its previous rows.
	 */
	private void rebuildVisibleItems() {
		Vector vector = new Vector(1, 1);
		for (int i = 0; menuItems != null && i < menuItems.length; i++) {
			if (Util.toShort(menuItems[i][1]) == category) {
				vector.addElement(menuItems[i]);
			}
		}
		if (vector.size() > 0) {
			shopItems = new String[vector.size()][];
			vector.copyInto(shopItems);
		}
		rebuildMenu();
	}

	private String[][] shopItems;

	/**
	 * Rebuilds itemMenu from shopItems with icons, quantities and colours, then restores the
	 * selection.
	 */
	private void rebuildMenu() {
		// The first row whose type is item (1), equipment (2) or material (15) decides the icon
		// mode for the whole list.
		byte menuType = 0;
		if (shopItems != null) {
			for (int i = 0; i < shopItems.length; i++) {
				if (shopItems[i].length >= 4) {
					if (Util.toByte(shopItems[i][3]) == itemTable[1][0]) {
						menuType = itemTable[1][0];
						break;
					}
					if (Util.toByte(shopItems[i][3]) == itemTable[2][0]) {
						menuType = itemTable[2][0];
						break;
					}
					if (Util.toByte(shopItems[i][3]) == itemTable[15][0]) {
						menuType = itemTable[15][0];
						break;
					}
				}
			}
		}
		if (itemMenu == null) {
			itemMenu = new ItemMenu();
		} else {
			itemMenu.clear();
		}
		if (menuType == itemTable[1][0] || menuType == itemTable[2][0]
				|| menuType == itemTable[15][0]) {
			GameData.loadItemData();
			itemMenu.iconMode = 1;
		} else
			itemMenu.iconMode = 0;
		Image picImg = null;
		byte picKind = 0;
		byte picFrame = 0;
		short picIndex = 0;
		if (shopItems != null) {
			for (short i = 0; i < shopItems.length; i++) {
				// Icons are looked up only when the menu shows more than one level of detail.
				if (itemMenu.detailLevel > 1) {
					if (menuType == itemTable[1][0]) { // 道具
						short code = Util.toShort(shopItems[i][4]);
						short idx = GameData.findItemIndex(code);
						if (idx >= 0) {
							if (GameData.itemIcons != null) {
								picImg = EquipData.getIcon(GameData.itemIcons[idx][0]);
								picKind = EquipData.getIconCell(GameData.itemIcons[idx][0])[0];
								picFrame = EquipData.getIconCell(GameData.itemIcons[idx][0])[1];
								// Icon cell numbers are stored 1-based, hence the minus 1.
								picIndex = (short) (GameData.itemIcons[idx][1] - 1);
							}
						}
					} else if (menuType == itemTable[2][0]) { // 装备
						short code = Util.toShort(shopItems[i][4]);
						short idx = EquipData.findEquipIndex(code);
						if (idx >= 0) {
							if (EquipData.equipIcons != null) {
								picImg = EquipData.getIcon(EquipData.equipIcons[idx][0]);
								picKind = EquipData.getIconCell(EquipData.equipIcons[idx][0])[0];
								picFrame = EquipData.getIconCell(EquipData.equipIcons[idx][0])[1];
								picIndex = (short) (EquipData.equipIcons[idx][1] - 1);
							}
						}

					} else if (menuType == itemTable[15][0]) { // 材料
						short code = Util.toShort(shopItems[i][4]);
						// Material descriptions and icons are indexed by code divided by ten, e.g.
						// code 57 reads entry 5.
						short idx = (short) (code / 10);
						if (GameData.materialIcons != null) {
							picImg = EquipData.getIcon(GameData.materialIcons[idx][0]);
							picKind = EquipData.getIconCell(GameData.materialIcons[idx][0])[0];
							picFrame = EquipData.getIconCell(GameData.materialIcons[idx][0])[1];
							picIndex = (short) (GameData.materialIcons[idx][1] - 1);
						}
					}
				}

				// Quantities are shown only for goods lists; the matching menuItems row is
				// searched by id, and row 0 is used when none matches.
				short buyCount = 1;
				if (menuType == itemTable[1][0] || menuType == itemTable[2][0]
						|| menuType == itemTable[15][0]) {
					short idx = 0;
					for (short j = 0; menuItems != null && j < menuItems.length; j++) {
						if (Util.toShort(menuItems[j][0]) == Util
								.toShort(shopItems[i][0])) {
							idx = j;
							break;
						}
					}
					if (idx < buyCounts.length)
						buyCount = buyCounts[idx];
				}

				// Gray marks a service not yet owned; magenta marks one already owned or at its
				// limit, by the same limits showBuyPrompt enforces (multiplier 5, 2 upgrades, 3
				// talent steps, flight learned, or the flag set).
				int color = 0x373737;// 未获得
				if (shopItems[i].length >= 4) {

					byte t = Util.toByte(shopItems[i][3]);
					boolean b = false;
					if (t == itemTable[3][0])// 战斗经验
					{
						if (battleExpBonus[2] >= 5)
							b = true;
					} else if (t == itemTable[4][0])// 掉率
					{
						if (dropRateBonus[2] >= 5)
							b = true;
					} else if (t == itemTable[5][0])
					{
						if (featureOneUnlocked)
							b = true;
					} else if (t == itemTable[6][0])
					{
						if (featureTwoUnlocked)
							b = true;
					} else if (t == itemTable[7][0])
					{
						if (upgradeCounts[0] >= 2)
							b = true;
					} else if (t == itemTable[9][0])
					{
						if (talentCount >= 3)
							b = true;
					} else if (t == itemTable[14][0])
					{
						if (featureThreeUnlocked)
							b = true;
					} else if (t == itemTable[17][0])// 御剑飞行
					{
						if (swordLevel >= 2)
							b = true;
					} else if (t == itemTable[18][0])
					{
						if (reputationUnlocked)
							b = true;
					} else if (t == itemTable[20][0])
					{
						if (featureFiveUnlocked)
							b = true;
					}
					if (b)
						color = 0xff00ff;// 已获得
				}
				itemMenu.addItem(shopItems[i][2], picImg, picKind, picFrame,
						picIndex, i, buyCount, color);
			}
		}
		// Clamps a stale selection, e.g. 5 entries with selectedIndex 7 becomes 4.
		if (itemMenu.getItemCount() > 0) {
			itemMenu.selected = 0;
			if (selectedIndex >= itemMenu.getItemCount()) {
				selectedIndex = (short) (itemMenu.getItemCount() - 1);

			} else
				itemMenu.selected = selectedIndex;
			itemMenu.selected = selectedIndex;
		}
	}

	/**
	 * True when some row names itemId as its parent, meaning the entry is a category to open
	 * rather than something to buy.
	 */
	private boolean containsItem(int itemId) {
		if (menuItems != null) {
			for (short i = 0; menuItems != null && i < menuItems.length; i++) {
				if (Util.toShort(menuItems[i][1]) == itemId)
					return true;
			}
		}
		return false;
	}

	/**
	 * Dispatches a key by mode; while the silver shop overlay is open it takes every key.
	 */
	protected final void handleKey(int keyCode) {
		if (GameCanvas.instance.game.silverShopOpen) {
			if (GameCanvas.instance.game.silverShop != null) {
				GameCanvas.instance.game.silverShop.keyPressed(keyCode);
			}
			return;
		}
		if (loading)
			return;
		Hud.clearKeys();
		if (this.mode == 0) {
			// Selecting a category opens it at its first entry; selecting any other row starts the
			// buy prompt for its type.
			if (keyCode == Canvas.FIRE||keyCode==Keys.LEFT_SOFT) {
				short itemId = Util.toShort(shopItems[selectedIndex][0]);
				if (!containsItem(itemId)) {
					pendingItemType = Util
							.toByte(shopItems[selectedIndex][3]);
					showBuyPrompt(pendingItemType);
				} else {
					// 进入子分类
					category = itemId;
					selectedIndex = 0;
					rebuildVisibleItems();
				}
			} else if (keyCode == Keys.RIGHT_SOFT) { // RSK
				short parentId = Util.toShort(shopItems[selectedIndex][1]);
				// A top-level entry has parent 0 or less, so the right soft key leaves the shop to
				// game state 5, first saving slot 0 if bought goods are pending.
				if (parentId <= 0) {// 首界面，退出商店
					if (rewardPending) {
						GameData.saveToSlot(0);
						rewardPending = false;
						GameCanvas.instance.showDialog("您购买的装备或道具等已保存到第1个记录，谢谢支持！", (byte) 0, 0);
					}
					GameCanvas.instance.game.shopScreen = null;
					GameCanvas.instance.game.state = 5;
					if (Settings.gcEnabled) {
						Memory.collect();
					}
				} else {// 切换标签
					// Goes up one level: the row whose id is the current parent supplies its own
					// parent as the new category.
					for (int i = 0; menuItems != null && i < menuItems.length; i++) {
						if (Util.toShort(menuItems[i][0]) == parentId) {
							category = Util.toShort(menuItems[i][1]);
							rebuildVisibleItems();
						}
					}
				}
			} else if (keyCode == Canvas.UP) {
				itemMenu.moveUp(true);
				selectedIndex = itemMenu.selected;
			} else if (keyCode == Canvas.DOWN) {
				itemMenu.moveDown(true);
				selectedIndex = itemMenu.selected;
			}
		} else if (this.mode == 1) {
			if (keyCode == Keys.RIGHT_SOFT) { // RSK 返回取消
				mode = 0;
				pendingSmsInfo = null;
				freeSmsMode = false;
			} else if (keyCode == Keys.LEFT_SOFT) { // LSK 确认
				if (promptBox != null) {
					// The left soft key first pages through a long prompt; only at its end does it
					// check bag space and pay.
					if (!promptBox.isAtEnd()) { // 内容未显示完则滚到下页
						promptBox.keyPressed(Canvas.DOWN);
						return;
					}
					if (this.pendingItemType == itemTable[2][0]) {
						if (GameData.getEquipCount() >= GameData.equipCapacity) {
							GameCanvas.instance.showDialog("包裹中装备格子已满，无法购买，请及时清理", (byte) 0, 0);
							return;
						}
					} else if (this.pendingItemType == itemTable[1][0]) {
						if (GameData.getItemCount() >= GameData.itemCapacity) {
							GameCanvas.instance.showDialog("包裹中道具格子已满，无法购买，请及时清理", (byte) 0, 0);
							return;
						}
					}else if(pendingItemType==itemTable[17][0]){
						// Flight needs the prerequisite skill first; dialog 11 offers it, and
						// swordConfirmed marks that flow.
						if(swordLevel<=0){
							this.swordConfirmed=true;
							GameCanvas.instance.showDialog("神功“御剑飞行”乃绝技“一叶障目”的进阶神功，欲练此功，必先习得“一叶障目”，是否现在学习绝技“一叶障目”？", (byte)1, 11); 
							return;
						}
					}
					// Silver shop: too little silver opens a dialog instead of buying; otherwise
					// the purchase is applied and saved at once.
					if (this.shopKind == 2) {
						short needSilver = 0;
						if (buyPrices != null) {
							needSilver = buyPrices[selectedRow];
						}
						if (GameData.silver < needSilver) {
							GameCanvas.instance.showDialog("银两不够，是否便捷购买银两？", (byte) 1, 2);
						} else {
							confirmPurchase();
							saveGame();
						}
					} else {
						// SMS shop: payment continues in sendSms and onSendResult.
						sendSms();
					}
					return;
				}
			} else if (promptBox != null) {
				promptBox.keyPressed(keyCode);
			}
		} else if (this.mode == 3) {
			if (keyCode == Keys.RIGHT_SOFT) { // RSK
				// Rebuilding refreshes the owned colours after a purchase before returning to the
				// list.
				rebuildMenu();
				mode = 0;
			} else if (purchaseBox != null) {
				purchaseBox.keyPressed(keyCode);
			}
		} else if (this.mode == 4) {
			if (keyCode == Keys.RIGHT_SOFT) { // RSK
				// An outside purchase goes back to its confirmation so it can be retried.
				if (confirmText != null
						&& Util.containsByte(outsideTypes,
								pendingItemType)) {
					mode = 6;
				} else {
					// Drops the failed item's billing row, as cancelling in mode 1 does, so the
					// next item finds its own.
					mode = 0;
					pendingSmsInfo = null;
					freeSmsMode = false;
				}
			} else if (failBox != null) {
				failBox.keyPressed(keyCode);
			}
		} else if (this.mode == 6) {
			if (keyCode == Keys.LEFT_SOFT) {// LSK ok sendSms
				if (confirmBox != null) {
					// As in mode 1, a long confirmation is paged before the left soft key pays.
					if (confirmBox.isAtEnd() == false) {
						confirmBox.keyPressed(Canvas.DOWN);
						return;
					}
					if (shopKind == 2) {
						if (GameData.silver < silverCost) {
							GameCanvas.instance.showDialog("银两不够，是否便捷购买银两？", (byte) 1, 2);
						} else {
							confirmPurchase();
							saveGame();
						}
					} else
						sendSms();
				}

			} else if (keyCode == Keys.RIGHT_SOFT) { // RSK back
				// Backing out returns to the screen that started the purchase: state 1 for these
				// types, 0 for the auction page or type 24, 2 for the attribute screen.
				if(pendingItemType==itemTable[21][0]
						||pendingItemType==itemTable[20][0]
						||pendingItemType==itemTable[10][0]||pendingItemType==itemTable[13][0]
						||pendingItemType==itemTable[25][0]
						||pendingItemType==itemTable[26][0]
						||pendingItemType==itemTable[16][0]){
					GameCanvas.instance.game.state= 1;
				}else if(pendingItemType==itemTable[22][0]||pendingItemType==itemTable[24][0]){
					GameCanvas.instance.game.state= 0;
					if(pendingItemType==itemTable[22][0])GameCanvas.instance.game.auctionScreen.setPage(0);
				}else if(pendingItemType==itemTable[17][0]){
					if (swordConfirmed) { // 放弃学习绝技，返回列表
						mode = 0;
						swordConfirmed = false;
						// Flight's prerequisite is bought through billing, so the shop kind is
						// reset to 1 when it is declined.
						shopKind = 1;
						confirmText=null;
						confirmBox=null;
						pendingSmsInfo = null;
						freeSmsMode = false;
						return;
					} else
						GameCanvas.instance.game.state= 0;
				}else if(pendingItemType==itemTable[0][0]){
					GameCanvas.instance.game.state= 2;
					GameCanvas.instance.game.attributeScreen.restore();
				}else if(pendingItemType==itemTable[18][0]){
					GameCanvas.instance.game.state= 2;
					GameCanvas.instance.game.attributeScreen.enableReputation();
				}
				// Dropping the screen ends the outside purchase.
				if(GameCanvas.instance.game!=null&&GameCanvas.instance.game.shopScreen!=null)
					GameCanvas.instance.game.shopScreen=null;
				confirmText=null;
				confirmBox=null;
				pendingSmsInfo = null;
				freeSmsMode = false;
				
			} else if (confirmBox != null)
				confirmBox.keyPressed(keyCode);
		}

	}

	/**
	 * Draws the silver shop overlay, the waiting screen, or the current mode.
	 */
	public final void paint(Graphics g) {
		if (GameCanvas.instance.game.silverShopOpen) {
			if (GameCanvas.instance.game.silverShop != null) {
				GameCanvas.instance.game.silverShop.paint(g);
			}
			return;
		}
		Background.fill(g, 0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		Background.drawBorder(g, 0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		if (loading && shopKind != 2) {
			g.setColor(0x0000ff);
			g.drawString("等待", GameCanvas.instance.width / 2, 8, Graphics.HCENTER
					| Graphics.TOP);
			g.setColor(0x000000);
			g.drawString("请稍候…", GameCanvas.instance.width / 2, GameCanvas.instance.height / 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			return;
		}
		// Layout example: width 240, height 320, font height 16 gives marginX 10, topY 32,
		// panelWidth 220 and panelHeight 268.
		marginX = 10;
		if (GameCanvas.instance.width <= 128)
			marginX = 6;
		topY = (short) (8 + Util.fontHeight + 8);
		panelWidth = (short) (GameCanvas.instance.width - (marginX << 1));
		panelHeight = (short) (GameCanvas.instance.height - topY - Util.fontHeight - 4);
		if (this.mode == 0) {
			if (!GameCanvas.instance.touchScreen) {
				Hud.drawSoftKeys(g, (byte) 3, 3, GameCanvas.instance.height - 3, GameCanvas.instance.width - 3, GameCanvas.instance.height - 3);
			}
			if (shopKind == 2) {
				Util.drawOutlinedString(g, "随身商店", GameCanvas.instance.width >> 1, 8, 0xB51707, 0xFFFEF0,
						Graphics.HCENTER | Graphics.TOP);
			} else
				Util.drawOutlinedString(g, "超值服务", GameCanvas.instance.width >> 1, 8, 0xB51707, 0xFFFEF0,
						Graphics.HCENTER | Graphics.TOP);
			if (itemMenu != null) {
				itemMenu.setItemSize(panelWidth, Util.fontHeight + 2);
				itemMenu.setBounds(marginX, topY, panelWidth, panelHeight);
				itemMenu.paint(g);
			}
			// Maps the highlighted visible entry back to its menuItems row; handleKey and the
			// per-row arrays depend on this.
			for (short i = 0; menuItems != null && i < menuItems.length; i++) {
				if (Util.toShort(menuItems[i][0]) == Util
						.toShort(shopItems[selectedIndex][0])) {
					selectedRow = i;
					break;
				}
			}
			String priceLine = "";
			// The price is shown only in the silver shop and only for buyable rows, not
			// categories.
			if (shopKind == 2 && buyPrices != null
					&& selectedRow < buyPrices.length
					&& !containsItem(Util.toShort(shopItems[selectedIndex][0]))) {
				priceLine = "价格" + buyPrices[selectedRow] + ",";
			}
			Hud.drawMarquee(g, priceLine + "拥有银两：" + GameData.silver, 23,
					GameCanvas.instance.height - Util.fontHeight - 4, GameCanvas.instance.width - 46, Util.fontHeight, 8, 3, 0xff0000);

		} else if (this.mode == 1) {// 确认信息
			if (!GameCanvas.instance.touchScreen) {
				Hud.drawSoftKeys(g, (byte) 3, 3, GameCanvas.instance.height - 3, GameCanvas.instance.width - 3, GameCanvas.instance.height - 3);
			}
			g.setColor(0x0000ff);
			g.drawString("确认信息", GameCanvas.instance.width / 2, 8, Graphics.HCENTER
					| Graphics.TOP);
			int tempTopY = topY;
			// Flight's prompt plays an animation above the text, stepping one frame every third
			// canvas frame.
			if (pendingItemType == itemTable[17][0] && animation != null) {
				animation.paint(g);
				if (GameCanvas.instance.frameCount % 3 == 0) {
					if (animation.getFrame() < animation.getFrameCount() - 1) {
						animation.nextFrame(false);
					} else {
						// Each action plays three times (counter 3 to 2 to 1) before moving on;
						// sets with more than 4 actions cycle 8 to 11, others cycle 0 to 3 and are
						// repositioned.
						if (cycleCounter <= 1) {
							if (animation.getActionCount() > 4) {
								if (animation.getAction() < 11) {
									animation.setAction(animation.getAction() + 1);
								} else {
									animation.setAction(8);
								}
							} else {
								if (animation.getAction() < 3) {
									animation.setAction(animation.getAction() + 1);
								} else {
									animation.setAction(0);
								}
								if (animation.getAction() == 0) {
									animTop = (short) (topY + 80);

								} else if (animation.getAction() == 1) {

									animTop = (short) (topY + 80);
								} else if (animation.getAction() == 2) {
									animTop = (short) (topY + 80);

								} else if (animation.getAction() == 3) {
									animTop = (short) (topY + 80);
								}
								animation.setPosition((GameCanvas.instance.width) / 2, animTop);

							}
							cycleCounter = 3;
						} else {
							cycleCounter--;
							animation.setFrame(0);
						}
					}
				}
				// The prompt box moves down by the space the animation uses.
				tempTopY = tempTopY + animStep;
				if (Settings.debug)
					animation.paintBounds(g);
			}
			promptBox.setPosition(marginX, tempTopY);
			promptBox.paint(g, 0);
			if (this.shopKind == 2) {
				Hud.drawMarquee(g, "拥有银两：" + GameData.silver, 23, GameCanvas.instance.height - Util.fontHeight
						- 4, GameCanvas.instance.width - 46, Util.fontHeight, 8, 3, 0xff0000);
			}
		} else if (this.mode == 3) {
			Hud.drawSoftKeys(g, (byte) 2, 3, GameCanvas.instance.height - 3, GameCanvas.instance.width - 3, GameCanvas.instance.height - 3);
			g.setColor(0x0000ff);
			g.drawString("购买成功", GameCanvas.instance.width / 2, 8, Graphics.HCENTER
					| Graphics.TOP);
			purchaseBox.paint(g, 0);
		} else if (this.mode == 4) {
			Hud.drawSoftKeys(g, (byte) 2, 3, GameCanvas.instance.height - 3, GameCanvas.instance.width - 3, GameCanvas.instance.height - 3);
			g.setColor(0x0000ff);
			g.drawString("失败提示", GameCanvas.instance.width / 2, 8, Graphics.HCENTER
					| Graphics.TOP);
			failBox.paint(g, 0);
		} else if (this.mode == 6) {
			if (!GameCanvas.instance.touchScreen) {
				Hud.drawSoftKeys(g, (byte) 3, 3, GameCanvas.instance.height - 3, GameCanvas.instance.width - 3, GameCanvas.instance.height - 3);
			}
			g.setColor(0x0000ff);
			g.drawString("确认提示", GameCanvas.instance.width / 2, 8, Graphics.HCENTER
					| Graphics.TOP);
			if (confirmBox == null) {
				// An outside confirmation builds its box lazily on first paint, after the layout
				// fields are set.
				showConfirmBox();
			} else
				confirmBox.paint(g, 0);
			if (this.shopKind == 2) {
				Hud.drawMarquee(g, "拥有银两：" + GameData.silver, 23, GameCanvas.instance.height - Util.fontHeight
						- 4, GameCanvas.instance.width - 46, Util.fontHeight, 8, 3, 0xff0000);
			}

		}

	}

	/**
	 * Shows message in mode 4, for SMS failures and for refusing a service already owned or full.
	 */
	private void showMessage(String message) {
		failBox = new TextBox();
		failBox.setPosition(marginX, topY);
		failBox.setSize(panelWidth, panelHeight);
		failBox.addText(message, "\n", 0);
		failBox.layout();
		this.mode = 4;
	}

	/**
	 * Applies a paid purchase; mode 6 handles outside purchases and returns to their screen, any
	 * other mode fills the success box and enters mode 3.
	 */
	private void confirmPurchase() {
		if (this.mode == 6) {
			boolean okBack = true;
			confirmText = null;
			confirmBox = null;
			// For the silver kind the cost is paid here and the kind reset to 1; for SMS the
			// finished billing row is released.
			if (this.shopKind == 2) {
				GameData.silver -= silverCost;
				shopKind = 1;
			} else {
				pendingSmsInfo = null;
				freeSmsMode = false;
			}
			if (this.pendingItemType == itemTable[22][0]) {
				for (byte i = 0; rewardIds != null && i < rewardIds.length; i++) {
					if (!Util.containsShort(unlockedIds, rewardIds[i])) {
						unlockedIds = Util.appendShort(unlockedIds, rewardIds[i]);
					}
				}
				GameCanvas.instance.game.state = 0;
				GameCanvas.instance.game.auctionScreen.setPage(0);
			}else if (this.pendingItemType == itemTable[24][0]) {
				featureSixUnlocked = true;
				GameCanvas.instance.game.state = 0;
			} else if (this.pendingItemType == itemTable[17][0]) {
				// With swordLevel 0, this first purchase teaches the prerequisite (level 1). When
				// it came from the prerequisite prompt, the shop then shows flight's prompt again
				// (mode 1), with flight's own billing terms, so flight can be bought next.
				swordLevel++;
				// Level 1 is the prerequisite skill, announced with its own notice instead of the
				// toast.
				if (swordLevel == 1) {
					GameCanvas.instance.showNotice("购买成功，已经学会“一叶障目”，按9键开启/关闭", true, false, 110);
					okBack = false;
				}
				// After the prerequisite, flight's prompt is shown again with its own billing
				// terms so it can be bought next.
				if (swordConfirmed) {
					showBuyPrompt(pendingItemType);
					swordConfirmed = false;
				}
				else 
					GameCanvas.instance.game.state = 0;
			} else if (this.pendingItemType == itemTable[21][0]) {
				bonusStock += 3;
				GameCanvas.instance.game.state = 1;
			} else if (this.pendingItemType == itemTable[20][0]) {
				featureFiveUnlocked = true;
				GameCanvas.instance.game.state = 1;
			} else if (this.pendingItemType == itemTable[10][0]) {
				// Unlocks the guild highlighted in the guild screen, then saves slot 0 at once.
				if (GameData.guilds != null && GameData.guilds[GameCanvas.instance.game.guildScreen.list.selected] != null) {
					GameData.guilds[GameCanvas.instance.game.guildScreen.list.selected].unlocked = true;
					GameCanvas.instance.game.guildScreen.refresh();
					GameCanvas.instance.game.guildScreen.detail = null;
				}
				GameData.saveToSlot(0);
				GameCanvas.instance.showDialog("购买成功，已保存到第1个记录，谢谢支持！", (byte) 0, 0);
				GameCanvas.instance.game.state = 1;
				okBack = false;
			}else if (this.pendingItemType == itemTable[13][0]) {
				GoldSkill.level++;
				GameCanvas.instance.game.state = 1;
			}else if (this.pendingItemType == itemTable[0][0]) {
				if(GameCanvas.instance.game.attributeScreen!=null){
					for(byte i=0;i<GameCanvas.instance.game.attributeScreen.members.length;i++){
						if(GameData.party[i].inParty){
							GameCanvas.instance.game.attributeScreen.members[i].stats[3]=GameCanvas.instance.game.attributeScreen.members[i].recalcPrimary();
							GameCanvas.instance.game.attributeScreen.members[i].stats[5]=GameCanvas.instance.game.attributeScreen.members[i].recalcSecondary();
						}
					}
					GameCanvas.instance.game.attributeScreen.apply();
					GameCanvas.instance.game.state=2; 
				}
			}else if(this.pendingItemType == itemTable[18][0]){
				reputationUnlocked=true;
				GameCanvas.instance.game.state=2;
				GameCanvas.instance.game.attributeScreen.enableReputation();
			}else if (this.pendingItemType == itemTable[25][0]) {
				featureSevenUnlocked=true;
				GameCanvas.instance.game.state= 1;
			}else if (this.pendingItemType == itemTable[26][0]) {
				featureEightUnlocked=true;
				GameCanvas.instance.game.state= 1;
			}else if (this.pendingItemType == itemTable[16][0]) {
				featureNineUnlocked=true;
				SkillBook.load();
				// Teaches every skill with price 0 and a nonzero learnable flag to each party
				// member in the party, then saves slot 0.
				for (byte i = 0; SkillBook.entries != null && i < SkillBook.entries.length; i++) {
					short code = SkillBook.codes[i];
					short price = SkillBook.getPrice(code);
					byte learnable = SkillBook.getLearnable(code);
					if (price == 0 && learnable != 0) {
						for (byte j = 0; GameData.party != null && j < GameData.party.length; j++) {
							if (GameData.party[j].inParty)
								GameData.learnSkill(GameData.party[j], code);
						}
					}
				}
				GameData.refreshParty(GameData.party);
				GameData.saveToSlot(0);
				GameCanvas.instance.showDialog("购买成功，已保存到第1个记录，谢谢支持！", (byte) 0, 0);
				GameCanvas.instance.game.state = 1;
				okBack = false;
			}
			// Game state 6 means the shop is still showing, as when flight's prompt is reopened,
			// so the screen is kept.
			if (GameCanvas.instance.game.state != 6)
				GameCanvas.instance.game.shopScreen = null;
			if (okBack)
				GameCanvas.instance.showToast("购买成功", true);

		} else {
			purchaseBox = new TextBox();
			purchaseBox.setPosition(marginX, topY);
			purchaseBox.setSize(panelWidth, panelHeight);
			// A configured success text comes first; without one, services get a generic line,
			// while goods and silver packs get specific lines below.
			if (buyOkTexts != null && selectedRow < buyOkTexts.length
					&& !"".equals(buyOkTexts[selectedRow])) {
				purchaseBox.addText(buyOkTexts[selectedRow], null,
						0);
			} else if (!(this.pendingItemType == itemTable[1][0]
					|| this.pendingItemType == itemTable[2][0]
					|| this.pendingItemType == itemTable[15][0] || this.pendingItemType == itemTable[8][0])) {
				purchaseBox.addText("已获得“" + menuItems[selectedRow][2] + "”服务，请及时保存",
						null, 0);
			}
			StringBuffer effectsBuffer = new StringBuffer();
			// The count rises each purchase, while the multiplier stops at 5.
			if (this.pendingItemType == itemTable[3][0]) {
				battleExpBonus[1]++;
				if (battleExpBonus[2] < 5)
					battleExpBonus[2]++;
				effectsBuffer.append("恭喜！您获得" + battleExpBonus[2] + "倍战斗经验");
			} else if (this.pendingItemType == itemTable[4][0]) {
				dropRateBonus[1]++;
				if (dropRateBonus[2] < 5)
					dropRateBonus[2]++;
				effectsBuffer.append("恭喜！您获得" + dropRateBonus[2] + "倍战斗掉率");
			} else if (this.pendingItemType == itemTable[5][0]) {
				featureOneUnlocked = true;
				effectsBuffer.append(featureOneUnlocked ? "（现已开通此功能）" : "");
			} else if (this.pendingItemType == itemTable[6][0]) {
				featureTwoUnlocked = true;
				effectsBuffer.append(featureTwoUnlocked ? "（现已开通此功能）" : "");
			} else if (this.pendingItemType == itemTable[7][0]) {
				upgradeCounts[0]++;
				upgradeCounts[1] += 50;
				for (byte i = 0; GameData.party != null && i < GameData.party.length; i++) {
					if (GameData.party[i].inParty) {
						// Adds 50 times stats[0] to stats[27] of each member in the party.
						GameData.party[i].stats[27] += GameData.party[i].stats[0] * 50;
					}
				}
				effectsBuffer
						.append("（当前升级可获得" + upgradeCounts[1]
								+ "点额外" + Hero.statNames[11] + "点）");
			} else if (this.pendingItemType == itemTable[9][0]) {
				talentCount++;
				// Each purchase raises the chance by 20%, e.g. talentCount 2 gives 40%.
				effectsBuffer.append("（已将出现“天赐”装备概率提升到"
						+ talentCount * 20 + "%）");
			} else if (this.pendingItemType == itemTable[12][0]) {// 随机奖励包
				StringBuffer awardBuffer = new StringBuffer("");
				// One draw per unit in this row's quantity.
				byte count = (byte) buyCounts[selectedRow];
				this.rewardKinds = new byte[count];
				this.rewardIndices = new byte[count];
				awardBuffer.append("恭喜您获得");
				for (short i = 0; i < count; i++) {
					// pos runs from 0 to 99. With chances 70/23/7: 0–69 gives an item, 70–92
					// silver, 93–99 equipment.
					int pos = Math.abs(GameCanvas.random.nextInt() % 100);
					if (pos < itemChance) {// 道具
						rewardKinds[i] = kindItem;
						// Math.abs of nextInt modulo n lies in 0 to n-1, so the stored index runs
						// from 1 to n; e.g. n 5 and remainder 3 give index 2, reading entry 1.
						rewardIndices[i] = (byte) (itemRewards.length - Math
								.abs(GameCanvas.random.nextInt() % itemRewards.length));
						short idx = GameData.findItemIndex(itemRewards[rewardIndices[i] - 1]);
						if (idx >= 0) {
							awardBuffer.append("道具：" + GameData.itemNames[idx]
									+ "1个,");
							GameData.addItem(itemRewards[rewardIndices[i] - 1], 1);
						}
					} else if (pos < itemChance + moneyChance) {// 钱
						rewardKinds[i] = kindMoney;
						rewardIndices[i] = (byte) (moneyRewards.length - Math
								.abs(GameCanvas.random.nextInt() % moneyRewards.length));
						awardBuffer.append("银两：" + moneyRewards[rewardIndices[i] - 1] + ",");
						GameData.silver += moneyRewards[rewardIndices[i] - 1];
					} else if (pos < itemChance + moneyChance + equipChance) {// 装备
						rewardKinds[i] = kindEquip;
						rewardIndices[i] = (byte) (equipRewards.length - Math
								.abs(GameCanvas.random.nextInt() % equipRewards.length));
						short idx = EquipData.findEquipIndex(equipRewards[rewardIndices[i] - 1]);
						if (idx >= 0) {
							awardBuffer.append("装备："
									+ EquipData.equipNames[idx] + "1件,");
							GameData.addEquip(equipRewards[rewardIndices[i] - 1], -1);
						}
					}
				}
				effectsBuffer.append(awardBuffer.toString());
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[14][0]) {
				featureThreeUnlocked = true;
				effectsBuffer.append(featureThreeUnlocked ? "（现已开通此功能）" : "");
			} else if (this.pendingItemType == itemTable[1][0]) {
				purchaseBox.addText("已获得道具“" + menuItems[selectedRow][2]
						+ "”" + buyCounts[selectedRow] + "个，请及时保存", null, 0);
				short code = Util
						.toShort(shopItems[selectedIndex][4]);
				GameData.addItem(code, buyCounts[selectedRow]);
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[2][0]) {// 装备
				purchaseBox.addText("已获得装备“" + menuItems[selectedRow][2]
						+ "”" + buyCounts[selectedRow] + "个，请及时保存", null, 0);
				short code = Util
						.toShort(shopItems[selectedIndex][4]);
				if (EquipData.upgradeRates[2] < 100) {
					// When upgradeRates[2] is below 100, equipment is added with second argument 2
					// for draws 0 to 69 and 3 for 70 to 99; otherwise always 3.
					int podds = Math.abs(GameCanvas.random.nextInt() % 100);
					if (podds < 70) {
						GameData.addEquip(code, 2);
					} else if (podds < 100) {
						GameData.addEquip(code, 3);
					}
				} else {
					GameData.addEquip(code, 3);
				}
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[15][0]) {
				purchaseBox.addText("已获得材料“" + menuItems[selectedRow][2]
						+ "”" + buyCounts[selectedRow] + "个，请及时保存", null, 0);
				short code = Util
						.toShort(shopItems[selectedIndex][4]);
				GameData.addMaterial(code, buyCounts[selectedRow]);
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[17][0]) {// 御剑飞行
				swordLevel++;
				effectsBuffer.append("已经学会“御剑飞行”，按9键开启/关闭");
			} else if (this.pendingItemType == itemTable[18][0]) {
				reputationUnlocked=true;
			} else if (this.pendingItemType == itemTable[19][0]) {
				for (byte i = 0; GameData.party != null && i < GameData.party.length; i++) {
					if (GameData.party[i].inParty) {
						// Adds this row's quantity to stats[0], recomputes stats[2] from it, and
						// appends each member's level-up report to the success box.
						GameData.party[i].stats[0] += buyCounts[selectedRow];
						GameData.party[i].stats[2] = LevelTable.levelFor(GameData
								.party[i].stats[0]);
						purchaseBox.addText(GameData.party[i].name, null, 255);
						LevelUpReport.apply(GameData.party[i], (byte) buyCounts[selectedRow],
								purchaseBox, 0);
					}
				}
				GameData.refreshParty(GameData.party);
				rewardPending = true;
			}else if (this.pendingItemType == itemTable[20][0]) {
				featureFiveUnlocked = true;
			}else if (this.pendingItemType == itemTable[8][0]) {// 银两包
				GameData.silver += buyCounts[selectedRow];
				purchaseBox.addText("已获得银两 " + buyCounts[selectedRow]
						+ "，请及时保存", null, 0);
			}
			
			// The effect line is split at "|" into separate lines.
			purchaseBox.addText(effectsBuffer.toString(), "|", 255);
			purchaseBox.layout();
			this.mode = 3;
			// Silver is deducted only after the purchase is applied.
			if (this.shopKind == 2 && buyPrices != null) {
				GameData.silver -= buyPrices[selectedRow];
			}
		}
	}

	/**
	 * Writes purchase state and billing rows to GameData.shopRecord; loadGame reads them in the
	 * same order, so a field added here must be added there at the same place.
	 */
	public static void saveGame() {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteOutputStream);
		try {
			dataOutputStream.writeByte(GameConfig.playerAge);
			dataOutputStream.writeByte(GameConfig.attributeMode);
			dataOutputStream.writeInt(totalSpent);
			for (byte i = 0; i < battleExpBonus.length; i++) {
				dataOutputStream.writeShort(battleExpBonus[i]);
			}
			for (byte i = 0; i < dropRateBonus.length; i++) {
				dataOutputStream.writeShort(dropRateBonus[i]);
			}
			dataOutputStream.writeBoolean(featureOneUnlocked);
			dataOutputStream.writeBoolean(featureTwoUnlocked);
			dataOutputStream.write(upgradeCounts);
			dataOutputStream.writeShort(extraPoints);
			dataOutputStream.writeShort(talentCount);
			dataOutputStream.writeBoolean(featureThreeUnlocked);
			// Optional lists are written as a short count followed by their entries.
			int len = unlockedIds != null ? unlockedIds.length : 0;
			dataOutputStream.writeShort(len);
			if (len > 0) {
				for (byte i = 0; i < len; i++) {
					dataOutputStream.writeShort(unlockedIds[i]);
				}
			}
			dataOutputStream.writeByte(swordLevel);
			dataOutputStream.writeBoolean(reputationUnlocked);
			dataOutputStream.writeByte(fileVersion);
			len = UnlockRegistry.ids != null ? UnlockRegistry.ids.length
					: 0;
			dataOutputStream.writeShort(len);
			if (len > 0) {
				for (byte i = 0; i < len; i++) {
					dataOutputStream.writeShort(UnlockRegistry.ids[i]);
				}
			}
			dataOutputStream.writeShort(bonusStock);
			dataOutputStream.writeBoolean(featureFiveUnlocked);
			dataOutputStream.writeBoolean(featureSixUnlocked);
			dataOutputStream.writeByte(GoldSkill.level);
			len = smsRecords != null ? smsRecords.length : 0;
			// Each billing row is written whole; loadGame reads back exactly 10 strings per row.
			dataOutputStream.writeByte(len);
			if (len > 0) {
				for (byte i = 0; i < len; i++) {
					for (byte j = 0; j < smsRecords[i].length; j++) {
						dataOutputStream.writeUTF(smsRecords[i][j]);
					}
				}
			}
			dataOutputStream.writeBoolean(featureSevenUnlocked);
			dataOutputStream.writeBoolean(featureEightUnlocked);
			dataOutputStream.writeBoolean(featureNineUnlocked);
			GameData.writeRecord(GameData.shopRecord, byteOutputStream.toByteArray());
		} catch (Exception ex) {
			// A write failure is only printed; the record keeps its previous contents.
			ex.printStackTrace();
		}
	}

	/**
	 * Restores the state saveGame wrote; with no record nothing changes.
	 */
	public static void loadGame() {
		byte[] saveData = GameData.readRecord(GameData.shopRecord);
		if (saveData != null) {
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
					saveData);
			DataInputStream dataInputStream = new DataInputStream(
					byteInputStream);
			try {
				GameConfig.playerAge = dataInputStream.readByte();
				GameConfig.attributeMode = dataInputStream.readByte();
				totalSpent = dataInputStream.readInt();// 消费
				for (byte i = 0; i < battleExpBonus.length; i++) {
					battleExpBonus[i] = dataInputStream.readShort();
				}
				for (byte i = 0; i < dropRateBonus.length; i++) {
					dropRateBonus[i] = dataInputStream.readShort();
				}
				featureOneUnlocked = dataInputStream.readBoolean();
				featureTwoUnlocked = dataInputStream.readBoolean();
				dataInputStream.read(upgradeCounts);
				extraPoints = dataInputStream.readShort();
				talentCount = dataInputStream.readShort();
				featureThreeUnlocked = dataInputStream.readBoolean();
				short len = dataInputStream.readShort();
				// A count of 0 leaves the existing array as it was.
				if (len > 0) {
					unlockedIds = new short[len];
					for (byte i = 0; i < len; i++) {
						unlockedIds[i] = dataInputStream.readShort();
					}
				}
				swordLevel = dataInputStream.readByte();
				reputationUnlocked = dataInputStream.readBoolean();
				fileVersion = dataInputStream.readByte();
				len = dataInputStream.readShort();
				if (len > 0) {
					UnlockRegistry.ids = new short[len];
					for (byte i = 0; i < len; i++) {
						UnlockRegistry.ids[i] = dataInputStream
								.readShort();
					}
				}
				bonusStock = dataInputStream.readShort();
				featureFiveUnlocked = dataInputStream.readBoolean();
				featureSixUnlocked = dataInputStream.readBoolean();
				GoldSkill.level = dataInputStream.readByte();
				len = dataInputStream.readByte();
				if (len > 0) {
					// Rows are read as 10 strings each, matching the layout built by
					// findOrCreateRecord.
					smsRecords = new String[len][10];
					for (byte i = 0; i < len; i++) {
						for (byte j = 0; j < 10; j++) {
							smsRecords[i][j] = dataInputStream.readUTF();
						}
					}
				}
				featureSevenUnlocked = dataInputStream.readBoolean();
				featureEightUnlocked = dataInputStream.readBoolean();
				featureNineUnlocked = dataInputStream.readBoolean();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Starts payment for the pending purchase; the spending cap makes it free, and a missing
	 * billing row is treated as success.
	 */
	private void sendSms() {
		if (GameConfig.spendingCap > 0
				&& (totalSpent >= GameConfig.spendingCap || GameConfig.spendingCap <= 0)) {
			confirmPurchase();
			saveGame();
			return;
		}
		if (pendingSmsInfo == null) {
			onSendResult(0);
			return;
		}
		loading = true;
		// Sends the free message while one is required, otherwise a paid one at price times 100.
		String dst = pendingSmsInfo[5];
		String msg = pendingSmsInfo[6];
		byte price = Util.toByte(pendingSmsInfo[7]);
		if (freeSmsMode) {
			dst = pendingSmsInfo[3];
			msg = pendingSmsInfo[4];
		}
		SmsSender.send(dst, msg, (price * 100), this);
	}

	/**
	 * Receives the SMS outcome: 0 success, 1 and 2 show a failure message; loading is cleared in
	 * every case.
	 */
	public final void onSendResult(int result) {
		if (result == 0) {
			// After the free message the prompt is rebuilt so the paid messages follow.
			if (freeSmsMode) {
				freeSmsMode = false;
				if (mode == 6)
					showConfirmBox();
				else
					showBuyPrompt(pendingItemType);
			} else if (pendingSmsInfo != null) {
				// pendingSmsInfo is the stored row or the one recordSent appends, so its count
				// includes this message; e.g. with 2 required, the first success reopens the
				// prompt and the second completes the purchase.
				byte total = Util.toByte(pendingSmsInfo[8]);
				byte price = Util.toByte(pendingSmsInfo[7]);
				totalSpent += price;
				recordSent(pendingItemType);
				boolean bought = false;
				byte sendTimes = Util.toByte(pendingSmsInfo[1]);
				if (sendTimes >= total) {
					bought = true;
				} else if (mode == 6)
					showConfirmBox();
				else
					showBuyPrompt(pendingItemType);
				if (bought) {
					pruneSmsRecords();
					confirmPurchase();
				}
				// Saved after every paid message so the count survives a restart.
				saveGame();
			}
		} else if (result == 1) {
			showMessage("发送失败,请检查:\n1.手机欠费停机");
		} else if (result == 2) {
			showMessage("发送失败,请检查:\n1.短信发送权限是否被禁用");
		}
		loading = false;
	}

	/**
	 * Returns the billing row for itemType, reusing a stored row or building one from a
	 * ChargePointStore entry; returns null when neither exists.
	 */
	private static String[] findOrCreateRecord(byte itemType) {
		String[] sms = null;
		String type = String.valueOf(itemType);
		for (byte i = 0; smsRecords != null && i < smsRecords.length; i++) {
			if (smsRecords[i] != null && smsRecords[i][0].equals(type)) {
				sms = smsRecords[i];
				break;
			}
		}
		if (sms == null) {
			currentRecord = ChargePointStore.find("567",
					"035", null, null, "2");
			if (currentRecord != null) {
				sms = new String[10];
				sms[0] = type;
				sms[1] = "0";
				if (currentRecord.getFreeMessage() != null) {
					sms[2] = "1";
					sms[3] = currentRecord.getFreeAddress();
					sms[4] = currentRecord.getFreeMessage();
				} else {
					sms[2] = "2";
					sms[3] = "";
					sms[4] = "";
				}
				sms[5] = currentRecord.getAddress();
				sms[6] = currentRecord.getMessage();
				sms[7] = String.valueOf(currentRecord.getPrice());
				sms[8] = String.valueOf(currentRecord.getCount());
				sms[9] = currentRecord.getNote();
			}
		}
		// Any row flagged "1", new or reused, sets freeSmsMode again.
		if (sms != null && sms[2].equals("1")) {
			// 需先发送一条免费短信
			freeSmsMode = true;
		}
		return sms;
	}

	/**
	 * Counts one more paid message for itemType, appending the pending row with a count of 1 when
	 * none is stored.
	 */
	public static void recordSent(byte itemType) {
		String type = String.valueOf(itemType);

		boolean exist = false;
		byte index = 0;
		for (byte i = 0; smsRecords != null && i < smsRecords.length; i++) {
			if (smsRecords[i] != null && smsRecords[i][0].equals(type)) {
				exist = true;
				index = i;
				break;
			}
		}
		if (exist)
			smsRecords[index][1] = ""
					+ (Util.toByte(smsRecords[index][1]) + 1);
		else if (pendingSmsInfo != null) {
			pendingSmsInfo[1] = "1";
			smsRecords = Util.appendRow(smsRecords, pendingSmsInfo);
		}
	}

	/**
	 * Keeps only rows still short of their required count, so a finished type starts a fresh row
	 * next time, and releases the pending row.
	 */
	public static void pruneSmsRecords() {
		if (smsRecords != null) {
			String[][] newRecords = null;
			for (byte i = 0; i < smsRecords.length; i++) {
				if (smsRecords[i] != null
						&& Util
								.toByte(smsRecords[i][1]) < Util
								.toByte(smsRecords[i][8])) {
					newRecords = Util.appendRow(newRecords, smsRecords[i]);
				}
			}
			smsRecords = newRecords;
		}
		pendingSmsInfo = null;
		freeSmsMode = false;
	}

	/**
	 * Entry for a purchase that another screen starts: shows the mode 6 confirmation of
	 * pendingItemType, showing text.
	 */
	final void confirmOutside(String text) {
		// Clearing confirmBox makes paint rebuild it with the new text.
		confirmText = text;
		confirmBox = null;
		mode = 6;
		GameCanvas.instance.game.shopScreen = this;
		GameCanvas.instance.game.state = 6;
	}

	/**
	 * Builds the mode 6 box from confirmText, split at "#", adding billing terms for the SMS kind.
	 */
	private void showConfirmBox() {
		confirmBox = new TextBox();
		confirmBox.setPosition(marginX, topY);
		confirmBox.setSize(panelWidth, panelHeight);
		confirmBox.addText(confirmText, "#",
				0);
		if (this.shopKind == 1) {
			appendSmsInfo(confirmBox, pendingItemType);
		}
		confirmBox.layout();
	}

	/**
	 * Builds the mode 1 prompt for itemType; types that cannot be bought again show a message and
	 * return without entering mode 1.
	 */
	private void showBuyPrompt(byte itemType) {
		promptBox = new TextBox();
		promptBox.setPosition(marginX, topY);
		promptBox.setSize(panelWidth, this.panelHeight);
		if (notes != null && selectedRow < notes.length
				&& !"".equals(notes[selectedRow]))
			promptBox.addText(notes[selectedRow], null, 0);
		else {
			// Without a configured note, the description comes from the item, equipment or
			// material tables using column 4.
			short itemId = Util.toShort(this.shopItems[selectedIndex][4]);

			if (itemType == itemTable[1][0]) { // 道具
				short idx = GameData.findItemIndex(itemId);
				if (idx >= 0)
					promptBox.addText(GameData.itemDescriptions[idx], null, 0);
			} else if (itemType == itemTable[2][0]) { // 装备
				short idx = EquipData.findEquipIndex(itemId);
				if (idx >= 0)
					promptBox.addText(
							EquipData.equipDescriptions[idx], null, 0);
			} else if (itemType == itemTable[15][0]) { // 材料
				promptBox.addText(GameData.materialDescriptions[(itemId / 10)], null, 0);
			}
		}
		StringBuffer effectsBuffer = new StringBuffer();
		if (itemType == itemTable[3][0]) {
			if (battleExpBonus[2] > 1)
				effectsBuffer.append("当前拥有" + battleExpBonus[2] + "倍战斗经验");
			if (battleExpBonus[2] >= 5) {
				showMessage("您当前有最高的" + battleExpBonus[2] + "倍战斗经验，不用再买了！");
				return;
			} else {
				effectsBuffer.append("#" + "本次购买将获得"
						+ (battleExpBonus[2] + 1) + "倍战斗经验");
			}
		} else if (itemType == itemTable[4][0]) {
			if (dropRateBonus[2] > 1)
				effectsBuffer.append("当前拥有" + dropRateBonus[2] + "倍战斗掉率");
			if (dropRateBonus[2] >= 5) {
				showMessage("您当前有最高的" + dropRateBonus[2] + "倍战斗掉率，不用再买了！");
				return;
			} else
				effectsBuffer.append("#" + "本次购买将获得"
						+ (dropRateBonus[2] + 1) + "倍战斗掉率");
		} else if (itemType == itemTable[5][0]) {
			if (featureOneUnlocked) {
				showMessage("您已开通此功能，不用再买了！");
				return;
			}
		} else if (itemType == itemTable[6][0]) {
			if (featureTwoUnlocked) {
				showMessage("您已开通此功能，不用再买了！");
				return;
			}
		} else if (itemType == itemTable[7][0]) {
			if (upgradeCounts[0] >= 2) {
				showMessage("抱歉，此功能最多购买2次");
				return;
			}
			effectsBuffer
					.append(upgradeCounts[0] > 0 ? "（当前升级可获得" + upgradeCounts[1]
							+ "点额外" + Hero.statNames[11] + "点）" : "");
		} else if (itemType == itemTable[8][0]) {// 银两
			// A silver pack opens the silver shop overlay instead of a prompt.
			if (GameCanvas.instance.game.silverShop == null)
				GameCanvas.instance.game.silverShop = new SilverShop(8000, 0);
			GameCanvas.instance.game.silverShop.open();
			GameCanvas.instance.game.silverShopOpen = true;
			return;
		} else if (itemType == itemTable[9][0]) {
			if (talentCount >= 3) {
				showMessage("您当前出现“天赐”装备概率已到" + talentCount * 20
						+ "%，不能再买了！");
				return;
			} else
				effectsBuffer.append("（本次购买可将出现“天赐”装备概率增加到"
						+ (talentCount * 20 + 20) + "%）");
		} else if (itemType == itemTable[14][0]) {
			if (featureThreeUnlocked) {
				showMessage("您已开通此功能，不用再买了！");
				return;
			}
		} else if (itemType == itemTable[17][0]) { // 御剑飞行
			if (swordLevel >= 2) {
				showMessage("您已有神功“御剑飞行”，不用再买了！");
				return;
			}
			animation = new AnimationPlayer();
			animation.load(
					"/av/yujian03.av", "/av/pics", 0);
			animStep = 95;
			animation.setAction(0);
			animTop = (short) (topY + 80);
			animation.setPosition((GameCanvas.instance.width) >> 1, animTop);
			promptBox.addText("驾驭"
					+ ("飞剑自由翱翔（穿越碰撞，同时不遇敌），并增加全队人员（包括后面加入队伍的人）" + Hero.statNames[0] + "最大值" + levelCaps[1][0]
							+ "，" + Hero.statNames[1] + "最大值" + levelCaps[1][1]
							+ "，" + Hero.statNames[2] + levelCaps[1][2]
							+ "，" + Hero.statNames[3] + levelCaps[1][3]
							+ "，" + Hero.statNames[5] + levelCaps[1][4] + ""), null, 0xFF);
		} else if (itemType == itemTable[18][0]) {
			if (reputationUnlocked) {
				showMessage("您已开通此功能，不用再买了！");
				return;
			}
		} else if (itemType == itemTable[20][0]) {
			if (featureFiveUnlocked) {
				showMessage("您已开通此功能，不用再买了！");
				return;
			}
		} else if (itemType == itemTable[12][0]) {// 随机奖励包
			// A random pack needs one free equipment slot per draw; e.g. 3 draws with 2 slots left
			// is refused.
			if (GameData.getEquipCount() + buyCounts[selectedRow] > GameData.equipCapacity) {
				StringBuffer mesBuffer = new StringBuffer();
				mesBuffer.append("包裹中装备格子");
				if (GameData.equipCapacity - GameData.getEquipCount() > 0)
					mesBuffer.append("剩" + (GameData.equipCapacity - GameData.getEquipCount()) + "格");
				else
					mesBuffer.append("已满");
				mesBuffer.append("，请清理出" + buyCounts[selectedRow] + "格子再来吧");
				showMessage(mesBuffer.toString());
				return;
			}
		}
		effectsBuffer.append("#是否购买？");
		if (effectsBuffer.length() > 0)
			promptBox.addText(effectsBuffer.toString(), "#", 0xFF);

		// The SMS kind shows billing terms, the silver kind the silver cost.
		if (this.shopKind == 1) {
			appendSmsInfo(promptBox, itemType);
		} else {
			short needSilver = 0;
			if (buyPrices != null) {
				needSilver = buyPrices[selectedRow];
			}
			promptBox.addText("（需花费银两：" + needSilver + "）", null, 0);
		}
		// For flight the box is shortened by the space the animation takes.
		int boxHeight = panelHeight;
		if (itemType == itemTable[17][0] && animation != null) {
			boxHeight -= animStep;
		}
		promptBox.setSize(panelWidth, boxHeight);
		promptBox.layout();
		this.mode = 1;

	}

	/**
	 * Adds the billing terms for itemType to box, creating the pending billing row on first call.
	 */
	public static void appendSmsInfo(TextBox box, byte itemType) {
		// Once the cap is reached, only the free notice is shown.
		if (totalSpent >= GameConfig.spendingCap && GameConfig.spendingCap > 0) {
			box.addText("注：您已消费到" + GameConfig.spendingCap
					+ "元，现在所有的计费点都是免费的，谢谢支持！", null, 0xff0000);
			return;
		}
		if (GameConfig.billingNotice != null
				&& !"".equals(GameConfig.billingNotice))
			box.addText(GameConfig.billingNotice, null, 0);
		if (pendingSmsInfo == null)
			pendingSmsInfo = findOrCreateRecord(itemType);
		if (pendingSmsInfo != null) {
			StringBuffer buffer = new StringBuffer();
			byte sentTimes = Util
					.toByte(pendingSmsInfo[1]);
			byte total = Util.toByte(pendingSmsInfo[8]);
			byte price = Util.toByte(pendingSmsInfo[7]);
			buffer.append("需发送");
			if (pendingSmsInfo[2].equals("1")) {
				buffer.append("1条免费短信和");
			}
			buffer.append(total + "条收费短信，"+price+"元/条，合计"+(total*price)+"元(不含通信费)，客服电话：10000000000");
			box.addText(buffer.toString(), null, 0xFF);
			box.addText(pendingSmsInfo[9], null, 0);
			buffer.delete(0, buffer.length());
			// The free message counts as one of the messages shown; while it is pending, e.g. 2
			// paid with none sent, the text reads 0 sent and 3 remaining.
			if (pendingSmsInfo[2].equals("1")) {
				if (freeSmsMode)
					buffer.append("已成功发送" + sentTimes + "条，"
							+ ("还需发送" + (total - sentTimes + 1) + "条"));
				else
					buffer.append("已成功发送" + (sentTimes + 1) + "条，"
							+ ("还需发送" + (total - sentTimes) + "条"));
				buffer.append("，第1条免费短信是用来接收游戏信息");
			} else {
				buffer.append("已成功发送" + sentTimes + "条，"
						+ ("还需发送" + (total - sentTimes) + "条"));
			}
			box.addText(buffer.toString(), null, 0xFF);
		}

		if (GameConfig.spendingCap > 0)
			box.addText("注：您已消费" + totalSpent
					+ "元，本游戏上限" + GameConfig.spendingCap
					+ "元，超过" + GameConfig.spendingCap
					+ "元所有功能免费，谢谢支持！", null, 0xff0000);
	}

}
