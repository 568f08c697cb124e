/*
 * Static logging entry points whose every method body is empty, so each call does nothing.
 */
package app.pool.factory;

public final class DebugLog {

	public static void logNothing() {
		// do nothing
	}

	public static void log(String message) {
	}

	public static void logValue(String prefix, Object value) {
	}

	public static void logValues(String prefix, Object v1, Object v2, Object v3) {
	}
}
