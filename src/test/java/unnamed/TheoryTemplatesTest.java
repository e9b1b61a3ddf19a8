/*
 * Checks the chord and scale templates that ChordScaleLibrary keeps in static lists. The templates
 * are loaded once from fcTemplates.xml and scaleTemplates.xml in the working directory, looked up
 * by scale shape, and written back by saveTemplates. Both files' bytes are read before loading and
 * written back after all tests, because the save test overwrites them. The counts and suffixes
 * asserted here come from those files. The scale list holds a tonality template that is not in the
 * file, placed first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Chord and scale templates as the Workbench start loads them and its save writes them back. */
public class TheoryTemplatesTest {

	private static final File FC = new File("fcTemplates.xml"), SCALES = new File("scaleTemplates.xml");
	/**
	 * Hold the original file bytes from before the load, for restoring after the tests.
	 */
	private static byte[] fcText, scalesText;

	@BeforeClass
	public static void load() throws Exception {
		fcText = Files.readAllBytes(FC.toPath());
		scalesText = Files.readAllBytes(SCALES.toPath());
		ChordScaleLibrary.loadTemplates();
	}

	@AfterClass
	public static void restoreFiles() throws Exception {
		Files.write(FC.toPath(), fcText);
		Files.write(SCALES.toPath(), scalesText);
	}

	@Test(timeout = 10000)
	public void loadReadsBothFilesAndPutsTheTonalityTemplateFirst() {
		List chords = ChordScaleLibrary.getChordTemplates();
		// Each template is compared with the one before; on the first pass it is compared with
		// itself.
		assertEquals(14, chords.size());
		ChordTemplate first = (ChordTemplate) chords.get(0);
		for (Object o : chords) {
			assertTrue("sorted by members", first.compareTo(o) <= 0);
			first = (ChordTemplate) o;
		}
		// An existing member list is found, not created, so the suffix and include-root come from
		// the file.
		ChordTemplate minor = ChordScaleLibrary.findOrCreateChordTemplate(Arrays.asList(0, 3, 7));
		assertEquals("m", minor.getNameSuffix());
		assertTrue(minor.includeRoot);

		List scales = ChordScaleLibrary.getScaleTemplates();
		assertTrue(scales.get(0) instanceof TonalityTemplate);
		// Six scale entries: the tonality template plus the five scales from the file.
		assertEquals(6, scales.size());
		assertEquals("-Harmonic minor", ((GenericScaleTemplate) scales.get(1)).suffix);
	}

	@Test(timeout = 10000)
	public void aScaleFindsItsTemplateAtAnyTransposition() {
		// A harmonic minor (9 11 0 2 4 5 8) is the file's 0 2 3 5 7 8 11 shifted up by 9.
		GenericScaleTemplate harmonic = (GenericScaleTemplate) ChordScaleLibrary.getScaleTemplates().get(1);
		IdentifiedScale aHarmonic = new IdentifiedScale(new int[] { 9, 11, 0, 2, 4, 5, 8 });
		// The transposed scale must bind to the very same template object.
		assertSame(harmonic, aHarmonic.template);
		assertEquals(3, harmonic.findRotation(aHarmonic.asSortedList()));
		// Every mode of the major scale is the tonality template.
		IdentifiedScale dorian = new IdentifiedScale(new int[] { 2, 4, 5, 7, 9, 11, 0 });
		assertSame(ChordScaleLibrary.getScaleTemplates().get(0), dorian.template);
		// An unknown shape gets a new template of its own, appended once.
		int before = ChordScaleLibrary.getScaleTemplates().size();
		// These two sets have one shape two semitones apart. The first appends a new template and
		// the second reuses it.
		IdentifiedScale odd = new IdentifiedScale(new int[] { 0, 1, 5 });
		IdentifiedScale oddAgain = new IdentifiedScale(new int[] { 2, 3, 7 });
		assertEquals(before + 1, ChordScaleLibrary.getScaleTemplates().size());
		assertSame(odd.template, oddAgain.template);
		assertNotSame(harmonic, odd.template);
		// Removing the appended template keeps the shared static list as loaded, whatever order
		// the tests run in. The save test expects five scales in the file.
		ChordScaleLibrary.getScaleTemplates().remove(odd.template);
	}

	@Test(timeout = 10000)
	public void saveWritesTheTemplatesBackWithoutTheTonalityTemplate() throws Exception {
		// Overwrites both files; restoreFiles puts the original bytes back.
		ChordScaleLibrary.saveTemplates();

		Document fc = XmlUtil.parseFile(FC);
		List<Node> written = XmlUtil.getChildren(XmlUtil.getChild(fc, "hf-templates"), "hf-template");
		assertEquals(14, written.size());
		// The first written entry is read back as a template and compared with the first in
		// memory. Suffix and include-root are checked apart from equals.
		ChordTemplate back = new ChordTemplate(written.get(0));
		ChordTemplate first = (ChordTemplate) ChordScaleLibrary.getChordTemplates().get(0);
		assertEquals(first, back);
		assertEquals(first.getNameSuffix(), back.getNameSuffix());
		assertEquals(first.includeRoot, back.includeRoot);

		Document sc = XmlUtil.parseFile(SCALES);
		List<Node> scales = XmlUtil.getChildren(XmlUtil.getChild(sc, "scale-templates"), "scale");
		// One entry fewer than the six in memory, because the tonality template is not written.
		assertEquals(5, scales.size());
		GenericScaleTemplate harmonic = new GenericScaleTemplate(scales.get(0));
		assertEquals("-Harmonic minor", harmonic.suffix);
		assertEquals(Arrays.asList(0, 2, 3, 5, 7, 8, 11), harmonic.asSortedList());
		// Left out of the file, the tonality template still binds major modes after the save.
		IdentifiedScale dorian = new IdentifiedScale(new int[] { 2, 4, 5, 7, 9, 11, 0 });
		assertTrue(dorian.template instanceof TonalityTemplate);
	}
}
