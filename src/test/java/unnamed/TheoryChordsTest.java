/*
 * Covers the static ChordScaleLibrary: chord symbols formatted against a tonality, the reuse of an
 * equal chord on add, and the round trip of chords, scales, scale chords and scale steps through a
 * DOM element. Templates are loaded once for the class, and the library is cleared before each
 * test because its state is shared between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Chords, scales and scale chords as a session stores them, and the symbols shown for them. */
public class TheoryChordsTest {

	/**
	 * C major on pitch class 0 is the tonality used for formatting.
	 */
	private static final ModalTonality C_MAJOR = new ModalTonality(new PitchClass(0), Mode.MAJOR);

	@BeforeClass
	public static void loadTemplates() {
		ChordScaleLibrary.loadTemplates();
	}

	@Before
	public void emptyLibrary() {
		// Without this, chords added in one test would still be there in the next.
		ChordScaleLibrary.clear();
	}

	/**
	 * Creates the session root element that the writers fill.
	 */
	private static Element holder(Document doc) {
		Element e = doc.createElement("session");
		doc.appendChild(e);
		return e;
	}

	@Test(timeout = 10000)
	public void chordSymbolsComeFromTheTemplates() {
		// Root 9 with pitch classes 9, 0, 4 is formatted as Am against C major.
		assertEquals("Am", new Chord(9, new int[] { 9, 0, 4 }).toSymbol(C_MAJOR));
		assertEquals("G7", new Chord(7, new int[] { 7, 11, 2, 5 }).toSymbol(C_MAJOR));
		ModalTonality fMajor = new ModalTonality(new PitchClass(5), Mode.MAJOR);
		assertEquals("generic root 5 in F major is Bb", "Bbdim", new Chord(5, new int[] { 5, 8, 11 }).toSymbol(fMajor));
	}

	@Test(timeout = 10000)
	public void chordsScalesAndScaleChordsSurviveTheSessionXml() {
		Chord c = ChordScaleLibrary.addChord(new Chord(0, new int[] { 0, 4, 7 }));
		Chord am = ChordScaleLibrary.addChord(new Chord(9, new int[] { 9, 0, 4 }));
		// The same root with the same notes in another order returns the chord already held, so
		// only two chords are kept.
		assertSame("an equal chord is not added twice", c, ChordScaleLibrary.addChord(new Chord(0, new int[] { 7, 0, 4 })));
		IdentifiedScale major = ChordScaleLibrary.addScale(new IdentifiedScale(new int[] { 0, 2, 4, 5, 7, 9, 11 }));
		IdentifiedScale harmonic = ChordScaleLibrary.addScale(new IdentifiedScale(new int[] { 9, 11, 0, 2, 4, 5, 8 }));
		ScaleChord sc = ChordScaleLibrary.addScaleChord(new ScaleChord(am, harmonic));
		ChordScaleLibrary.addScaleChord(new ScaleChord(c, major));
		assertEquals("Am:A-Harmonic minor", sc.formatWith(C_MAJOR));

		Document doc = XmlUtil.newDocument();
		Element root = holder(doc);
		ChordScaleLibrary.writeChordsAndScales(doc, root);
		// The library is cleared before loading, so everything found afterwards came from the XML.
		ChordScaleLibrary.clear();
		ChordScaleLibrary.loadChordsAndScales(root);

		assertEquals(2, ChordScaleLibrary.getChords().size());
		assertEquals(am, ChordScaleLibrary.findChord(am.id));
		assertEquals(harmonic, ChordScaleLibrary.findScale(harmonic.scaleId));
		List back = ChordScaleLibrary.getScaleChords();
		assertEquals(2, back.size());
		ScaleChord sc2 = ChordScaleLibrary.findScaleChord(sc.index);
		assertEquals("Am:A-Harmonic minor", sc2.formatWith(C_MAJOR));
		// The two scale chords have indexes 0 and 1, so 1 - sc.index finds the other one.
		assertEquals("C:C-Major", ChordScaleLibrary.findScaleChord(1 - sc.index).formatWith(C_MAJOR));
	}

	@Test(timeout = 10000)
	public void aScaleStepKeepsItsSettingsThroughTheXml() {
		Chord c = ChordScaleLibrary.addChord(new Chord(0, new int[] { 0, 4, 7 }));
		IdentifiedScale major = ChordScaleLibrary.addScale(new IdentifiedScale(new int[] { 0, 2, 4, 5, 7, 9, 11 }));
		ScaleChord sc = ChordScaleLibrary.addScaleChord(new ScaleChord(c, major));
		ScaleStep step = new ScaleStep(c, sc);
		step.setActive(false);
		step.setRequireAuthenticOnset(false);
		step.setScaling(0.29); // 29 on the modulation slider

		Document doc = XmlUtil.newDocument();
		Element root = holder(doc);
		// writeXml adds a step child to root, which the element constructor below reads back.
		step.writeXml(doc, root);
		ScaleStep back = new ScaleStep(XmlUtil.getChild(root, "step"));

		// Equality is checked along with each setting that was changed away from its default.
		assertEquals(step, back);
		assertFalse(back.isActive());
		assertFalse(back.isRequireAuthenticOnset());
		assertEquals(0.29, back.getScaling(), 1e-9);
	}
}
