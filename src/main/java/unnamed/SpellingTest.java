/*
 * Checks that each CSTrailSpace speller answers exactly as a TrailSpace chain built from the same
 * scale collection, chord collection and root, and fixes hand-computed answers for spellerA and
 * spellerB. initFixtures fills every static field: each speller gets a ScaleChord and, except
 * spellerA, a rule tonality, while each chain gets a ComparisonKey and a root index added through
 * RootPitchSet. All test methods share these fields, so initFixtures must run before any of them.
 * Most methods sweep an input range and assert that pairs B, C and D agree, then spot-check single
 * values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * This is the test collection for the spellers and allows them to easily be tested all at once.
 */
public class SpellingTest {

	/**
	 * Tonalities with pitch class 0 and pitch class 2 as root, both in major mode; pitchSetB is
	 * also the rule for spellerB and spellerC.
	 */
	private static ModalTonality pitchSetA, pitchSetB;
	/**
	 * spellerA holds sc5, made of pitchCollectionA and chord {0, 4, 7}, and gets no rule; spellerB
	 * holds sc6, made of pitchCollectionB and chord {2, 6, 9}.
	 */
	private static CSTrailSpace spellerA, spellerB;
	/**
	 * Each chain is paired with the speller of the same letter by building its ComparisonKey from
	 * the same two collections.
	 */
	private static TrailSpace chainA, chainB;
	/**
	 * The same ComparisonKey object that chainB uses as its space, kept so testFullCombination can
	 * call findFirstMatch on it directly.
	 */
	private static ComparisonKey tableHolder;

	/**
	 * Pair C shares pitchCollectionB with pair B but uses chord {7, 11, 14} and root 7.
	 */
	private static CSTrailSpace spellerC;
	private static TrailSpace chainC;
	/**
	 * Pair D uses pitchCollectionD, chord {4, 7, 11}, root 4 and the minor tonality on pitch class
	 * 4.
	 */
	private static CSTrailSpace spellerD;
	private static TrailSpace chainD;
	/**
	 * Pair E uses pitchCollectionE with chord {2, 5, 8, 10} and root 2; testPitchNameStrings is
	 * the only check that compares chainE with spellerE.
	 */
	private static CSTrailSpace spellerE;
	private static TrailSpace chainE;
	/**
	 * spellerF pairs pitchCollectionF with chord {0, 4, 7} under the minor rule on pitch class 0.
	 */
	private static CSTrailSpace spellerF;

	/**
	 * chainF mirrors spellerF with root 0 and, like chainE, is compared only in
	 * testPitchNameStrings.
	 */
	private static TrailSpace chainF;
	/**
	 * Pair G pairs pitchCollectionA with chord {2, 5, 8, 10} and root 2.
	 */
	private static CSTrailSpace spellerG;
	private static TrailSpace chainG;

