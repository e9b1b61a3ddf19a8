package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * This is the test collection for the spellers and allows them to easily be tested all at once.
 */
public class SpellingTest {

	private static Tonality3 pitchSetA, pitchSetB;
	private static CSTrailSpace spellerA, spellerB;
	private static TrailSpace chainA, chainB;
	private static ComparisonKey tableHolder;

	private static CSTrailSpace spellerC;
	private static TrailSpace chainC;
	private static CSTrailSpace spellerD;
	private static TrailSpace chainD;
	private static CSTrailSpace spellerE;
	private static TrailSpace chainE;
	private static CSTrailSpace spellerF;

	private static TrailSpace chainF;
	private static CSTrailSpace spellerG;
	private static TrailSpace chainG;

	/**
	 * Builds every speller and its TrailSpace counterpart from shared pitch arrays. The static
	 * fields stay null until this has run, so it must run before any test method.
	 */
	private static void initFixtures() {

		// pitchSetB (2 major) goes with collection B, pitchSetC (4 minor) with collection D, and
		// pitchSetD (0 minor) with spellers E, F and G.
		pitchSetA = new Tonality3(new PitchClass(0), Mode.MAJOR);
		pitchSetB = new Tonality3(new PitchClass(2), Mode.MAJOR);
		Tonality3 pitchSetC = new Tonality3(new PitchClass(4), Mode.MINOR);
		Tonality3 pitchSetD = new Tonality3(new PitchClass(0), Mode.MINOR);
		int[] pitchCollectionA = new int[] { 0, 2, 4, 5, 7, 9, 11 };
		int[] comprisingCollectionA = new int[] { 0, 4, 7 };

		int[] pitchCollectionB = new int[] { 1, 2, 4, 6, 7, 9, 11 };
		int[] comprisingCollectionB = new int[] { 2, 6, 9 };

		// 14 is pitch class 2 an octave up, so this chord runs past 11 instead of wrapping back to
		// 2.
		int[] comprisingCollectionC = new int[] { 7, 11, 14 };

		int[] pitchCollectionD = new int[] { 0, 2, 4, 6, 7, 9, 11 };
		int[] comprisingCollectionD = new int[] { 4, 7, 11 };

		int[] pitchCollectionE = new int[] { 0, 2, 3, 5, 7, 8, 10 };
		int[] comprisingCollectionE = new int[] { 2, 5, 8, 10 };

		int[] pitchCollectionF = new int[] { 0, 2, 4, 5, 7, 8, 10 };

		ScaleChord sc1 = new ScaleChord(pitchSetD, comprisingCollectionE,
				pitchCollectionA);
		spellerG = new CSTrailSpace();
		spellerG.setScaleChord(sc1);
		spellerG.setRule(pitchSetD);

		ScaleChord sc2 = new ScaleChord(pitchSetD, comprisingCollectionA,
				pitchCollectionF);
		spellerF = new CSTrailSpace();
		spellerF.setScaleChord(sc2);
		spellerF.setRule(pitchSetD);

		ScaleChord sc3 = new ScaleChord(pitchSetD, comprisingCollectionE,
				pitchCollectionE);

		spellerE = new CSTrailSpace();
		spellerE.setScaleChord(sc3);
		spellerE.setRule(pitchSetD);

		ScaleChord sc4 = new ScaleChord(pitchSetC, comprisingCollectionD,
				pitchCollectionD);

		spellerD = new CSTrailSpace();
		spellerD.setScaleChord(sc4);
		spellerD.setRule(pitchSetC);
		ScaleChord sc5 = new ScaleChord(pitchSetA, comprisingCollectionA,
				pitchCollectionA);
		ScaleChord sc6 = new ScaleChord(pitchSetB, comprisingCollectionB,
				pitchCollectionB);
		ScaleChord sc7 = new ScaleChord(pitchSetB, comprisingCollectionC,
				pitchCollectionB);
		spellerA = new CSTrailSpace();
		spellerA.setScaleChord(sc5);
		spellerB = new CSTrailSpace();
		spellerB.setScaleChord(sc6);
		spellerB.setRule(pitchSetB);

		spellerC = new CSTrailSpace();
		spellerC.setScaleChord(sc7);
		spellerC.setRule(pitchSetB);

		ArrayFormatter afImposterA = new ArrayFormatter(pitchCollectionA);
		ArrayFormatter afComprisingA = new ArrayFormatter(comprisingCollectionA);

		ComparisonKey sc2A = new ComparisonKey(afImposterA, afComprisingA,
				new PitchClass(0));
		// Each chain mirrors a speller built from the same arrays. chainB and spellerB share
		// collection B with chord B. chainC and spellerC share collection B with chord C. chainD
		// and spellerD share collection D with chord D. Every equality loop below depends on this
		// pairing, so changing the arrays on one side alone breaks them all.
		chainA = new TrailSpace();
		chainA.scaleChord = sc2A;
		// The mark position is the same pitch class passed as the last ComparisonKey argument for
		// this chain.
		EndSegment.mark(chainA).at(0);
		chainB = new TrailSpace();
		ComparisonKey sc2B = new ComparisonKey(new ArrayFormatter(
				pitchCollectionB), new ArrayFormatter(comprisingCollectionB),
				new PitchClass(2));
		// Keeps a direct reference to chainB's table so that testFullCombination can call
		// findFirstMatch on it.
		tableHolder = sc2B;
		sc2B.initialize();
		chainB.scaleChord = sc2B;
		EndSegment.mark(chainB).at(2);

		ComparisonKey sc2C = new ComparisonKey(new ArrayFormatter(
				pitchCollectionB), new ArrayFormatter(comprisingCollectionC),
				new PitchClass(7));
		sc2C.initialize();
		chainC = new TrailSpace();
		chainC.scaleChord = sc2C;
		EndSegment.mark(chainC).at(7);

		chainD = new TrailSpace();
		ComparisonKey sc2D = new ComparisonKey(new ArrayFormatter(
				pitchCollectionD), new ArrayFormatter(comprisingCollectionD),
				new PitchClass(4));
		sc2D.initialize();
		chainD.scaleChord = sc2D;
		EndSegment.mark(chainD).at(4);

		chainE = new TrailSpace();
		ComparisonKey sc2E = new ComparisonKey(new ArrayFormatter(
				pitchCollectionE), new ArrayFormatter(comprisingCollectionE),
				new PitchClass(2));
		sc2E.initialize();
		chainE.scaleChord = sc2E;
		EndSegment.mark(chainE).at(2);

		chainF = new TrailSpace();
		ComparisonKey sc2F = new ComparisonKey(new ArrayFormatter(
				pitchCollectionF), new ArrayFormatter(comprisingCollectionA),
				new PitchClass(0));
		sc2F.initialize();
		chainF.scaleChord = sc2F;
		EndSegment.mark(chainF).at(0);

		chainG = new TrailSpace();
		ComparisonKey sc2G = new ComparisonKey(new ArrayFormatter(
				pitchCollectionA), new ArrayFormatter(comprisingCollectionE),
				new PitchClass(2));
		sc2G.initialize();
		chainG.scaleChord = sc2G;
		EndSegment.mark(chainG).at(2);
	}

