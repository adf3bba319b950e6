/**
 * The attribute screen (state 2), outside the shop: only what the shop calls. Edits to the
 * members' stats are kept by apply() and undone by restore().
 */
final class AttributeScreen {
	Hero[] members = GameData.party;
	boolean reputationShown;
	/**
	 * Holds one kept copy per member, sized from the party when the screen is made.
	 */
	private int[][] kept = new int[members.length][];

	AttributeScreen() {
		apply();
	}

	void apply() {
		// Clones the stats, so later edits leave the kept values unchanged.
		for (int i = 0; i < members.length; i++)
			kept[i] = (int[]) members[i].stats.clone();
	}

	void restore() {
		// Copies into the same arrays, so anything holding a member's stats sees the restored
		// values.
		for (int i = 0; i < members.length; i++)
			System.arraycopy(kept[i], 0, members[i].stats, 0, kept[i].length);
	}

	void enableReputation() {
		reputationShown = true;
	}
}
