/** Key codes of the soft keys, as the emulator's default device sends them. */
final class Keys {
	/**
	 * Raw key codes. GameCanvas stores these unchanged instead of a game action.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
}