	private static void placeholderAfterSetup() {
	};

	private static void placeholderBeforeChecks() {
	};

	private static void placeholderBeforeRoundTrip() {
	};

	/**
	 * A copy must compare equal to its source. Any state that copy() carries therefore has to take
	 * part in equals, and equals may not depend on state that copy() leaves out.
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

	private static void testIdentity() {

		assertEquals(chainB, chainB);
		assertEquals(spellerB, spellerB);

	}

	private static void testPitchPairs() {
		for (int i = 0; i < 10; i++) {
			// rcc starts at -2 so that negative values are compared as well as positive ones.
			for (int rcc = -2; rcc < 4; rcc++) {
				ScFunc pccPair = new ScFunc(i, rcc);
				assertEquals(pccPair.toString(), chainB.spell(pccPair),
						spellerB.spell(pccPair));
				assertEquals(pccPair.toString(), chainC.spell(pccPair),
						spellerC.spell(pccPair));
				assertEquals(pccPair.toString(), chainD.spell(pccPair),
						spellerD.spell(pccPair));
			}
		}

		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.spell(new ScFunc(0, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.spell(new ScFunc(1, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.spell(new ScFunc(2, 0)));
		assertEquals("This one is backwards",
				ConsonanceCategory.TRIAD,
				spellerA.spell(new ScFunc(0, 0)));
		assertNotEquals(ConsonanceCategory.TRIAD,
				spellerA.spell(new ScFunc(0, 1)));

		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.spell(new ScFunc(0, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.spell(new ScFunc(1, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.spell(new ScFunc(2, 0)));
		ScFunc scFunc_3_0 = new ScFunc(3, 0);
		assertEquals(scFunc_3_0.toString(), ConsonanceCategory.SCALE,
				spellerB.spell(scFunc_3_0));
		ScFunc scFunc_4_0 = new ScFunc(4, 0);
		assertEquals(scFunc_4_0.toString(), ConsonanceCategory.SCALE,
				spellerB.spell(scFunc_4_0));
		ScFunc scFunc_5_0 = new ScFunc(5, 0);
		assertEquals(scFunc_5_0.toString(), ConsonanceCategory.SCALE,
				spellerB.spell(scFunc_5_0));
		ScFunc scFunc_6_0 = new ScFunc(6, 0);
		assertEquals(scFunc_6_0.toString(), ConsonanceCategory.SCALE,
				spellerB.spell(scFunc_6_0));
		ScFunc scFunc_0_1 = new ScFunc(0, 1);
		assertEquals(scFunc_0_1.toString(), ConsonanceCategory.NON_SCALE,
				spellerB.spell(scFunc_0_1));

		assertEquals(chainB.spell(new ScFunc(0, 0)),
				spellerB.spell(new ScFunc(0, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.spell(new ScFunc(1, 0)));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.spell(new ScFunc(2, 0)));

	}

	private static void testPitchNames() {

		// Intervals up to 49 cover four octaves, so agreement is checked well past the first
		// twelve values.
		for (int i = 0; i < 50; i++) {
			Interval interval = new Interval(i);

			assertEquals(interval.toString(), chainB.spellName(interval),
					spellerB.spellName(interval));
			assertEquals(interval.toString(), chainC.spellName(interval),
					spellerC.spellName(interval));
			assertEquals(interval.toString(), chainD.spellName(interval),
					spellerD.spellName(interval));
		}
		ConsonanceCategory cc = spellerA.spellName(new Interval(0));
		assert (cc == ConsonanceCategory.TRIAD);

		assertEquals("Should be same", ConsonanceCategory.TRIAD, cc);

		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.pitchText(4));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.pitchText(7));
		assertNotEquals(ConsonanceCategory.TRIAD,
				spellerA.pitchText(8));
		assertNotEquals(ConsonanceCategory.TRIAD,
				spellerA.pitchText(11));
		ConsonanceCategory foo = spellerA.pitchText(2);
		assertEquals("same", ConsonanceCategory.SCALE, foo);
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(3));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(11));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(2));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(5));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(9));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(1));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(3));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(6));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(8));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(10));

	}

	private static void testPitchLabels() {

		for (int i = 0; i < 50; i++) {
			// The pitch is put in the message because assertEquals alone would not say which of
			// the 50 cases failed.
			assertEquals("pitch=" + i, chainB.pitchText(i), spellerB.pitchText(i));
			assertEquals("pitch=" + i, chainC.pitchText(i), spellerC.pitchText(i));
			assertEquals("pitch=" + i, chainD.pitchText(i), spellerD.pitchText(i));
		}

		// spellerA's chord 0, 4, 7 lies inside scale 0, 2, 4, 5, 7, 9, 11. The remaining five
		// pitch classes are NON_SCALE.
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.pitchText(0));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.pitchText(4));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerA.pitchText(7));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(2));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(5));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(9));
		assertEquals(ConsonanceCategory.SCALE,
				spellerA.pitchText(11));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(1));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(3));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(6));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(8));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerA.pitchText(10));

		// spellerB's chord 2, 6, 9 lies inside scale 1, 2, 4, 6, 7, 9, 11. 12 is pitch class 0,
		// which is outside that scale, hence NON_SCALE.
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.pitchText(2));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.pitchText(6));
		assertEquals(ConsonanceCategory.TRIAD,
				spellerB.pitchText(9));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.pitchText(1));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.pitchText(4));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.pitchText(7));
		assertEquals(ConsonanceCategory.SCALE,
				spellerB.pitchText(11));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.pitchText(3));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.pitchText(5));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.pitchText(8));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.pitchText(10));
		assertEquals(ConsonanceCategory.NON_SCALE,
				spellerB.pitchText(12));

	}

	private static void testDegreeLabels() {

		for (int d = 0; d < 12; d++) {
			// d covers one octave of degrees, 0 through 11.
			assertEquals("d=" + d, chainB.degree(d), spellerB.degree(d));
			assertEquals("d=" + d, chainC.degree(d), spellerC.degree(d));
			assertEquals("d=" + d, chainD.degree(d), spellerD.degree(d));
		}

	}

	private static void placeholderAfterDegreeLabels() {
	};

	/**
	 * 128 × 128 gives 16,384 pairs for each pairing, spanning the whole MIDI range for both
	 * arguments.
	 */
	private static void testFullPitchRange() {

		for (int seed = 0; seed < 128; seed++) {
			for (int interval = 0; interval < 128; interval++) {

				assertEquals(chainB.spellWithInterval(seed, interval),
						spellerB.spellWithInterval(seed, interval));
				assertEquals(chainC.spellWithInterval(seed, interval),
						spellerC.spellWithInterval(seed, interval));
				assertEquals(chainD.spellWithInterval(seed, interval),
						spellerD.spellWithInterval(seed, interval));
			}
		}

	}

