final class LevelTable {
	/** The experience that a hero of this level needs to reach the next one. */
	static int levelFor(int level) {
		// Level 1 needs 20, level 5 needs 500 and level 10 needs 2000.
		return level * level * 20;
	}
}
