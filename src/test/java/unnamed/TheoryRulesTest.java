/*
 * Checks the music-theory pieces the playing parts rest on. It covers ModalTonality root, mode,
 * degree weight and spelling, the ConsonanceCategory labels and order, and resolver and consonance
 * rules written to XML and read back. It also covers weighted option draws and the weighted
 * accumulator. Each test builds its own objects, so no state passes between tests. The XML tests
 * write into a fresh XmlUtil document, rebuild from the element they wrote, and compare the result
 * field by field or through toString.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The tonality, consonance and option rules the playing parts rest on. */
public class TheoryRulesTest {

	@Test(timeout = 10000)
	public void tonalityKeepsItsAbsoluteRootThroughModeChangesAndXml() {
		ModalTonality aMinor = new ModalTonality(new PitchClass(9), Mode.MINOR);
		assertEquals(0, aMinor.getRootOffset()); // A minor is relative to C major
		assertEquals(9, aMinor.getRoot().getValue());
		// setMode keeps the absolute root A (9) and moves the root offset to 9.
		aMinor.setMode(Mode.MAJOR);
		assertEquals("A major keeps the root A", 9, aMinor.getRoot().getValue());
		assertEquals(9, aMinor.getRootOffset());
		// setModeOnly keeps the stored offset of 9 instead, so the minor root comes out as 6, not
		// 9. The asserts fit a minor root of (offset + 9) mod 12: offset 0 gives 9, offset 9 gives
		// 6.
		aMinor.setModeOnly(Mode.MINOR);
		assertEquals("setModeOnly keeps the generic root", 6, aMinor.getRoot().getValue());

		// Uses the mode at index 2 of Mode.values() with root E (4), so the round trip carries a
		// mode other than major or minor.
		ModalTonality eFrygian = new ModalTonality(new PitchClass(4), (Mode) Mode.values().get(2));
		Document doc = XmlUtil.newDocument();
		Element holder = doc.createElement("holder");
		doc.appendChild(holder);
		eFrygian.writeXml(holder, doc);
		// writeXml appended a "tonality" child under holder, and the reading constructor takes
		// that child.
		ModalTonality back = new ModalTonality(XmlUtil.getChild(holder, "tonality"));
		assertTrue(eFrygian.equals(back));
		assertEquals(4, back.getRoot().getValue());
	}

	@Test(timeout = 10000)
	public void degreeWeightsFollowTheModesTriad() {
		ModalTonality aMinor = new ModalTonality(new PitchClass(9), Mode.MINOR);
		// The arguments are full pitch numbers, not pitch classes: 57 is pitch class 9. The
		// weights run 6 for the root, 5 for the fifth, 4 for the third, 2 for other scale tones
		// and 0 outside the scale.
		assertEquals(6, aMinor.degreeWeight(57)); // A
		assertEquals(5, aMinor.degreeWeight(64)); // E
		assertEquals(4, aMinor.degreeWeight(60)); // C, the minor third
		assertEquals(2, aMinor.degreeWeight(62)); // D
		assertEquals(0, aMinor.degreeWeight(61)); // C# is outside the scale
		ModalTonality bLocrian = new ModalTonality(new PitchClass(11), (Mode) Mode.values().get(6));
		// Pitch 5 is below 12 and still gets the fifth's weight, although in this mode that fifth
		// is diminished.
		assertEquals("diminished fifth F", 5, bLocrian.degreeWeight(5));
	}

	@Test(timeout = 10000)
	public void pitchesOutsideTheScaleAreSpelledByTheKey() {
		ModalTonality dMajor = new ModalTonality(new PitchClass(2), Mode.MAJOR);
		// spellPitch takes a pitch class from 0 to 11; the key decides between sharps (D major)
		// and flats (F major).
		assertEquals("F#", dMajor.spellPitch(6));
		assertEquals("C#", dMajor.spellPitch(1));
		ModalTonality fMajor = new ModalTonality(new PitchClass(5), Mode.MAJOR);
		assertEquals("Bb", fMajor.spellPitch(10));
		assertEquals("Db", fMajor.spellPitch(1));
		assertEquals("F-Major", fMajor.describe(false));
		try {
			// Pitch class 12 must raise a RuntimeException; the empty catch below is the passing
			// path.
			fMajor.spellPitch(12);
			fail("a pitch class above 11 is refused");
		} catch (RuntimeException expected) {
		}
	}

	@Test(timeout = 10000)
	public void consonanceCategoriesMapAndParseByTheirLabels() {
		for (ConsonanceCategory cc : ConsonanceCategory.values()) {
			// Every category must come back as the same constant from its own label.
			assertSame(cc, ConsonanceCategory.fromName(cc.toString()));
		}
		// mapCategory folds NON_SCALE into SCALE and TRIAD into CHORD.
		assertSame(ConsonanceCategory.SCALE, ConsonanceCategory.mapCategory(ConsonanceCategory.NON_SCALE));
		assertSame(ConsonanceCategory.CHORD, ConsonanceCategory.mapCategory(ConsonanceCategory.TRIAD));
		// compareLevel ranks TRIAD above CHORD and NON_SCALE below SCALE, by the sign of the
		// result.
		assertTrue(ConsonanceCategory.TRIAD.compareLevel(ConsonanceCategory.CHORD) > 0);
		assertTrue(ConsonanceCategory.NON_SCALE.compareLevel(ConsonanceCategory.SCALE) < 0);
	}