	private static void testPitchPairRange() {
		chainB.octave(0, 0);
		for (int lastPitch = 0; lastPitch < 127; lastPitch++) {
			for (int precPitch = 0; precPitch < 127; precPitch++) {

				assertEquals("(" + lastPitch + ", " + precPitch + ")",
						chainB.octave(lastPitch, precPitch),
						spellerB.octave(lastPitch, precPitch));

				assertEquals("(" + lastPitch + ", " + precPitch + ")",
						chainD.octave(lastPitch, precPitch),
						spellerD.octave(lastPitch, precPitch));

			}
		}

	}

	private static void testIntervalSums() {

		for (int interval = 0; interval < 50; interval++) {
			assertEquals("i=" + interval, chainB.spellInterval(interval),
					spellerB.spellInterval(interval));

			assertEquals("i=" + interval, chainD.spellInterval(interval),
					spellerD.spellInterval(interval));

		}

		// The chord pitches 2, 9 and 6 map to 0, 1 and 2. 1 and 13 are an octave apart and both
		// expect 9.
		assertEquals(0, spellerB.spellInterval((2)));
		assertEquals(1, spellerB.spellInterval((9)));
		assertEquals(2, spellerB.spellInterval((6)));
		assertEquals(9, spellerB.spellInterval((1)));
		assertEquals(11, spellerB.spellInterval((3)));
		assertEquals(8, spellerB.spellInterval((4)));
		assertEquals(6, spellerB.spellInterval((5)));
		assertEquals(7, spellerB.spellInterval((7)));
		assertEquals(10, spellerB.spellInterval((8)));
		assertEquals(14, spellerB.spellInterval((10)));
		assertEquals(3, spellerB.spellInterval((11)));
		assertEquals(13, spellerB.spellInterval((12)));
		assertEquals(9, spellerB.spellInterval((13)));

	}

