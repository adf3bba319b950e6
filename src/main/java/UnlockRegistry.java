/** Ids that the game has unlocked; the shop record keeps them. */
final class UnlockRegistry {
	/**
	 * Null until set; Util.containsShort treats null as empty.
	 */
	static short[] ids;
}
