/**
 * Asks the Java runtime to run its garbage collector.
 */
final class Memory {
	static void collect() {
		System.gc();
	}
}