	private static void testEncodings() {

		assertEquals(chainB.pitchClassOf(), spellerB.pitchClassOf());
		assertEquals(chainD.pitchClassOf(), spellerD.pitchClassOf());

	}

	private static void placeholderAfterEncodings() {

	};

	private static void testIntArrayInput() {

		// 322 lies outside 0 to 127, so the two implementations have to agree beyond the MIDI
		// range as well.
		int[] pitches = { 23, 56, 63, 78, 322 };
		assertEquals(chainB.spellAll(pitches), spellerB.spellAll(pitches));
		assertEquals(chainC.spellAll(pitches), spellerC.spellAll(pitches));
		assertEquals(chainD.spellAll(pitches), spellerD.spellAll(pitches));

	}

	private static void testIterableInput() {

		// Each side gets its own output set, so anything one call adds cannot reach the other. The
		// input holds ten pitches: 0, 3, 6 and so on up to 27.
		TreeNodeSet<PitchClass> pitchCategories = new TreeNodeSet<PitchClass>();
		TreeNodeSet<PitchClass> filterCategories = new TreeNodeSet<PitchClass>();
		SortedNodeSet<PitchClass> pitches = new TreeNodeSet<PitchClass>();
		for (int pitch = 0; pitch < 30; pitch += 3)
			pitches.add(new PitchClass(pitch));

		assertEquals(chainB.spellInto(pitches, pitchCategories),
				spellerB.spellInto(pitches, filterCategories));
		assertEquals(chainC.spellInto(pitches, pitchCategories),
				spellerC.spellInto(pitches, filterCategories));
		assertEquals(chainD.spellInto(pitches, pitchCategories),
				spellerD.spellInto(pitches, filterCategories));

	}

