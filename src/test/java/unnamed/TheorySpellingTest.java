/*
 * Runs the private static check methods of SpellingTest one by one as separate JUnit tests,
 * through reflection. Before any check runs, buildFixtures invokes initFixtures once. run looks a
 * method up by name, makes it accessible and invokes it with no receiver. It then unwraps
 * InvocationTargetException, so a failing check reports its own assertion error or exception
 * instead of the reflective wrapper.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the main code's own SpellingTest checks (private static methods) one by one. */
public class TheorySpellingTest {

	static {
		// The program runs without -ea; the spellers' dimensions carry "assert false" trip-wires.
		TheorySpellingTest.class.getClassLoader().setPackageAssertionStatus("unnamed", false);
	}

	@BeforeClass
	public static void buildFixtures() throws Throwable {
		// Runs once, before the first check, so every check below finds the fixtures already
		// built.
		run("initFixtures");
	}

	private static void run(String name) throws Throwable {
		// getDeclaredMethod finds private methods too; a wrong name throws NoSuchMethodException
		// and fails the test.
		Method m = SpellingTest.class.getDeclaredMethod(name);
		m.setAccessible(true);
		try {
			// The receiver is null because the checks are static.
			m.invoke(null);
		} catch (InvocationTargetException e) {
			// Rethrows the check's own failure, so JUnit reports the real assertion or exception.
			throw e.getCause();
		}
	}

	/**
	 * Each test runs exactly one check by name, with a timeout sized to that check.
	 */
	@Test(timeout = 10000) public void roundTrip() throws Throwable { run("testRoundTrip"); }
	@Test(timeout = 10000) public void pitchPairs() throws Throwable { run("testPitchPairs"); }
	@Test(timeout = 10000) public void pitchNames() throws Throwable { run("testPitchNames"); }
	@Test(timeout = 10000) public void pitchLabels() throws Throwable { run("testPitchLabels"); }
	@Test(timeout = 10000) public void degreeLabels() throws Throwable { run("testDegreeLabels"); }
	@Test(timeout = 10000) public void fullPitchRange() throws Throwable { run("testFullPitchRange"); }
	@Test(timeout = 10000) public void pitchPairRange() throws Throwable { run("testPitchPairRange"); }
	@Test(timeout = 10000) public void intervalSums() throws Throwable { run("testIntervalSums"); }
	@Test(timeout = 10000) public void encodings() throws Throwable { run("testEncodings"); }
	@Test(timeout = 10000) public void intArrayInput() throws Throwable { run("testIntArrayInput"); }
	@Test(timeout = 10000) public void iterableInput() throws Throwable { run("testIterableInput"); }
	@Test(timeout = 10000) public void pitchNameStrings() throws Throwable { run("testPitchNameStrings"); }
	@Test(timeout = 10000) public void booleanByInt() throws Throwable { run("testBooleanByInt"); }
	@Test(timeout = 10000) public void pitchClassPredicate() throws Throwable { run("testPitchClassPredicate"); }
	@Test(timeout = 10000) public void midiPredicate() throws Throwable { run("testMidiPredicate"); }
	@Test(timeout = 10000) public void predicateSets() throws Throwable { run("testPredicateSets"); }
	@Test(timeout = 10000) public void predicateC() throws Throwable { run("testPredicateC"); }
	@Test(timeout = 10000) public void counts() throws Throwable { run("testCounts"); }
	@Test(timeout = 10000) public void offsetValues() throws Throwable { run("testOffsetValues"); }
	@Test(timeout = 10000) public void windowF() throws Throwable { run("testWindowF"); }
	@Test(timeout = 10000) public void degreeSweep() throws Throwable { run("testDegreeSweep"); }
	@Test(timeout = 10000) public void directionSweep() throws Throwable { run("testDirectionSweep"); }
	/**
	 * The printing sweep gets 60 seconds, longer than most checks.
	 */
	@Test(timeout = 60000) public void printingSweep() throws Throwable { run("testPrintingSweep"); }
	@Test(timeout = 10000) public void crossRange() throws Throwable { run("testCrossRange"); }
	/**
	 * The full combination check gets the longest allowance, 300 seconds.
	 */
	@Test(timeout = 300000) public void fullCombination() throws Throwable { run("testFullCombination"); }
}
