/**
 * Holds a guild's name and an unlocked flag that starts false.
 */
final class Guild {
	String name;
	boolean unlocked;

	Guild(String name) {
		this.name = name;
	}
}