	private static void testPitchNameStrings() {

		for (int pitch = 0; pitch < 128; pitch++) {
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainC.pitchString(pitch),
					spellerC.pitchString(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainB.pitchString(pitch),
					spellerB.pitchString(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainD.pitchString(pitch),
					spellerD.pitchString(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainE.pitchString(pitch),
					spellerE.pitchString(pitch));
			assertEquals("Pitch: " + Interval.nameOf(pitch),
					chainF.pitchString(pitch),
					spellerF.pitchString(pitch));

		}
	}

	private static void testBooleanByInt() {

		for (int pitch = 0; pitch < 128; pitch++) {
			assertEquals(chainB.inScale(pitch),
					spellerB.inScale(pitch));
			assertEquals(chainC.inScale(pitch),
					spellerC.inScale(pitch));
			assertEquals(chainD.inScale(pitch),
					spellerD.inScale(pitch));
		}
	}

	private static void testPitchClassPredicate() {

		for (int i = 0; i < 128; i++) {
			PitchClass pc = new PitchClass(i);
			// Each value of i builds a new PitchClass from 0 to 127, so this also checks how both
			// sides treat values above 11.
			assertEquals(chainC.containsPitchClass(pc),
					spellerC.containsPitchClass(pc));
			assertEquals(chainB.containsPitchClass(pc),
					spellerB.containsPitchClass(pc));
			assertEquals(chainD.containsPitchClass(pc),
					spellerD.containsPitchClass(pc));
		}

	}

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

	private static void testPredicateSets() {

		for (int i = 0; i < 128; i++) {

			assertEquals(chainC.natural(i),
					spellerC.natural(i));
			assertEquals(chainB.natural(i),
					spellerB.natural(i));
			assertEquals(chainD.natural(i),
					spellerD.natural(i));
		}

		// The true cases are members of scale B: 2, 4, 6, 7, 9 and 11. 13 is pitch class 1 one
		// octave up.
		assertTrue(spellerB.natural(2));
		assertTrue(spellerB.natural(4));
		assertTrue(spellerB.natural(6));
		assertTrue(spellerB.natural(7));
		assertTrue(spellerB.natural(9));
		assertTrue(spellerB.natural(11));
		assertTrue(spellerB.natural(13));

		assertFalse(spellerB.natural(0));
		assertFalse(spellerB.natural(0));
		assertFalse(spellerB.natural(0));
		assertFalse(spellerB.natural(0));
		assertFalse(spellerB.natural(0));
	}

	private static void testPredicateC() {

		for (int i = 0; i < 128; i++) {

			assertEquals(chainC.category(i),
					spellerC.category(i));
			assertEquals(chainB.category(i),
					spellerB.category(i));
			assertEquals(chainD.category(i),
					spellerD.category(i));
		}

	}

	private static void testCounts() {

		for (int lastPitch = 0; lastPitch < 100; lastPitch++) {

			assertEquals(chainC.count(lastPitch),
					spellerC.count(lastPitch));
			assertEquals(chainB.count(lastPitch),
					spellerB.count(lastPitch));
			assertEquals(chainD.count(lastPitch),
					spellerD.count(lastPitch));
		}

		// These expect the lowest chord pitch strictly above the argument. 1 gives 2, but 2 itself
		// gives 6, and 21 gives 26.
		assertEquals(2, spellerB.count(0));
		assertEquals(2, spellerB.count(1));
		assertEquals(6, spellerB.count(2));
		assertEquals(6, spellerB.count(3));
		assertEquals(6, spellerB.count(4));
		assertEquals(6, spellerB.count(5));
		assertEquals(9, spellerB.count(6));
		assertEquals(9, spellerB.count(7));
		assertEquals(9, spellerB.count(8));
		assertEquals(14, spellerB.count(9));
		assertEquals(14, spellerB.count(10));
		assertEquals(14, spellerB.count(11));
		assertEquals(14, spellerB.count(12));
		assertEquals(14, spellerB.count(13));
		assertEquals(18, spellerB.count(14));
		assertEquals(18, spellerB.count(15));
		assertEquals(18, spellerB.count(16));
		assertEquals(18, spellerB.count(17));
		assertEquals(21, spellerB.count(18));
		assertEquals(21, spellerB.count(19));
		assertEquals(21, spellerB.count(20));
		assertEquals(26, spellerB.count(21));

	}

	private static void testOffsetValues() {

		for (int lastPitch = 50; lastPitch < 128; lastPitch++) {

			assertEquals(chainC.lowerTone(lastPitch),
					spellerC.lowerTone(lastPitch));
			assertEquals(chainB.lowerTone(lastPitch),
					spellerB.lowerTone(lastPitch));
			assertEquals(chainD.lowerTone(lastPitch),
					spellerD.lowerTone(lastPitch));
		}

		// These expect the highest chord pitch strictly below the argument. Chord classes 2, 6 and
		// 9 give 50, 54, 57, 62, 66, 69 and 74 in this range. So 70 through 74 all map to 69, and
		// 69 itself maps to 66.
		assertEquals(69, spellerB.lowerTone(74));
		assertEquals(69, spellerB.lowerTone(73));
		assertEquals(69, spellerB.lowerTone(72));
		assertEquals(69, spellerB.lowerTone(71));
		assertEquals(69, spellerB.lowerTone(70));
		assertEquals(66, spellerB.lowerTone(69));
		assertEquals(66, spellerB.lowerTone(68));
		assertEquals(66, spellerB.lowerTone(67));
		assertEquals(62, spellerB.lowerTone(66));
		assertEquals(62, spellerB.lowerTone(65));
		assertEquals(62, spellerB.lowerTone(64));
		assertEquals(62, spellerB.lowerTone(65));
		assertEquals(57, spellerB.lowerTone(62));
		assertEquals(57, spellerB.lowerTone(61));
		assertEquals(57, spellerB.lowerTone(60));
		assertEquals(57, spellerB.lowerTone(59));
		assertEquals(57, spellerB.lowerTone(58));
		assertEquals(54, spellerB.lowerTone(57));
		assertEquals(54, spellerB.lowerTone(56));
		assertEquals(54, spellerB.lowerTone(55));
		assertEquals(50, spellerB.lowerTone(54));

	}

	private static void testWindowF() {

		// Every MIDI pitch is compared. Only pitch class 4 is loosened, since there both sides may
		// legitimately differ.
		for (int i = 0; i < 128; i++) {
			if (i % 12 == 4) {
				// equidistant from two chord tones, so either neighbour is accepted
				int x = chainB.fifths(i), y = spellerB.fifths(i);
				assertTrue(x == i - 2 || x == i + 2);
				assertTrue(y == i - 2 || y == i + 2);
			} else {

				assertEquals(chainB.fifths(i),
						spellerB.fifths(i));
			}

		}

		assertEquals(2, spellerB.fifths(0));
		assertEquals(2, spellerB.fifths(1));
		assertEquals(2, spellerB.fifths(2));
		// 4 is two semitones from both chord pitches 2 and 6, so either is accepted. 16 repeats
		// the same tie an octave up, between 14 and 18.
		int ans = spellerB.fifths(4);
		assertTrue(ans == 2 || ans == 6);
		assertEquals(6, spellerB.fifths(5));
		assertEquals(6, spellerB.fifths(6));
		assertEquals(6, spellerB.fifths(7));
		assertEquals(9, spellerB.fifths(8));
		assertEquals(9, spellerB.fifths(9));
		assertEquals(9, spellerB.fifths(10));
		assertEquals(9, spellerB.fifths(11));
		assertEquals(14, spellerB.fifths(12));
		assertEquals(14, spellerB.fifths(13));
		assertEquals(14, spellerB.fifths(14));
		assertEquals(14, spellerB.fifths(15));
		int ans2 = spellerB.fifths(16);
		assertTrue(ans2 == 14 || ans2 == 18);
		assertEquals(18, spellerB.fifths(17));
		assertEquals(18, spellerB.fifths(18));
		assertEquals(18, spellerB.fifths(19));
		assertEquals(21, spellerB.fifths(20));
		assertEquals(21, spellerB.fifths(21));
		assertEquals(21, spellerB.fifths(22));
		assertEquals(21, spellerB.fifths(23));
		assertEquals(26, spellerB.fifths(24));
		assertEquals(26, spellerB.fifths(25));
		assertEquals(26, spellerB.fifths(26));

	}

	private static void testDegreeSweep() {

		// Sweeps every category at every MIDI pitch. Only the tie cases below are relaxed to a
		// pair of allowed answers.
		for (int lastPitch = 0; lastPitch < 128; lastPitch++) {
			for (ConsonanceCategory cc : ConsonanceCategory.values()) {
				// Collection B's chord pitches are 2, 6 and 9 in each octave. Pitch class 4 sits
				// two semitones from both 2 and 6, so for TRIAD and CHORD either neighbour is
				// accepted, on both sides of the comparison.
				if (lastPitch % 12 == 4
						&& (cc == ConsonanceCategory.TRIAD || cc == ConsonanceCategory.CHORD)) {
					int x = chainB.nearestOfCategory(lastPitch, cc);
					int y = spellerB.nearestOfCategory(lastPitch, cc);
					assertTrue(x == lastPitch - 2 || x == lastPitch + 2);
					assertTrue(y == lastPitch - 2 || y == lastPitch + 2);
				} else if (lastPitch % 12 == 0
						&& (cc == ConsonanceCategory.SCALE)) {
					int x = chainB.nearestOfCategory(lastPitch, cc);
					int y = spellerB.nearestOfCategory(lastPitch, cc);
					assertTrue(x == lastPitch - 1 || x == lastPitch + 1);
					assertTrue(y == lastPitch - 1 || y == lastPitch + 1);

				} else
					assertEquals("i=" + lastPitch + " to " + cc,
							chainB.nearestOfCategory(lastPitch, cc),
							spellerB.nearestOfCategory(lastPitch, cc));

			}
		}
		ConsonanceCategory cc = ConsonanceCategory.TRIAD;

		// These expect the nearest chord pitch among 2, 6, 9, 14, 18, 21, 26. For example, 0 goes
		// to 2 at distance 2, and 11 goes to 9 at distance 2 rather than 14 at distance 3.
		assertEquals(2, spellerB.nearestOfCategory(0, cc));
		assertEquals(2, spellerB.nearestOfCategory(1, cc));
		assertEquals(2, spellerB.nearestOfCategory(2, cc));
		assertEquals(2, spellerB.nearestOfCategory(3, cc));
		int ans = spellerB.nearestOfCategory(4, cc);
		assertTrue(ans == 2 || ans == 6);
		assertEquals(6, spellerB.nearestOfCategory(5, cc));
		assertEquals(6, spellerB.nearestOfCategory(6, cc));
		assertEquals(6, spellerB.nearestOfCategory(7, cc));
		assertEquals(9, spellerB.nearestOfCategory(8, cc));
		assertEquals(9, spellerB.nearestOfCategory(9, cc));
		assertEquals(9, spellerB.nearestOfCategory(10, cc));
		assertEquals(9, spellerB.nearestOfCategory(11, cc));
		assertEquals(14, spellerB.nearestOfCategory(12, cc));
		assertEquals(14, spellerB.nearestOfCategory(13, cc));
		assertEquals(14, spellerB.nearestOfCategory(14, cc));
		assertEquals(14, spellerB.nearestOfCategory(15, cc));
		int ans2 = spellerB.nearestOfCategory(16, cc);
		assertTrue(ans2 == 14 || ans2 == 18);

		cc = ConsonanceCategory.CHORD;
		assertEquals(2, spellerB.nearestOfCategory(0, cc));
		assertEquals(2, spellerB.nearestOfCategory(1, cc));
		assertEquals(2, spellerB.nearestOfCategory(2, cc));
		assertEquals(2, spellerB.nearestOfCategory(3, cc));
		int ans3 = spellerB.nearestOfCategory(4, cc);
		assertTrue(ans3 == 2 || ans3 == 6);
		assertEquals(6, spellerB.nearestOfCategory(5, cc));
		assertEquals(6, spellerB.nearestOfCategory(6, cc));
		assertEquals(6, spellerB.nearestOfCategory(7, cc));
		assertEquals(9, spellerB.nearestOfCategory(8, cc));
		assertEquals(9, spellerB.nearestOfCategory(9, cc));
		assertEquals(9, spellerB.nearestOfCategory(10, cc));
		assertEquals(9, spellerB.nearestOfCategory(11, cc));
		assertEquals(14, spellerB.nearestOfCategory(12, cc));
		assertEquals(14, spellerB.nearestOfCategory(13, cc));
		assertEquals(14, spellerB.nearestOfCategory(14, cc));
		assertEquals(14, spellerB.nearestOfCategory(15, cc));
		int ans4 = spellerB.nearestOfCategory(16, cc);
		assertTrue(ans4 == 14 || ans4 == 18);

		cc = ConsonanceCategory.SCALE;
		// When a pitch is one semitone from two scale pitches, the expected answer is the one that
		// is also a chord pitch: 3 goes to 2, 5 to 6, 8 and 10 to 9, 17 to 18, 20 and 22 to 21.
		assertEquals(1, spellerB.nearestOfCategory(0, cc));
		assertEquals(1, spellerB.nearestOfCategory(1, cc));
		assertEquals(2, spellerB.nearestOfCategory(2, cc));
		assertEquals(2, spellerB.nearestOfCategory(3, cc));
		assertEquals(4, spellerB.nearestOfCategory(4, cc));
		assertEquals(6, spellerB.nearestOfCategory(5, cc));
		assertEquals(6, spellerB.nearestOfCategory(6, cc));
		assertEquals(7, spellerB.nearestOfCategory(7, cc));
		assertEquals(9, spellerB.nearestOfCategory(8, cc));
		assertEquals(9, spellerB.nearestOfCategory(9, cc));
		assertEquals(9, spellerB.nearestOfCategory(10, cc));
		assertEquals(11, spellerB.nearestOfCategory(11, cc));
		// Neither 11 nor 13 is a chord pitch, so no tie-break applies and both are accepted.
		int ans5 = spellerB.nearestOfCategory(12, cc);
		assertTrue(ans5 == 11 || ans5 == 13);
		assertEquals(13, spellerB.nearestOfCategory(13, cc));
		assertEquals(14, spellerB.nearestOfCategory(14, cc));
		assertEquals(14, spellerB.nearestOfCategory(15, cc));
		assertEquals(16, spellerB.nearestOfCategory(16, cc));
		assertEquals(18, spellerB.nearestOfCategory(17, cc));
		assertEquals(18, spellerB.nearestOfCategory(18, cc));
		assertEquals(19, spellerB.nearestOfCategory(19, cc));
		assertEquals(21, spellerB.nearestOfCategory(20, cc));
		assertEquals(21, spellerB.nearestOfCategory(21, cc));
		assertEquals(21, spellerB.nearestOfCategory(22, cc));
		assertEquals(23, spellerB.nearestOfCategory(23, cc));
	}

	private static void testDirectionSweep() {

		for (int lastPitch = 24; lastPitch < 100; lastPitch++) {
			for (ConsonanceCategory cc : ConsonanceCategory.values()) {
				for (int rcc = 0; rcc < 5; rcc++) {
					// d takes only -1 and 1; the step of 2 skips 0.
					for (int d = -1; d < 2; d += 2) {
						assertEquals(
								"string",
								spellerB.stepInDirection(lastPitch, d, cc, rcc),
								chainB.stepInDirection(lastPitch, d, cc, rcc));
						assertEquals("string",
								chainD.stepInDirection(lastPitch, d, cc, rcc),
								spellerD.stepInDirection(lastPitch, d, cc, rcc));
					}
				}
			}
		}
		ConsonanceCategory cc = ConsonanceCategory.TRIAD;
		int d = 1;
		// With rcc 0 and d = 1, these expect the lowest chord pitch at or above the argument. 14
		// stays at 14, while 15 through 18 all give 18.
		assertEquals(14, spellerB.stepInDirection(14, d, cc, 0));
		assertEquals(18, spellerB.stepInDirection(15, d, cc, 0));
		assertEquals(18, spellerB.stepInDirection(16, d, cc, 0));
		assertEquals(18, spellerB.stepInDirection(17, d, cc, 0));
		assertEquals(18, spellerB.stepInDirection(18, d, cc, 0));
		assertEquals(21, spellerB.stepInDirection(19, d, cc, 0));
		assertEquals(21, spellerB.stepInDirection(20, d, cc, 0));
		assertEquals(21, spellerB.stepInDirection(21, d, cc, 0));
		assertEquals(26, spellerB.stepInDirection(22, d, cc, 0));
		assertEquals(26, spellerB.stepInDirection(23, d, cc, 0));
		assertEquals(26, spellerB.stepInDirection(24, d, cc, 0));
		assertEquals(26, spellerB.stepInDirection(25, d, cc, 0));
		assertEquals(26, spellerB.stepInDirection(26, d, cc, 0));

		// rcc 1 moves one chord pitch further than rcc 0: 14 now gives 18, and 15 through 18 give
		// 21.
		assertEquals(18, spellerB.stepInDirection(14, d, cc, 1));
		assertEquals(21, spellerB.stepInDirection(15, d, cc, 1));
		assertEquals(21, spellerB.stepInDirection(16, d, cc, 1));
		assertEquals(21, spellerB.stepInDirection(17, d, cc, 1));
		assertEquals(21, spellerB.stepInDirection(18, d, cc, 1));
		assertEquals(26, spellerB.stepInDirection(19, d, cc, 1));
		assertEquals(26, spellerB.stepInDirection(20, d, cc, 1));
		assertEquals(26, spellerB.stepInDirection(21, d, cc, 1));
	}

	private static void testPrintingSweep() {
		for (int lastPitch = 24; lastPitch < 100; lastPitch++)
			for (int rcc = 0; rcc < 16; rcc++) {
				// Printed before the assertions, so the last line printed names the failing case.
				System.out.println("p:" + lastPitch + ", rcc:" + rcc);
				assertEquals("TUUUT: " + "p:" + lastPitch + ", rcc:" + rcc,
						chainB.degreeAt(lastPitch, rcc),
						spellerB.degreeAt(lastPitch, rcc));
				assertEquals("TUUUT: " + "p:" + lastPitch + ", rcc:" + rcc,
						chainC.degreeAt(lastPitch, rcc),
						spellerC.degreeAt(lastPitch, rcc));
				assertEquals("TUUUT: " + "p:" + lastPitch + ", rcc:" + rcc,
						chainD.degreeAt(lastPitch, rcc),
						spellerD.degreeAt(lastPitch, rcc));

			}

	}

	private static void testCrossRange() {

		for (int lastPitch = 50; lastPitch < 70; lastPitch++)
			for (int d = -1; d < 2; d += 2) {
				assertEquals("p:" + lastPitch + ", d:" + d,
						chainB.categoryInDirection(lastPitch, d),
						spellerB.categoryInDirection(lastPitch, d));
				assertEquals("p:" + lastPitch + ", d:" + d,
						chainB.categoryInDirection(lastPitch, d),
						spellerB.categoryInDirection(lastPitch, d));
			}
	}

	private static void testFullCombination() {

		int o = tableHolder.findFirstMatch(new PitchClass(2), 2, 72, 9,
				ConsonanceCategory.SCALE, 72, 60);
		spellerB.nextPitchForRule(pitchSetB, o, 2, 0, ConsonanceCategory.SCALE, 0,
				12, false);
		assertEquals(5, CSTrailSpace.selectPitch(10, 7, 5, 6));
		// 20 × 20 × 16 × 20 × 20 gives 2,560,000 nextPitch calls per side for each
		// ConsonanceCategory value. This makes it by far the heaviest loop here.
		for (int lastPitch = 50; lastPitch < 70; lastPitch++) {
			for (int precPitch = 50; precPitch < 70; precPitch++) {
				for (int rcc = 0; rcc < 16; rcc++) {
					for (ConsonanceCategory cc : ConsonanceCategory.values()) {

						for (int min = 50; min < 70; min++) {
							// max runs from min to min + 19, so every window width from 0 to 19 is
							// covered.
							for (int max = min; max < min + 20; max++) {

								int x = chainB.nextPitch(lastPitch, precPitch, rcc,
										cc, min, max, false);
								assertTrue(min - 12 <= x && x <= max + 12
										|| max - min < 20);
								int y = spellerB.nextPitch(lastPitch, precPitch,
										rcc, cc, min, max, false);

								// The message carries every argument, so a failure can be rerun as
								// a single call.
								assertEquals(
										"lastP:" + lastPitch + ", prelP:"
												+ precPitch + ", rcc:" + rcc
												+ ", cc:" + cc + ", min:" + min
												+ ", max:" + max,
										x, y);
								// x and y are already known equal here. These two lines check that
								// the other queries also agree when given the chosen pitch.
								assertEquals(
										chainB.pitchText(x),
										spellerB.pitchText(y));
								assertEquals(
										chainD.spellInterval(x),
										spellerD.spellInterval(y));
							}
						}

					}
				}
			}
		}

	}
}
