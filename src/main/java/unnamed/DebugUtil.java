/*
 * Static helpers for diagnostics. log sends messages to an optional LogSink and to standard
 * output. checkBounds and stopWithMessage route failures through writeErrorLogAndExit, which logs
 * the failure and then, unless file logging is off, rewrites an error log file in the working
 * directory with the message and a stack trace and ends the process. The remaining methods pad,
 * trim or build strings for aligned output.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Date;
import java.sql.Time;

public class DebugUtil {

	/**
	 * A flag of this class alone, separate from JVM assertions; when false, failed checks are
	 * ignored entirely.
	 */
	private static boolean assertionsEnabled = true;
	/**
	 * When false, failed checks are only logged and execution continues instead of ending.
	 */
	private static boolean writeErrorLog = true;
	private static LogSink logListener = null;
	private static String lineSeparator = "\n";

	private static void assertWithMessage(final boolean expectTrue, final String errorMessage) {
		writeErrorLogAndExit(expectTrue, errorMessage);
	}

	private static void markUsed() {
		writeErrorLogAndExit(false, "Used!!");
    }

	public static void setLogListener(final LogSink logListener) {
		DebugUtil.logListener = logListener;
	}
	/**
	 * After this call, failed checks log and return rather than writing the file and exiting.
	 */
	public static void disableErrorLog(boolean disableErrorLog) {
		writeErrorLog = false;
	}

	private static void setAssertionsEnabled(final boolean showAssertionErrorWarnings) {
		DebugUtil.assertionsEnabled = showAssertionErrorWarnings;
	}

	/**
	 * Date part in yyyy-mm-dd form and time part in hh:mm:ss form, both in the default time zone.
	 */
	public static String getTimestamp() {
		java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
		java.sql.Time time = new Time(System.currentTimeMillis());
		return date.toString() + ", " + time.toString();
	}

	/**
	 * Does nothing when the condition holds. The stack trace comes from a deliberately failed
	 * assert, which throws only with JVM assertions on; otherwise no trace is written and a notice
	 * is printed. Once the file step is reached, the process always ends with exit status 0, even
	 * if writing failed.
	 */
	private static void writeErrorLogAndExit(boolean successCondition, String errorMsg) {
		if(!assertionsEnabled || successCondition) return;
		
		log("assert error: " + errorMsg);
		if(!writeErrorLog)
			return;
		final String fileName = "ZendadorErrorLog.txt";
		final File errorFile = new File(fileName);
		// Deleting first means each failure leaves only its own log.
		errorFile.delete();
		try {
			errorFile.createNewFile();
		}
		catch(Exception ex) {
			log("Could not create " + fileName);
		}
		Date date = new Date(System.currentTimeMillis());
		java.sql.Time time = new Time(System.currentTimeMillis());

		AssertionError a  = null;
		try {
			PrintWriter w  = new PrintWriter(new FileOutputStream(errorFile));
			w.println("This is a automatically generated log file written to " +
					lineSeparator + errorFile.getAbsolutePath() + lineSeparator + "containing information of " +
					"errors generated from the execution " + lineSeparator + "of the Northwind Zendador demo at " +
					lineSeparator + date.toString() + ", " + time.toString() + ":" + lineSeparator +
					lineSeparator + errorMsg + lineSeparator + lineSeparator + "Stacktrace:" + lineSeparator);
			try {
				assert(false);
			}
			catch(AssertionError ae) {
				ae.printStackTrace(w);
				a = ae;
			}
			w.close();

		}
		catch(Exception ex) {
			log("Could not write to " + fileName);
		}
		if(a == null) System.out.println("myAssert, could not generate stacktrace");

		System.exit(0);
	}
	/**
	 * Passes only if minInclusive <= value <= maxInclusive; checkBounds(0, 1, 2) fails and, under
	 * default settings, ends the process.
	 */
	public static void checkBounds(final int value, final int minInclusive, 
			final int maxInclusive) {
		writeErrorLogAndExit(isInBounds(value, minInclusive, maxInclusive), 
				"check: out of bounds: " + value + " is outside [" + minInclusive
				+ ", " + maxInclusive + "]");
	}
	public static boolean isInBounds(final int value, final int minInclusive,
			final int maxInclusive) {
		if(minInclusive <= value && value <= maxInclusive)
			return true;
		else return false;
	}

	private static void exitWithMessage(final String message) {
		System.out.println("Et.exit: " + message);
		System.exit(0);
	}
	private static String getSimpleClassName(Object obj) {
		String className = obj.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		return className;
	}
	/**
	 * The sink gets the message with a newline appended, while println adds its own.
	 */
	public static void log(final String message) {
		if(logListener != null) logListener
		.write(message + lineSeparator);
		System.out.println(message);
	}

	private static void logRepeated(final String logthis, final int repetitions) {
		for(int i = 0; i < repetitions; i++)
			log(logthis);
	}

	/**
	 * Strings already at least length characters long are returned unchanged; padLeft behaves the
	 * same.
	 */
	public static String padRight(final String aString, final int length) {
		String pad = aString;
		while(pad.length() < length) {
			pad += " ";
		}
		return pad;
	}
	public static String padLeft(String aString, final int length) {
		String pad = aString;
		while(pad.length() < length) {
			pad = " " + pad;
		}
		return pad;
	}

	/**
	 * Throws AssertionError only when JVM assertions are on; otherwise it returns silently.
	 */
	public static void stop() {
		assert(false) : "stopper";
	}
	private static void stopAlways(final boolean condition) {
		stop();
	}
	public static void stopForTraceCall() {
		stopWithMessage("Edit out that traceDis!");
	}
	public static void stopWithMessage(final String message) {
		writeErrorLogAndExit(false, "stopper: " + message);
	}
	/**
	 * Pads short strings and cuts long ones: fitToWidth of tuttilitutt at width 2 gives tu.
	 */
	public static String fitToWidth(String str, int width) {
		return 
			(str.length() < width) ?
			padRight(str, width) : str.substring(0, width);
	}

	/**
	 * Java's remainder takes the dividend's sign, so the first line logs -7. The failing
	 * checkBounds then ends the process under default settings, so the last lines do not run.
	 */
	private static void runSelfTest() {


		log(" -15 % 8 = " + (-15 % 8));
		checkBounds(0, 1, 2);

		String test = "tuttilitutt";
		test = fitToWidth(test, 2);
		DebugUtil.log(test + ":");
	}

	private static void sleepLogged(final long ms, final String label) {
		System.out.println(">>>>>>Et.sleep " + (ms % 1000) + " sec at " + label);

		// An interrupt ends the sleep early and is swallowed.
		try{	Thread.sleep(ms);}
		catch(InterruptedException ex) {
		}
	}

	/**
	 * A count of 0 gives the empty string; negative counts are caught only by the assertion.
	 */
	public static String spaces(final int count) {
		assert(0 <= count);
		final StringBuffer spaceBuf = new StringBuffer();
		for(int i = 0; i < count; i++)
			spaceBuf.append(" ");
		return spaceBuf.toString();
	}
	
    private static void printTrace(Object message) {
        try {
            throw new Exception();
        }
        catch(Exception ex) {
            System.out.println(message.toString()); 
        }
    }

}
