/** Switches of the game. */
final class Settings {
	/**
	 * gcEnabled starts on; debug starts off.
	 */
	static boolean gcEnabled = true;
	static boolean debug;
}
