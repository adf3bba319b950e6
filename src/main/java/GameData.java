/*
 * Holds the item tables parsed from /data.txt, the bag, silver and party, and writes them to
 * record stores. loadItemData fills these tables and EquipData once. Items and materials are rows
 * merged by code, while each equipment piece is its own row. saveToSlot writes silver, the three
 * bags and each hero in a fixed order that loadSlot reads back in the same order; each record
 * store keeps a single record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** Item data, the bag, the silver, the party and the record stores. */
final class GameData {
	static final String shopRecord = "shop";
	/** A new game starts with 1000. */
	static int silver = 1000;
	static short[] itemCodes;
	static String[] itemNames;
	static String[] itemDescriptions;
	/** Rows {icon set, 1-based cell}. */
	static byte[][] itemIcons;
	/** Indexed by material code / 10. */
	static byte[][] materialIcons;
	static String[] materialDescriptions;
	static int itemCapacity = 20;
	static int equipCapacity = 20;
	/** The bag: rows {code, count}; equipment rows {code, grade}, one a piece. */
	static Vector items = new Vector();
	static Vector equips = new Vector();
	static Vector materials = new Vector();
	static Hero[] party = { new Hero("主角", true), new Hero("伙伴", false) };
	static Guild[] guilds = { new Guild("青龙帮"), new Guild("白虎堂"), new Guild("朱雀门") };

	/** Reads item, equipment, material and icon data once, from /data.txt. */
	static void loadItemData() {
		// itemNames is assigned last, so it marks a finished load; a call that failed part way
		// runs the whole load again.
		if (itemNames != null)
			return;
		String text = Util.loadText("/data.txt");
		// Each row is a line split on "="; column 0 is the code, and the equip columns are name,
		// description, icon set and cell.
		String[][] rows = Util.parseTable(text, "equip:", "end", "=");
		EquipData.equipCodes = codes(rows);
		EquipData.equipNames = column(rows, 1);
		EquipData.equipDescriptions = column(rows, 2);
		EquipData.equipIcons = icons(rows, 3);
		rows = Util.parseTable(text, "material:", "end", "=");
		materialDescriptions = column(rows, 1);
		materialIcons = icons(rows, 2);
		rows = Util.parseTable(text, "icon:", "end", "=");
		// Icon rows give {cells a row, pixels a cell} for each set, from columns 1 and 2.
		EquipData.iconCells = icons(rows, 1);
		rows = Util.parseTable(text, "item:", "end", "=");
		itemCodes = codes(rows);
		itemDescriptions = column(rows, 2);
		itemIcons = icons(rows, 3);
		itemNames = column(rows, 1);
	}

	private static String[] column(String[][] rows, int c) {
		String[] values = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			values[i] = rows[i][c];
		return values;
	}

	static short[] codes(String[][] rows) {
		short[] values = new short[rows.length];
		for (int i = 0; i < rows.length; i++)
			values[i] = Util.toShort(rows[i][0]);
		return values;
	}

	private static byte[][] icons(String[][] rows, int c) {
		byte[][] values = new byte[rows.length][];
		for (int i = 0; i < rows.length; i++)
			values[i] = new byte[] { Util.toByte(rows[i][c]), Util.toByte(rows[i][c + 1]) };
		return values;
	}

	static short indexOf(short[] codes, short code) {
		// The first matching index, or -1 when the code is absent or the table is null.
		for (short i = 0; codes != null && i < codes.length; i++)
			if (codes[i] == code)
				return i;
		return -1;
	}

	static short findItemIndex(short code) {
		return indexOf(itemCodes, code);
	}

	static void addItem(short code, int count) {
		stack(items, code, count);
	}

	static void addMaterial(short code, int count) {
		stack(materials, code, count);
	}

	static void addEquip(short code, int grade) {
		// No merging here: two equal pieces stay two rows, each with its own grade.
		equips.addElement(new short[] { code, (short) grade });
	}

	private static void stack(Vector bag, short code, int count) {
		for (int i = 0; i < bag.size(); i++) {
			short[] row = (short[]) bag.elementAt(i);
			if (row[0] == code) {
				// The count is a short, so a sum past 32767 wraps to a negative value.
				row[1] += count;
				return;
			}
		}
		bag.addElement(new short[] { code, (short) count });
	}

	static int getItemCount() {
		return items.size();
	}

	static int getEquipCount() {
		return equips.size();
	}

	static void learnSkill(Hero hero, short code) {
		// Learning a known skill again leaves the list unchanged.
		if (!Util.containsShort(hero.skills, code))
			hero.skills = Util.appendShort(hero.skills, code);
	}

	static void refreshParty(Hero[] heroes) {
		for (int i = 0; i < heroes.length; i++) {
			// Recomputed from the level in stats[0]; at level 3 that gives 160 and 80.
			heroes[i].stats[3] = heroes[i].recalcPrimary();
			heroes[i].stats[5] = heroes[i].recalcSecondary();
		}
	}

	static void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first write adds record 1; later writes overwrite record 1.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Null when there is no such record. */
	static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			// An empty store gives null just as a missing one does, and so does any exception.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/** The player's save: silver, bag and party. */
	static void saveToSlot(int slot) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// Order: silver, the items, equips and materials bags, then per hero the flag, 28 stat
			// ints, a short skill count and the skills.
			out.writeInt(silver);
			writeBag(out, items);
			writeBag(out, equips);
			writeBag(out, materials);
			for (int i = 0; i < party.length; i++) {
				out.writeBoolean(party[i].inParty);
				for (int j = 0; j < party[i].stats.length; j++)
					out.writeInt(party[i].stats[j]);
				// Null skills are saved as count 0.
				int n = party[i].skills == null ? 0 : party[i].skills.length;
				out.writeShort(n);
				for (int j = 0; j < n; j++)
					out.writeShort(party[i].skills[j]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeRecord("slot" + slot, bytes.toByteArray());
	}

	/** Reads back what saveToSlot wrote; with no record nothing changes. */
	static void loadSlot(int slot) {
		byte[] data = readRecord("slot" + slot);
		if (data == null)
			return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// Fields are overwritten as they are read, so an exception part way leaves the earlier
			// ones loaded and the rest as they were.
			silver = in.readInt();
			items = readBag(in);
			equips = readBag(in);
			materials = readBag(in);
			for (int i = 0; i < party.length; i++) {
				party[i].inParty = in.readBoolean();
				for (int j = 0; j < party[i].stats.length; j++)
					party[i].stats[j] = in.readInt();
				// Reset so the loaded list replaces the old one; a count of 0 leaves it null.
				party[i].skills = null;
				for (int n = in.readShort(); n > 0; n--)
					party[i].skills = Util.appendShort(party[i].skills, in.readShort());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeBag(DataOutputStream out, Vector bag) throws Exception {
		// A short row count, then two shorts a row; equipment rows hold {code, grade}.
		out.writeShort(bag.size());
		for (int i = 0; i < bag.size(); i++) {
			short[] row = (short[]) bag.elementAt(i);
			out.writeShort(row[0]);
			out.writeShort(row[1]);
		}
	}

	private static Vector readBag(DataInputStream in) throws Exception {
		Vector bag = new Vector();
		for (int n = in.readShort(); n > 0; n--)
			bag.addElement(new short[] { in.readShort(), in.readShort() });
		return bag;
	}
}
