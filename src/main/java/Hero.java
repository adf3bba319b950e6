/** A member of the party. */
final class Hero {
	static String[] statNames = { "生命", "法力", "攻击", "防御", "命中", "速度", "闪避", "暴击", "幸运", "悟性",
			"等级", "属性" };
	String name;
	boolean inParty;
	/** [0] level, [2] experience its next level needs, [3] most life, [5] most mana, [27] attribute points. */
	int[] stats = new int[28];
	short[] skills;

	Hero(String name, boolean inParty) {
		this.name = name;
		this.inParty = inParty;
		stats[0] = 1;
		// A new hero needs 20 experience for level 2 (1 * 1 * 20).
		stats[2] = LevelTable.levelFor(1);
		stats[3] = recalcPrimary();
		stats[5] = recalcSecondary();
	}

	int recalcPrimary() {
		// Life is 100 plus 20 per level: 120 at level 1, 200 at level 5.
		return 100 + stats[0] * 20;
	}

	int recalcSecondary() {
		// Mana is 50 plus 10 per level: 60 at level 1.
		return 50 + stats[0] * 10;
	}
}