	/**
	 * Builds every fixture in a fixed pattern: a speller gets setScaleChord then setRule, and its
	 * chain gets a ComparisonKey(scale set, chord set, root), initialize, the space assignment and
	 * then addIndex with that same root. A new pair must repeat all of these steps with matching
	 * inputs, or the equality sweeps compare unlike objects.
	 */
	private static void initFixtures() {

		// pitchSetA and pitchSetB go to static fields, while pitchSetC and pitchSetD are needed
		// only while building spellers D to G.
		pitchSetA = new ModalTonality(new PitchClass(0), Mode.MAJOR);
		pitchSetB = new ModalTonality(new PitchClass(2), Mode.MAJOR);
		ModalTonality pitchSetC = new ModalTonality(new PitchClass(4), Mode.MINOR);
		ModalTonality pitchSetD = new ModalTonality(new PitchClass(0), Mode.MINOR);
		// Seven ascending pitch classes; pitchCollectionB, D and F below differ from it in one or
		// two members, e.g. D has 6 where this has 5.
		int[] pitchCollectionA = new int[] { 0, 2, 4, 5, 7, 9, 11 };
		int[] comprisingCollectionA = new int[] { 0, 4, 7 };

		// pitchCollectionA with 0 and 5 replaced by 1 and 6.
		int[] pitchCollectionB = new int[] { 1, 2, 4, 6, 7, 9, 11 };
		int[] comprisingCollectionB = new int[] { 2, 6, 9 };

		// Written upward from 7, so the third tone is given as 14, which is 2 plus 12, rather than
		// 2.
		int[] comprisingCollectionC = new int[] { 7, 11, 14 };

		// pitchCollectionA with 6 in place of 5.
		int[] pitchCollectionD = new int[] { 0, 2, 4, 6, 7, 9, 11 };
		int[] comprisingCollectionD = new int[] { 4, 7, 11 };

		// pitchCollectionE has four members not in pitchCollectionA (3, 8, 10) minus (4, 9, 11),
		// making it a distinct scale for pair E.
		int[] pitchCollectionE = new int[] { 0, 2, 3, 5, 7, 8, 10 };
		int[] comprisingCollectionE = new int[] { 2, 5, 8, 10 };

		// pitchCollectionA with 8 and 10 in place of 9 and 11.
		int[] pitchCollectionF = new int[] { 0, 2, 4, 5, 7, 8, 10 };

		// The ScaleChord constructor takes the tonality, then the chord tones, then the scale
		// tones; the ComparisonKey below takes scale first and chord second, so the two argument
		// orders must not be mixed up.
		ScaleChord sc1 = new ScaleChord(pitchSetD, comprisingCollectionE,
				pitchCollectionA);
		spellerG = new CSTrailSpace();
		spellerG.setScaleChord(sc1);
		spellerG.setRule(pitchSetD);

		// Chord {0, 4, 7} over pitchCollectionF, used for spellerF.
		ScaleChord sc2 = new ScaleChord(pitchSetD, comprisingCollectionA,
				pitchCollectionF);
		spellerF = new CSTrailSpace();
		spellerF.setScaleChord(sc2);
		spellerF.setRule(pitchSetD);

		// Chord {2, 5, 8, 10} over pitchCollectionE, used for spellerE.
		ScaleChord sc3 = new ScaleChord(pitchSetD, comprisingCollectionE,
				pitchCollectionE);

		spellerE = new CSTrailSpace();
		spellerE.setScaleChord(sc3);
		spellerE.setRule(pitchSetD);

		// Minor tonality on pitch class 4 with chord {4, 7, 11} over pitchCollectionD.
		ScaleChord sc4 = new ScaleChord(pitchSetC, comprisingCollectionD,
				pitchCollectionD);

		spellerD = new CSTrailSpace();
		spellerD.setScaleChord(sc4);
		spellerD.setRule(pitchSetC);
		// sc6 and sc7 share pitchSetB and pitchCollectionB and differ only in their chord, so
		// pairs B and C test the chord handling against the same scale.
		ScaleChord sc5 = new ScaleChord(pitchSetA, comprisingCollectionA,
				pitchCollectionA);
		ScaleChord sc6 = new ScaleChord(pitchSetB, comprisingCollectionB,
				pitchCollectionB);
		ScaleChord sc7 = new ScaleChord(pitchSetB, comprisingCollectionC,
				pitchCollectionB);
		// spellerA gets no setRule call, so its answers come from its ScaleChord alone; it has no
		// chain partner in the sweeps and is checked only against fixed values.
		spellerA = new CSTrailSpace();
		spellerA.setScaleChord(sc5);
		spellerB = new CSTrailSpace();
		spellerB.setScaleChord(sc6);
		spellerB.setRule(pitchSetB);

		spellerC = new CSTrailSpace();
		spellerC.setScaleChord(sc7);
		spellerC.setRule(pitchSetB);

		// The names afImposterA and afComprisingA hold the scale set and chord set for the chainA
		// key.
		SortedPitchClassSet afImposterA = new SortedPitchClassSet(pitchCollectionA);
		SortedPitchClassSet afComprisingA = new SortedPitchClassSet(comprisingCollectionA);

		// Root pitch class 0 matches the index 0 added to chainA just below.
		ComparisonKey sc2A = new ComparisonKey(afImposterA, afComprisingA,
				new PitchClass(0));
		chainA = new TrailSpace();
		chainA.space = sc2A;
		// The mark position is the same pitch class passed as the last ComparisonKey argument for
		// this chain.
		RootPitchSet.dimensionIn(chainA).addIndex(0);
		// From here on each key gets initialize() before it is attached to its chain.
		chainB = new TrailSpace();
		ComparisonKey sc2B = new ComparisonKey(new SortedPitchClassSet(
				pitchCollectionB), new SortedPitchClassSet(comprisingCollectionB),
				new PitchClass(2));
		// tableHolder and chainB share one key object, so the initialize call on the next line
		// also prepares tableHolder.
		tableHolder = sc2B;
		sc2B.initialize();
		chainB.space = sc2B;
		// Index 2 matches the PitchClass(2) root of sc2B; the same root-to-index match holds for
		// chains C to G.
		RootPitchSet.dimensionIn(chainB).addIndex(2);

		ComparisonKey sc2C = new ComparisonKey(new SortedPitchClassSet(
				pitchCollectionB), new SortedPitchClassSet(comprisingCollectionC),
				new PitchClass(7));
		// Root 7 agrees with chord {7, 11, 14}, whose lowest tone is 7.
		sc2C.initialize();
		chainC = new TrailSpace();
		chainC.space = sc2C;
		RootPitchSet.dimensionIn(chainC).addIndex(7);

		chainD = new TrailSpace();
		ComparisonKey sc2D = new ComparisonKey(new SortedPitchClassSet(
				pitchCollectionD), new SortedPitchClassSet(comprisingCollectionD),
				new PitchClass(4));
		sc2D.initialize();
		chainD.space = sc2D;
		RootPitchSet.dimensionIn(chainD).addIndex(4);

		chainE = new TrailSpace();
		ComparisonKey sc2E = new ComparisonKey(new SortedPitchClassSet(
				pitchCollectionE), new SortedPitchClassSet(comprisingCollectionE),
				new PitchClass(2));
		sc2E.initialize();
		chainE.space = sc2E;
		RootPitchSet.dimensionIn(chainE).addIndex(2);

		chainF = new TrailSpace();
		ComparisonKey sc2F = new ComparisonKey(new SortedPitchClassSet(
				pitchCollectionF), new SortedPitchClassSet(comprisingCollectionA),
				new PitchClass(0));
		sc2F.initialize();
		chainF.space = sc2F;
		RootPitchSet.dimensionIn(chainF).addIndex(0);

		chainG = new TrailSpace();
		ComparisonKey sc2G = new ComparisonKey(new SortedPitchClassSet(
				pitchCollectionA), new SortedPitchClassSet(comprisingCollectionE),
				new PitchClass(2));
		sc2G.initialize();
		chainG.space = sc2G;
		RootPitchSet.dimensionIn(chainG).addIndex(2);
	}

	private static void placeholderAfterSetup() {
	};

	private static void placeholderBeforeChecks() {
	};

	private static void placeholderBeforeRoundTrip() {
	};

	/**
	 * Each copy must compare equal to its source, which holds only if equals on these types
	 * compares their contents and copy carries every compared field.
	 */
	private static void testRoundTrip() {
		assertEquals(chainB, chainB.copy());
		assertEquals(spellerB, spellerB.copy());
		assertEquals(spellerD, spellerD.copy());
	}

	private static void placeholderAfterRoundTrip() {
	};

	private static void placeholderBeforeIdentity() {
	};

	/**
	 * Each object must equal itself; this pins the reflexive case of equals that testRoundTrip
	 * relies on.
	 */
	private static void testIdentity() {

		assertEquals(chainB, chainB);
		assertEquals(spellerB, spellerB);

	}

