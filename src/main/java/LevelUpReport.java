/** Raises a hero's stats for the levels just gained and writes each gain into a box. */
final class LevelUpReport {
	static void apply(Hero hero, byte levels, TextBox box, int color) {
		// The old maximums are read before recalculation so the gains can be reported.
		int life = hero.stats[3];
		int mana = hero.stats[5];
		hero.stats[3] = hero.recalcPrimary();
		hero.stats[5] = hero.recalcSecondary();
		// 5 attribute points a level, and the extra points that the shop sells.
		int points = levels * (5 + ShopScreen.upgradeCounts[1]);
		hero.stats[27] += points;
		// Split on "|" into one line each for level, life, mana and attribute points.
		box.addText(Hero.statNames[10] + "+" + levels + "|" + Hero.statNames[0] + "+"
				+ (hero.stats[3] - life) + "|" + Hero.statNames[1] + "+" + (hero.stats[5] - mana) + "|"
				+ Hero.statNames[11] + "点+" + points, "|", color);
	}
}
