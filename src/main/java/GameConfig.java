/** Player and billing settings that the shop record keeps. */
final class GameConfig {
	/**
	 * Each field is 0 or null until it is set.
	 */
	static byte playerAge;
	static byte attributeMode;
	/** Spending in yuan past which every charge point is free; 0 means no cap. */
	static int spendingCap;
	static String billingNotice;
}
