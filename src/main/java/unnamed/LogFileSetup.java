/*
 * Creates a FileHandler writing to log2.log in the working directory and then prints a closing
 * line.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public final class LogFileSetup {
	private static LogManager manager;

	private static Logger logger = Logger.getLogger("test.noseLogger");

	private static FileHandler fileHandler;

	private static void createLogFile() throws IOException {
		// Only Error is caught, so an IOException from the FileHandler leaves the method before
		// the closing line prints.
		try {
			fileHandler = new FileHandler("log2.log");

			Level loggerLevel = Level.FINEST;
			Level handlerLevel = Level.FINEST;
			Level fileLevel = Level.FINEST;
		}
		catch (Error ex) {
			Level warningLevel = Level.WARNING;
		}
		System.out.println("end of main");
	}
}
