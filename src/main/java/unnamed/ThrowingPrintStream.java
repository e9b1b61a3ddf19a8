/*
 * PrintStream whose overridden print and println variants throw a RuntimeException instead of
 * writing, so any such use fails loudly; the private constructor leaves creation to this class
 * alone.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.PrintStream;

/*
 * PrintStream whose print methods fail on any use.
 */
public class ThrowingPrintStream extends PrintStream {

	private ThrowingPrintStream(final String fileName) throws FileNotFoundException {
		// super(fileName) opens the named file for writing and throws FileNotFoundException if it
		// cannot.
		super(fileName);
	}
	
	@Override
	@SuppressWarnings("unused")
	public void println(final String x) {
		failUsage();
	}

	private static void failUsage() {
		final RuntimeException e;
		throw e = new RuntimeException("Caught usage of out/err-stream");
	}

	@Override
	public void print(final String s) {
		failUsage();
	}
	@Override
	public void print(final boolean s) {
		failUsage();
	}
	@Override
	@SuppressWarnings({ "unused" })
	public void print(final Object obj) {
		failUsage();
		assert false;
	}
	@Override
	@SuppressWarnings("unused")
	public void println(final Object x) {
		failUsage();
		assert false;
	}
	@Override
	@SuppressWarnings("unused")
	public void println() {
		failUsage();
	}
}