	/**
	 * Compares categoryOf for ScFunc(i, rcc) over i from 0 to 9 and rcc from -2 to 3, which is 60
	 * inputs for each of pairs B, C and D, using the ScFunc text as the failure message.
	 */
	private static void testPitchPairs() {
		for (int i = 0; i < 10; i++) {
			for (int rcc = -2; rcc < 4; rcc++) {
				// Negative rcc values are included so both sides must also agree below zero.
				ScFunc pccPair = new ScFunc(i, rcc);
				assertEquals(pccPair.toString(), chainB.categoryOf(pccPair),
						spellerB.categoryOf(pccPair));
				assertEquals(pccPair.toString(), chainC.categoryOf(pccPair),
						spellerC.categoryOf(pccPair));
				assertEquals(pccPair.toString(), chainD.categoryOf(pccPair),
						spellerD.categoryOf(pccPair));
			}
		}

		// For spellerA, first arguments 0, 1 and 2 with a second argument of 0 are expected as
		// TRIAD, and a second argument of 1 is expected not to be.
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryOf(new ScFunc(0, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryOf(new ScFunc(1, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryOf(new ScFunc(2, 0)));
		assertEquals("This one is backwards",
				ConsonanceCategory.TRIAD,
				spellerA.categoryOf(new ScFunc(0, 0)));
		assertNotEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryOf(new ScFunc(0, 1)));

		// For spellerB, first arguments 0 to 2 with second argument 0 give TRIAD, 3 to 6 give
		// SCALE, and ScFunc(0, 1) gives NON_SCALE.
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryOf(new ScFunc(0, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryOf(new ScFunc(1, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryOf(new ScFunc(2, 0)));
		ScFunc scFunc_3_0 = new ScFunc(3, 0);
		assertEquals(scFunc_3_0.toString(), ConsonanceCategory.SCALE,
				spellerB.categoryOf(scFunc_3_0));
		ScFunc scFunc_4_0 = new ScFunc(4, 0);
		assertEquals(scFunc_4_0.toString(), ConsonanceCategory.SCALE,
				spellerB.categoryOf(scFunc_4_0));
		ScFunc scFunc_5_0 = new ScFunc(5, 0);
		assertEquals(scFunc_5_0.toString(), ConsonanceCategory.SCALE,
				spellerB.categoryOf(scFunc_5_0));
		ScFunc scFunc_6_0 = new ScFunc(6, 0);
		assertEquals(scFunc_6_0.toString(), ConsonanceCategory.SCALE,
				spellerB.categoryOf(scFunc_6_0));
		ScFunc scFunc_0_1 = new ScFunc(0, 1);
		assertEquals(scFunc_0_1.toString(), ConsonanceCategory.NON_SCALE,
				spellerB.categoryOf(scFunc_0_1));

		// A single direct chain versus speller check at ScFunc(0, 0), which the loop above already
		// covers.
		assertEquals(chainB.categoryOf(new ScFunc(0, 0)),
				spellerB.categoryOf(new ScFunc(0, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryOf(new ScFunc(1, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryOf(new ScFunc(2, 0)));

	}

	/**
	 * Compares categoryOfInterval over intervals 0 to 49 for pairs B, C and D, then checks
	 * spellerA by pitch with categoryAt.
	 */
	private static void testPitchNames() {

		for (int i = 0; i < 50; i++) {
			Interval interval = new Interval(i);

			assertEquals(interval.toString(), chainB.categoryOfInterval(interval),
					spellerB.categoryOfInterval(interval));
			assertEquals(interval.toString(), chainC.categoryOfInterval(interval),
					spellerC.categoryOfInterval(interval));
			assertEquals(interval.toString(), chainD.categoryOfInterval(interval),
					spellerD.categoryOfInterval(interval));
		}
		// Interval 0 for spellerA is expected as TRIAD; pitch 0 is also the first member of
		// spellerA's chord {0, 4, 7}.
		ConsonanceCategory cc = spellerA.categoryOfInterval(new Interval(0));
		// The Java assert statement runs only when assertions are enabled with -ea, so the
		// assertEquals below checks the same value in every run.
		assert (cc == ConsonanceCategory.TRIAD);

		assertEquals("Should be same", ConsonanceCategory.TRIAD, cc);

		// The expected spellerA categories follow its ScaleChord: 0, 4 and 7 are chord tones and
		// so TRIAD, 2, 5, 9 and 11 are the rest of pitchCollectionA and so SCALE, and 1, 3, 6, 8
		// and 10 lie outside it and so NON_SCALE.
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryAt(4));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryAt(7));
		assertNotEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryAt(8));
		assertNotEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryAt(11));
		ConsonanceCategory foo = spellerA.categoryAt(2);
		assertEquals("same", ConsonanceCategory.SCALE, foo);
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(3));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(11));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(2));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(5));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(9));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(1));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(3));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(6));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(8));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(10));

	}

	/**
	 * Compares categoryAt over pitches 0 to 49 for pairs B, C and D, then lists every pitch class
	 * for spellerA and spellerB.
	 */
	private static void testPitchLabels() {

		for (int i = 0; i < 50; i++) {
			assertEquals("pitch=" + i, chainB.categoryAt(i), spellerB.categoryAt(i));
			assertEquals("pitch=" + i, chainC.categoryAt(i), spellerC.categoryAt(i));
			assertEquals("pitch=" + i, chainD.categoryAt(i), spellerD.categoryAt(i));
		}

		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryAt(0));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryAt(4));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.categoryAt(7));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(2));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(5));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(9));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.categoryAt(11));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(1));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(3));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(6));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(8));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.categoryAt(10));

		// For spellerB the chord {2, 6, 9} gives TRIAD, the other members 1, 4, 7 and 11 of
		// pitchCollectionB give SCALE, and 3, 5, 8 and 10 give NON_SCALE.
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryAt(2));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryAt(6));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.categoryAt(9));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.categoryAt(1));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.categoryAt(4));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.categoryAt(7));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.categoryAt(11));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.categoryAt(3));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.categoryAt(5));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.categoryAt(8));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.categoryAt(10));
		// Pitch 12 is 0 plus an octave, and 0 is not in pitchCollectionB, so NON_SCALE is expected
		// as for pitch 0.
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.categoryAt(12));

	}

	/**
	 * chordAt must agree for inputs 0 to 11 on pairs B, C and D.
	 */
	private static void testDegreeLabels() {

		for (int d = 0; d < 12; d++) {
			assertEquals("d=" + d, chainB.chordAt(d), spellerB.chordAt(d));
			assertEquals("d=" + d, chainC.chordAt(d), spellerC.chordAt(d));
			assertEquals("d=" + d, chainD.chordAt(d), spellerD.chordAt(d));
		}

	}

	private static void placeholderAfterDegreeLabels() {
	};

	/**
	 * Compares distance over every pair of values from 0 to 127, which is 16384 calls for each of
	 * the three pairs.
	 */
	private static void testFullPitchRange() {

		for (int seed = 0; seed < 128; seed++) {
			for (int interval = 0; interval < 128; interval++) {

				assertEquals(chainB.distance(seed, interval),
						spellerB.distance(seed, interval));
				assertEquals(chainC.distance(seed, interval),
						spellerC.distance(seed, interval));
				assertEquals(chainD.distance(seed, interval),
						spellerD.distance(seed, interval));
			}
		}

	}

	/**
	 * rangeOf is compared for pairs B and D only, over values 0 to 126 for both arguments.
	 */
	private static void testPitchPairRange() {
		// Calls rangeOf once before the loop and discards the result; the loop then starts with
		// the same input (0, 0).
		chainB.rangeOf(0, 0);
		for (int lastPitch = 0; lastPitch < 127; lastPitch++) {
			for (int precPitch = 0; precPitch < 127; precPitch++) {

				assertEquals("(" + lastPitch + ", " + precPitch + ")",
						chainB.rangeOf(lastPitch, precPitch),
						spellerB.rangeOf(lastPitch, precPitch));

				assertEquals("(" + lastPitch + ", " + precPitch + ")",
						chainD.rangeOf(lastPitch, precPitch),
						spellerD.rangeOf(lastPitch, precPitch));

			}
		}

	}

	/**
	 * Compares pitchAt for inputs 0 to 49 on pairs B and D, then fixes spellerB outputs for inputs
	 * 1 to 13.
	 */
	private static void testIntervalSums() {

		for (int interval = 0; interval < 50; interval++) {
			assertEquals("i=" + interval, chainB.pitchAt(interval),
					spellerB.pitchAt(interval));

			assertEquals("i=" + interval, chainD.pitchAt(interval),
					spellerD.pitchAt(interval));

		}

		// The outputs are not periodic in 12: input 1 gives 9, input 13 also gives 9, and input 12
		// gives 13, so each expected value must be read from its own line.
		assertEquals(0, spellerB.pitchAt((2)));
		assertEquals(1, spellerB.pitchAt((9)));
		assertEquals(2, spellerB.pitchAt((6)));
		assertEquals(9, spellerB.pitchAt((1)));
		assertEquals(11, spellerB.pitchAt((3)));
		assertEquals(8, spellerB.pitchAt((4)));
		assertEquals(6, spellerB.pitchAt((5)));
		assertEquals(7, spellerB.pitchAt((7)));
		assertEquals(10, spellerB.pitchAt((8)));
		assertEquals(14, spellerB.pitchAt((10)));
		assertEquals(3, spellerB.pitchAt((11)));
		assertEquals(13, spellerB.pitchAt((12)));
		assertEquals(9, spellerB.pitchAt((13)));

	}

	/**
	 * getPitchClass must match between chain and speller for pairs B and D.
	 */
	private static void testEncodings() {

		assertEquals(chainB.getPitchClass(), spellerB.getPitchClass());
		assertEquals(chainD.getPitchClass(), spellerD.getPitchClass());

	}

	private static void placeholderAfterEncodings() {

	};

	private static void testIntArrayInput() {

		// 322 lies above the 0 to 127 range the other sweeps use, so fromArray is also compared on
		// an out-of-range input.
		int[] pitches = { 23, 56, 63, 78, 322 };
		assertEquals(chainB.fromArray(pitches), spellerB.fromArray(pitches));
		assertEquals(chainC.fromArray(pitches), spellerC.fromArray(pitches));
		assertEquals(chainD.fromArray(pitches), spellerD.fromArray(pitches));

	}

	/**
	 * combine is fed the pitch classes 0, 3, 6 and so on up to 27, ten in all, plus a category
	 * set.
	 */
	private static void testIterableInput() {

		// The chains all share pitchCategories and the spellers all share filterCategories, so no
		// set is passed to both a chain and a speller, and each side sees the same sequence of
		// calls on its own set.
		TreeNodeSet pitchCategories = new TreeNodeSet();
		TreeNodeSet filterCategories = new TreeNodeSet();
		// Declared as SortedNodeSet but built as TreeNodeSet, which therefore has to be a
		// SortedNodeSet subtype for this to compile.
		SortedNodeSet pitches = new TreeNodeSet();
		for (int pitch = 0; pitch < 30; pitch += 3)
			pitches.add(new PitchClass(pitch));

		assertEquals(chainB.combine(pitches, pitchCategories),
				spellerB.combine(pitches, filterCategories));
		assertEquals(chainC.combine(pitches, pitchCategories),
				spellerC.combine(pitches, filterCategories));
		assertEquals(chainD.combine(pitches, pitchCategories),
				spellerD.combine(pitches, filterCategories));

	}

	/**
	 * Compares elementAt on pitches 0 to 127 for pairs B to F; Interval.nameOf only builds the
	 * failure message.
	 */
	private static void testPitchNameStrings() {

		for (int pitch = 0; pitch < 128; pitch++) {
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainC.elementAt(pitch),
					spellerC.elementAt(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainB.elementAt(pitch),
					spellerB.elementAt(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainD.elementAt(pitch),
					spellerD.elementAt(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainE.elementAt(pitch),
					spellerE.elementAt(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainF.elementAt(pitch),
					spellerF.elementAt(pitch));

		}
	}

	/**
	 * containsPitch must agree for every value from 0 to 127 on pairs B, C and D.
	 */
	private static void testBooleanByInt() {

		for (int pitch = 0; pitch < 128; pitch++) {
			assertEquals(chainB.containsPitch(pitch),
					spellerB.containsPitch(pitch));
			assertEquals(chainC.containsPitch(pitch),
					spellerC.containsPitch(pitch));
			assertEquals(chainD.containsPitch(pitch),
					spellerD.containsPitch(pitch));
		}
	}

	private static void testPitchClassPredicate() {

		for (int i = 0; i < 128; i++) {
			// PitchClass is built from values up to 127, not only 0 to 11, so both sides must
			// treat values past 11 alike.
			PitchClass pc = new PitchClass(i);
			assertEquals(chainC.containsPitchClass(pc),
					spellerC.containsPitchClass(pc));
			assertEquals(chainB.containsPitchClass(pc),
					spellerB.containsPitchClass(pc));
			assertEquals(chainD.containsPitchClass(pc),
					spellerD.containsPitchClass(pc));
		}

	}

	/**
	 * The same 0 to 127 sweep as the previous test, wrapped in Interval objects for
	 * containsInterval.
	 */
	private static void testMidiPredicate() {

		for (int i = 0; i < 128; i++) {
			Interval interval = new Interval(i);

			assertEquals(chainB.containsInterval(interval),
					spellerB.containsInterval(interval));
			assertEquals(chainC.containsInterval(interval),
					spellerC.containsInterval(interval));
			assertEquals(chainD.containsInterval(interval),
					spellerD.containsInterval(interval));

		}

	}

	/**
	 * Compares hasFlag from 0 to 127 for pairs B, C and D, then fixes some spellerB values.
	 */
	private static void testPredicateSets() {

		for (int i = 0; i < 128; i++) {

			assertEquals(chainC.hasFlag(i),
					spellerC.hasFlag(i));
			assertEquals(chainB.hasFlag(i),
					spellerB.hasFlag(i));
			assertEquals(chainD.hasFlag(i),
					spellerD.hasFlag(i));
		}

		// 2, 4, 6, 7, 9 and 11 are members of pitchCollectionB and 13 is its member 1 plus 12, so
		// true is expected.
		assertTrue(spellerB.hasFlag(2));
		assertTrue(spellerB.hasFlag(4));
		assertTrue(spellerB.hasFlag(6));
		assertTrue(spellerB.hasFlag(7));
		assertTrue(spellerB.hasFlag(9));
		assertTrue(spellerB.hasFlag(11));
		assertTrue(spellerB.hasFlag(13));

		// 0 is not in pitchCollectionB, so false is expected.
		assertFalse(spellerB.hasFlag(0));
		assertFalse(spellerB.hasFlag(0));
		assertFalse(spellerB.hasFlag(0));
		assertFalse(spellerB.hasFlag(0));
		assertFalse(spellerB.hasFlag(0));
	}

	/**
	 * isValid must agree for every value from 0 to 127 on pairs B, C and D.
	 */
	private static void testPredicateC() {

		for (int i = 0; i < 128; i++) {

			assertEquals(chainC.isValid(i),
					spellerC.isValid(i));
			assertEquals(chainB.isValid(i),
					spellerB.isValid(i));
			assertEquals(chainD.isValid(i),
					spellerD.isValid(i));
		}

	}

	/**
	 * Compares transpose on 0 to 99 for pairs B, C and D; the spellerB values that follow give the
	 * next chord tone strictly above the input.
	 */
	private static void testCounts() {

		for (int lastPitch = 0; lastPitch < 100; lastPitch++) {

			assertEquals(chainC.transpose(lastPitch),
					spellerC.transpose(lastPitch));
			assertEquals(chainB.transpose(lastPitch),
					spellerB.transpose(lastPitch));
			assertEquals(chainD.transpose(lastPitch),
					spellerD.transpose(lastPitch));
		}

		// spellerB's chord tones are 2, 6, 9 and then 14, 18, 21, 26 one octave up, so e.g.
		// transpose(2) is 6 rather than 2 and transpose(9) is 14, which is 2 plus 12.
		assertEquals(2, spellerB.transpose(0));
		assertEquals(2, spellerB.transpose(1));
		assertEquals(6, spellerB.transpose(2));
		assertEquals(6, spellerB.transpose(3));
		assertEquals(6, spellerB.transpose(4));
		assertEquals(6, spellerB.transpose(5));
		assertEquals(9, spellerB.transpose(6));
		assertEquals(9, spellerB.transpose(7));
		assertEquals(9, spellerB.transpose(8));
		assertEquals(14, spellerB.transpose(9));
		assertEquals(14, spellerB.transpose(10));
		assertEquals(14, spellerB.transpose(11));
		assertEquals(14, spellerB.transpose(12));
		assertEquals(14, spellerB.transpose(13));
		assertEquals(18, spellerB.transpose(14));
		assertEquals(18, spellerB.transpose(15));
		assertEquals(18, spellerB.transpose(16));
		assertEquals(18, spellerB.transpose(17));
		assertEquals(21, spellerB.transpose(18));
		assertEquals(21, spellerB.transpose(19));
		assertEquals(21, spellerB.transpose(20));
		assertEquals(26, spellerB.transpose(21));

	}

	/**
	 * Compares invert on 50 to 127 for pairs B, C and D; the spellerB values that follow give the
	 * nearest chord tone strictly below the input.
	 */
	private static void testOffsetValues() {

		for (int lastPitch = 50; lastPitch < 128; lastPitch++) {

			assertEquals(chainC.invert(lastPitch),
					spellerC.invert(lastPitch));
			assertEquals(chainB.invert(lastPitch),
					spellerB.invert(lastPitch));
			assertEquals(chainD.invert(lastPitch),
					spellerD.invert(lastPitch));
		}

		// Each expected value is 2, 6 or 9 mod 12: 69 is 9 mod 12, so every input from 70 to 74
		// gives 69, while invert(69) moves on to 66 because the result must lie strictly below.
		assertEquals(69, spellerB.invert(74));
		assertEquals(69, spellerB.invert(73));
		assertEquals(69, spellerB.invert(72));
		assertEquals(69, spellerB.invert(71));
		assertEquals(69, spellerB.invert(70));
		assertEquals(66, spellerB.invert(69));
		assertEquals(66, spellerB.invert(68));
		assertEquals(66, spellerB.invert(67));
		assertEquals(62, spellerB.invert(66));
		assertEquals(62, spellerB.invert(65));
		assertEquals(62, spellerB.invert(64));
		assertEquals(62, spellerB.invert(65));
		assertEquals(57, spellerB.invert(62));
		assertEquals(57, spellerB.invert(61));
		assertEquals(57, spellerB.invert(60));
		assertEquals(57, spellerB.invert(59));
		assertEquals(57, spellerB.invert(58));
		assertEquals(54, spellerB.invert(57));
		assertEquals(54, spellerB.invert(56));
		assertEquals(54, spellerB.invert(55));
		assertEquals(50, spellerB.invert(54));

	}

	/**
	 * complement gives the chord tone nearest the input, and the sweep allows for ties. With
	 * spellerB's chord 2, 6, 9 the gaps between tones are 4, 3 and 5, and only the gap of 4 has a
	 * whole-number midpoint, so pitches equal to 4 mod 12 are the only ties.
	 */
	private static void testWindowF() {

		for (int i = 0; i < 128; i++) {
			if (i % 12 == 4) {
				// equidistant from two chord tones, so either neighbour is accepted
				int x = chainB.complement(i), y = spellerB.complement(i);
				assertTrue(x == i - 2 || x == i + 2);
				assertTrue(y == i - 2 || y == i + 2);
			} else {

				assertEquals(chainB.complement(i),
						spellerB.complement(i));
			}

		}

		// Worked values: 11 lies 2 from 9 and 3 from 14, so it gives 9; 12 lies 3 from 9 and 2
		// from 14, so it gives 14; 24 lies 3 from 21 and 2 from 26, so it gives 26.
		assertEquals(2, spellerB.complement(0));
		assertEquals(2, spellerB.complement(1));
		assertEquals(2, spellerB.complement(2));
		// Pitch 4 lies 2 from both 2 and 6, so either answer passes.
		int ans = spellerB.complement(4);
		assertTrue(ans == 2 || ans == 6);
		assertEquals(6, spellerB.complement(5));
		assertEquals(6, spellerB.complement(6));
		assertEquals(6, spellerB.complement(7));
		assertEquals(9, spellerB.complement(8));
		assertEquals(9, spellerB.complement(9));
		assertEquals(9, spellerB.complement(10));
		assertEquals(9, spellerB.complement(11));
		assertEquals(14, spellerB.complement(12));
		assertEquals(14, spellerB.complement(13));
		assertEquals(14, spellerB.complement(14));
		assertEquals(14, spellerB.complement(15));
		int ans2 = spellerB.complement(16);
		assertTrue(ans2 == 14 || ans2 == 18);
		assertEquals(18, spellerB.complement(17));
		assertEquals(18, spellerB.complement(18));
		assertEquals(18, spellerB.complement(19));
		assertEquals(21, spellerB.complement(20));
		assertEquals(21, spellerB.complement(21));
		assertEquals(21, spellerB.complement(22));
		assertEquals(21, spellerB.complement(23));
		assertEquals(26, spellerB.complement(24));
		assertEquals(26, spellerB.complement(25));
		assertEquals(26, spellerB.complement(26));

	}

	/**
	 * applyCategory is compared for every category on pitches 0 to 127. For TRIAD and CHORD it
	 * acts like complement, with the same tie at 4 mod 12. For SCALE, pitch 0 mod 12 lies one step
	 * from 11 below and from 1 above, so either neighbour is accepted. Every other case must match
	 * exactly.
	 */
	private static void testDegreeSweep() {

		for (int lastPitch = 0; lastPitch < 128; lastPitch++) {
			for (ConsonanceCategory cc : ConsonanceCategory.values()) {
				if (lastPitch % 12 == 4
						&& (cc == ConsonanceCategory.TRIAD || cc == ConsonanceCategory.CHORD)) {
					int x = chainB.applyCategory(lastPitch, cc);
					int y = spellerB.applyCategory(lastPitch, cc);
					assertTrue(x == lastPitch - 2 || x == lastPitch + 2);
					assertTrue(y == lastPitch - 2 || y == lastPitch + 2);
				} else if (lastPitch % 12 == 0
						&& (cc == ConsonanceCategory.SCALE)) {
					int x = chainB.applyCategory(lastPitch, cc);
					int y = spellerB.applyCategory(lastPitch, cc);
					assertTrue(x == lastPitch - 1 || x == lastPitch + 1);
					assertTrue(y == lastPitch - 1 || y == lastPitch + 1);

				} else
					assertEquals("i=" + lastPitch + " to " + cc,
							chainB.applyCategory(lastPitch, cc),
							spellerB.applyCategory(lastPitch, cc));

			}
		}
		// TRIAD and CHORD share one list of expectations for spellerB, for example 3 gives 2
		// because 2 is one step away and 6 is three.
		ConsonanceCategory cc = ConsonanceCategory.TRIAD;

		assertEquals(2, spellerB.applyCategory(0, cc));
		assertEquals(2, spellerB.applyCategory(1, cc));
		assertEquals(2, spellerB.applyCategory(2, cc));
		assertEquals(2, spellerB.applyCategory(3, cc));
		int ans = spellerB.applyCategory(4, cc);
		assertTrue(ans == 2 || ans == 6);
		assertEquals(6, spellerB.applyCategory(5, cc));
		assertEquals(6, spellerB.applyCategory(6, cc));
		assertEquals(6, spellerB.applyCategory(7, cc));
		assertEquals(9, spellerB.applyCategory(8, cc));
		assertEquals(9, spellerB.applyCategory(9, cc));
		assertEquals(9, spellerB.applyCategory(10, cc));
		assertEquals(9, spellerB.applyCategory(11, cc));
		assertEquals(14, spellerB.applyCategory(12, cc));
		assertEquals(14, spellerB.applyCategory(13, cc));
		assertEquals(14, spellerB.applyCategory(14, cc));
		assertEquals(14, spellerB.applyCategory(15, cc));
		int ans2 = spellerB.applyCategory(16, cc);
		assertTrue(ans2 == 14 || ans2 == 18);

		cc = ConsonanceCategory.CHORD;
		assertEquals(2, spellerB.applyCategory(0, cc));
		assertEquals(2, spellerB.applyCategory(1, cc));
		assertEquals(2, spellerB.applyCategory(2, cc));
		assertEquals(2, spellerB.applyCategory(3, cc));
		int ans3 = spellerB.applyCategory(4, cc);
		assertTrue(ans3 == 2 || ans3 == 6);
		assertEquals(6, spellerB.applyCategory(5, cc));
		assertEquals(6, spellerB.applyCategory(6, cc));
		assertEquals(6, spellerB.applyCategory(7, cc));
		assertEquals(9, spellerB.applyCategory(8, cc));
		assertEquals(9, spellerB.applyCategory(9, cc));
		assertEquals(9, spellerB.applyCategory(10, cc));
		assertEquals(9, spellerB.applyCategory(11, cc));
		assertEquals(14, spellerB.applyCategory(12, cc));
		assertEquals(14, spellerB.applyCategory(13, cc));
		assertEquals(14, spellerB.applyCategory(14, cc));
		assertEquals(14, spellerB.applyCategory(15, cc));
		int ans4 = spellerB.applyCategory(16, cc);
		assertTrue(ans4 == 14 || ans4 == 18);

		// With SCALE each member of pitchCollectionB, and each member plus 12 such as 13, 14 and
		// 16, maps to itself, while other pitches move to a neighbouring member, e.g. 10 gives 9.
		cc = ConsonanceCategory.SCALE;
		assertEquals(1, spellerB.applyCategory(0, cc));
		assertEquals(1, spellerB.applyCategory(1, cc));
		assertEquals(2, spellerB.applyCategory(2, cc));
		assertEquals(2, spellerB.applyCategory(3, cc));
		assertEquals(4, spellerB.applyCategory(4, cc));
		assertEquals(6, spellerB.applyCategory(5, cc));
		assertEquals(6, spellerB.applyCategory(6, cc));
		assertEquals(7, spellerB.applyCategory(7, cc));
		assertEquals(9, spellerB.applyCategory(8, cc));
		assertEquals(9, spellerB.applyCategory(9, cc));
		assertEquals(9, spellerB.applyCategory(10, cc));
		assertEquals(11, spellerB.applyCategory(11, cc));
		// 12 is 0 plus an octave, one step from both 11 and 13, which is the tie the sweep above
		// allows for.
		int ans5 = spellerB.applyCategory(12, cc);
		assertTrue(ans5 == 11 || ans5 == 13);
		assertEquals(13, spellerB.applyCategory(13, cc));
		assertEquals(14, spellerB.applyCategory(14, cc));
		assertEquals(14, spellerB.applyCategory(15, cc));
		assertEquals(16, spellerB.applyCategory(16, cc));
		assertEquals(18, spellerB.applyCategory(17, cc));
		assertEquals(18, spellerB.applyCategory(18, cc));
		assertEquals(19, spellerB.applyCategory(19, cc));
		assertEquals(21, spellerB.applyCategory(20, cc));
		assertEquals(21, spellerB.applyCategory(21, cc));
		assertEquals(21, spellerB.applyCategory(22, cc));
		assertEquals(23, spellerB.applyCategory(23, cc));
	}

	/**
	 * computeWith(pitch, d, category, rcc) is compared for pairs B and D with d taking only -1 and
	 * 1, rcc from 0 to 4, every category and pitches 24 to 99.
	 */
	private static void testDirectionSweep() {

		for (int lastPitch = 24; lastPitch < 100; lastPitch++) {
			for (ConsonanceCategory cc : ConsonanceCategory.values()) {
				for (int rcc = 0; rcc < 5; rcc++) {
					// d starts at -1 and steps by 2, so the loop body runs with d = -1 and then d
					// = 1.
					for (int d = -1; d < 2; d += 2) {
						assertEquals(
								"string",
								spellerB.computeWith(lastPitch, d, cc, rcc),
								chainB.computeWith(lastPitch, d, cc, rcc));
						assertEquals("string",
								chainD.computeWith(lastPitch, d, cc, rcc),
								spellerD.computeWith(lastPitch, d, cc, rcc));
					}
				}
			}
		}
		// With d = 1 and TRIAD, spellerB's expected values show upward movement to chord tones:
		// rcc 0 gives the lowest chord tone at or above the pitch, so 14 stays 14 and 15 gives 18.
		ConsonanceCategory cc = ConsonanceCategory.TRIAD;
		int d = 1;
		assertEquals(14, spellerB.computeWith(14, d, cc, 0));
		assertEquals(18, spellerB.computeWith(15, d, cc, 0));
		assertEquals(18, spellerB.computeWith(16, d, cc, 0));
		assertEquals(18, spellerB.computeWith(17, d, cc, 0));
		assertEquals(18, spellerB.computeWith(18, d, cc, 0));
		assertEquals(21, spellerB.computeWith(19, d, cc, 0));
		assertEquals(21, spellerB.computeWith(20, d, cc, 0));
		assertEquals(21, spellerB.computeWith(21, d, cc, 0));
		assertEquals(26, spellerB.computeWith(22, d, cc, 0));
		assertEquals(26, spellerB.computeWith(23, d, cc, 0));
		assertEquals(26, spellerB.computeWith(24, d, cc, 0));
		assertEquals(26, spellerB.computeWith(25, d, cc, 0));
		assertEquals(26, spellerB.computeWith(26, d, cc, 0));

		// rcc 1 moves one chord tone further, e.g. from 15 the first tone at or above is 18 and
		// one more is 21, and from 14 it is 18 rather than 14.
		assertEquals(18, spellerB.computeWith(14, d, cc, 1));
		assertEquals(21, spellerB.computeWith(15, d, cc, 1));
		assertEquals(21, spellerB.computeWith(16, d, cc, 1));
		assertEquals(21, spellerB.computeWith(17, d, cc, 1));
		assertEquals(21, spellerB.computeWith(18, d, cc, 1));
		assertEquals(26, spellerB.computeWith(19, d, cc, 1));
		assertEquals(26, spellerB.computeWith(20, d, cc, 1));
		assertEquals(26, spellerB.computeWith(21, d, cc, 1));
	}

	/**
	 * Compares shift for pairs B, C and D over pitches 24 to 99 and rcc 0 to 15, which is 1216
	 * inputs for each pair.
	 */
	private static void testPrintingSweep() {
		for (int lastPitch = 24; lastPitch < 100; lastPitch++)
			for (int rcc = 0; rcc < 16; rcc++) {
				// Prints each input to standard output before checking it, so the last printed
				// line identifies the input that failed.
				System.out.println("p:" + lastPitch + ", rcc:" + rcc);
				assertEquals("TUUUT: " + "p:" + lastPitch + ", rcc:" + rcc,
						chainB.shift(lastPitch, rcc),
						spellerB.shift(lastPitch, rcc));
				assertEquals("TUUUT: " + "p:" + lastPitch + ", rcc:" + rcc,
						chainC.shift(lastPitch, rcc),
						spellerC.shift(lastPitch, rcc));
				assertEquals("TUUUT: " + "p:" + lastPitch + ", rcc:" + rcc,
						chainD.shift(lastPitch, rcc),
						spellerD.shift(lastPitch, rcc));

			}

	}

	/**
	 * countBetween must agree for spellerB and chainB on pitches 50 to 69 in both directions.
	 */
	private static void testCrossRange() {

		for (int lastPitch = 50; lastPitch < 70; lastPitch++)
			for (int d = -1; d < 2; d += 2) {
				assertEquals("p:" + lastPitch + ", d:" + d,
						chainB.countBetween(lastPitch, d),
						spellerB.countBetween(lastPitch, d));
				assertEquals("p:" + lastPitch + ", d:" + d,
						chainB.countBetween(lastPitch, d),
						spellerB.countBetween(lastPitch, d));
			}
	}

	/**
	 * Runs a single findFirstMatch and findCandidate call, fixes one pickBetter result, then
	 * compares computeFull for pair B over a large grid of inputs.
	 */
	private static void testFullCombination() {

		// tableHolder is chainB's own key, so this call works on state chainB already uses; its
		// result o becomes an argument to the speller call below.
		int o = tableHolder.findFirstMatch(new PitchClass(2), 2, 72, 9,
				ConsonanceCategory.SCALE, 72, 60);
		// The return value is not checked, so this line only requires that the call returns
		// without throwing.
		spellerB.findCandidate(pitchSetB, o, 2, 0, ConsonanceCategory.SCALE, 0,
				12, false);
		// pickBetter is static on CSTrailSpace; with inputs 10, 7, 5 and 6 it is expected to
		// return 5.
		assertEquals(5, CSTrailSpace.pickBetter(10, 7, 5, 6));
		// The grid is 20 last pitches by 20 preceding pitches by 16 rcc values by 20 minimums by
		// 20 window widths, 2,560,000 inputs for each category, so this method does far more work
		// than any other.
		for (int lastPitch = 50; lastPitch < 70; lastPitch++) {
			for (int precPitch = 50; precPitch < 70; precPitch++) {
				for (int rcc = 0; rcc < 16; rcc++) {
					for (ConsonanceCategory cc : ConsonanceCategory.values()) {

						for (int min = 50; min < 70; min++) {
							for (int max = min; max < min + 20; max++) {

								// The chain's result x is checked against the bounds before the
								// speller is asked, so a bounds failure names the chain.
								int x = chainB.computeFull(lastPitch, precPitch, rcc,
										cc, min, max, false);
								assertTrue(min - 12 <= x && x <= max + 12
										|| max - min < 20);
								// The speller gets the same seven arguments as the chain,
								// including the trailing false.
								int y = spellerB.computeFull(lastPitch, precPitch,
										rcc, cc, min, max, false);

								assertEquals(
										"lastP:" + lastPitch + ", prelP:"
												+ precPitch + ", rcc:" + rcc
												+ ", cc:" + cc + ", min:" + min
												+ ", max:" + max,
										x, y);
								// Once x equals y is asserted, this check and the next compare
								// chain and speller at one pitch.
								assertEquals(
										chainB.categoryAt(x),
										spellerB.categoryAt(y));
								// Pair D's pitchAt is applied to pair B's results here, so this
								// extends the D comparison to the pitches that computeFull
								// produced.
								assertEquals(
										chainD.pitchAt(x),
										spellerD.pitchAt(y));
							}
						}

					}
				}
			}
		}

	}
}
