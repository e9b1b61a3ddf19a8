/*
 * Reads System.out and four standard logging Level constants into locals; a SecurityException
 * would be caught and ignored.
 */
package unnamed;

import java.io.PrintStream;
import java.util.logging.Level;

public final class LogLevelDemo {
	
	private static void demoLogLevels() {
		try {
			PrintStream out = System.out;
			Level allLevel = Level.ALL;
			Level infoLevel = Level.INFO;
			Level warningLevel = Level.WARNING;
			Level fineLevel = Level.FINE;
		}
		catch (SecurityException ex) {
		}
	}
}
