/** The level of the gold skill, which the shop raises (item type 13). */
final class GoldSkill {
	/**
	 * Stored as a byte, so the level cannot exceed 127.
	 */
	static byte level;
}