	@Test(timeout = 10000)
	public void resolverRulesSurviveTheSessionXml() {
		// A rule set with no owner, holding a first rule with every field set. The set values
		// include a null category, an enum, doubles, booleans and a negative step.
		ResolverRuleSet set = new ResolverRuleSet(null);
		ResolverRule r = new ResolverRule(set, 0);
		r.lastOnCc = ConsonanceCategory.TRIAD;
		r.lastOffCc = null;
		r.lastDirection = Direction.DOWN;
		r.newCC = ConsonanceCategory.CHORD;
		r.newDirection = 2;
		r.applyRandom = true;
		r.randomThreshold = 0.25;
		r.applyRegHiBound = true;
		r.regHiBound = 0.75;
		r.resolve = true;
		r.step = -1;
		r.tryNextRule = true;
		set.rules.add(r);
		// The second rule keeps its defaults, so the round trip is checked for an untouched rule
		// too.
		set.rules.add(new ResolverRule(set, 1));

		Document doc = XmlUtil.newDocument();
		Element holder = doc.createElement("top-note-resolver");
		doc.appendChild(holder);
		set.writeXml(doc, holder);
		// The reading constructor takes the same element that writeXml filled.
		ResolverRuleSet back = new ResolverRuleSet(null, holder);

		// The set's type reads back as Simple, although the test never sets it.
		assertEquals(ResolverMode.Simple, back.getType());
		assertEquals(2, back.rules.size());
		ResolverRule b = (ResolverRule) back.rules.get(0);
		// Comparing toString output checks the rule's fields in one step; the null lastOffCc and
		// the enum identity are then checked directly.
		assertEquals(r.toString(), b.toString());
		assertNull(b.lastOffCc);
		assertSame(Direction.DOWN, b.lastDirection);
		// The index given at construction survives the XML.
		assertEquals(1, ((ResolverRule) back.rules.get(1)).index);
		assertEquals(((ResolverRule) set.rules.get(1)).toString(), back.rules.get(1).toString());
	}

	@Test(timeout = 10000)
	public void consonanceRuleSurvivesThePartXml() {
		ConsonanceRule rule = new ConsonanceRule(null, null);
		// A fresh rule starts with TRIAD as its minimum consonance.
		assertSame(ConsonanceCategory.TRIAD, rule.getMinimumConsonance());
		rule.requireTonicChord = true;
		rule.minimumConsonance = ConsonanceCategory.SCALE;
		rule.minDuration = 240;

		Document doc = XmlUtil.newDocument();
		Element part = doc.createElement("part");
		doc.appendChild(part);
		rule.appendXml(doc, part);
		ConsonanceRule back = new ConsonanceRule(null, part);

		assertTrue(back.getRequireTonicChord());
		// requireTonicNotes was never set and reads back false.
		assertTrue(!back.getRequireTonicNotes());
		assertSame(ConsonanceCategory.SCALE, back.getMinimumConsonance());
		assertEquals(240, back.getMinDuration());
	}

	/**
	 * Builds a list over the first weights.length root codes and gives option i weight weights[i].
	 * reset runs after the options are assigned and before any weight is added.
	 */
	private static OptionsList weighted(double... weights) {
		OptionsList list = new OptionsList();
		list.options = new ArrayList(Arrays.asList(RootCodes.createAll()).subList(0, weights.length));
		list.reset();
		for (int i = 0; i < weights.length; i++) {
			list.addWeight(i, weights[i]);
		}
		return list;
	}

	@Test(timeout = 10000)
	public void drawsOnlyWeightedOptionsAndRefusesWhenNoneHasWeight() throws Exception {
		OptionsList list = weighted(1, 0, 3, 0);
		assertTrue(list.hasWeight());
		// Over 500 draws, only options with weight above zero may come out.
		for (int i = 0; i < 500; i++) {
			Option o = list.draw(false);
			assertTrue(o == list.get(0) || o == list.get(2));
		}
		assertSame(list.get(2), list.getHeaviest());
		OptionsList tie = weighted(2, 2);
		// On equal weights, getHeaviest returns the earlier option.
		assertSame("the first of equal maxima", tie.get(0), tie.getHeaviest());

		// When all weights are zero, hasWeight is false, getHeaviest is null and draw throws
		// NoWeightException.
		OptionsList none = weighted(0, 0);
		assertTrue(!none.hasWeight());
		assertNull(none.getHeaviest());
		try {
			none.draw(false);
			fail("no weight, no draw");
		} catch (NoWeightException expected) {
		}
	}

	@Test(timeout = 10000)
	public void accumulatorAveragesEachSlotByItsWeight() {
		WeightedAccumulator acc = new WeightedAccumulator(2);
		assertTrue(!acc.hasWeight());
		// Three values at weight 1 and two values at weight 3. Slot 0 averages (1·1 + 5·3)/4 = 4,
		// slot 1 averages (4·1 + 8·3)/4 = 7, and slot 2 holds only the 9 from the first call. The
		// accumulator was built with 2 and still takes three slots.
		acc.addValues(new double[] { 1, 4, 9 }, 1, 3);
		acc.addValues(new double[] { 5, 8, 0 }, 3, 2);
		assertTrue(acc.hasWeight());
		double[] avg = acc.normalizedValues(3);
		// Only the first three slots are compared.
		assertArrayEquals(new double[] { 4, 7, 9 }, Arrays.copyOf(avg, 3), 1e-9);
		acc.reset();
		// After reset, a single pair averages to itself, whatever its weight.
		acc.addPair(2, 6, 2);
		assertArrayEquals(new double[] { 2, 6 }, Arrays.copyOf(acc.normalizedValues(2), 2), 1e-9);
	}
}
