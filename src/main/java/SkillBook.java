/** The skills that can be learned: the skill section of /data.txt, rows code=name=price=learnable. */
final class SkillBook {
	static String[][] entries;
	static short[] codes;

	static void load() {
		// Loads once. getPrice and getLearnable need load to have run and a code that is in the
		// table.
		if (entries != null)
			return;
		entries = Util.parseTable(Util.loadText("/data.txt"), "skill:", "end", "=");
		codes = GameData.codes(entries);
	}

	static short getPrice(short code) {
		return Util.toShort(entries[GameData.indexOf(codes, code)][2]);
	}

	static byte getLearnable(short code) {
		return Util.toByte(entries[GameData.indexOf(codes, code)][3]);
	}
}
