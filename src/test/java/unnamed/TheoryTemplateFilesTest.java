/*
 * Runs loadTemplates against the working directory's chord and scale template files, first with
 * both files absent and then with small hand-written files. The real files are moved aside first
 * and moved back in a finally block, so the files on disk stay the same even when an assertion
 * fails. The small files hold a non-numeric member, two chord entries with the same members in a
 * different order, an entry with no suffix or include-root, and two scales of one shape a semitone
 * apart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;

/** loadTemplates with the template files missing, then with entries that are faulty or repeated. */
public class TheoryTemplateFilesTest {

	@Test(timeout = 10000)
	public void missingFilesLeaveTheListsEmptyAndFaultyEntriesAreSkipped() throws Exception {
		File fc = new File("fcTemplates.xml"), scales = new File("scaleTemplates.xml");
		File fcKeep = new File("t6-fcTemplates.keep"), scalesKeep = new File("t6-scaleTemplates.keep");
		// Files.move throws if the source is missing, so the test needs both files in place.
		// REPLACE_EXISTING lets a keep file left by an aborted run be overwritten.
		Files.move(fc.toPath(), fcKeep.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.move(scales.toPath(), scalesKeep.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			ChordScaleLibrary.loadTemplates();
			assertTrue(ChordScaleLibrary.getChordTemplates().isEmpty());
			// With no scale file, even the tonality template is absent.
			assertTrue("no tonality template without the file", ChordScaleLibrary.getScaleTemplates().isEmpty());

			// Of the three chord entries, the first holds the non-numeric member x, the second
			// repeats the first's members as 4 0 7, and the third has no suffix and no
			// include-root.
			Files.write(fc.toPath(), ("<hf-templates>"
					+ "<hf-template include-root=\"TRUE\"><member>0</member><member>x</member><member>7</member>"
					+ "<member>4</member><name-suffix>maj</name-suffix></hf-template>"
					+ "<hf-template><member>4</member><member>0</member><member>7</member><name-suffix>again</name-suffix></hf-template>"
					+ "<hf-template><member>0</member><member>3</member><member>7</member></hf-template>"
					+ "</hf-templates>").getBytes("UTF-8"));
			// The second scale is the first shifted up by one, and the first carries a root of -3.
			Files.write(scales.toPath(), ("<scale-templates>"
					+ "<scale suffix=\"-Whole tone\" root=\"-3\"><member>0</member><member>2</member><member>4</member>"
					+ "<member>6</member><member>8</member><member>10</member></scale>"
					+ "<scale suffix=\"-Whole tone up\"><member>1</member><member>3</member><member>5</member>"
					+ "<member>7</member><member>9</member><member>11</member></scale>"
					+ "</scale-templates>").getBytes("UTF-8"));
			ChordScaleLibrary.loadTemplates();

			// Two chord templates remain: the repeat of 0 4 7 is dropped. Sorting by members puts
			// 0 3 7 before 0 4 7.
			assertEquals(2, ChordScaleLibrary.getChordTemplates().size());
			ChordTemplate minor = (ChordTemplate) ChordScaleLibrary.getChordTemplates().get(0);
			ChordTemplate major = (ChordTemplate) ChordScaleLibrary.getChordTemplates().get(1);
			// The entry with x is kept with x left out of its members.
			assertEquals(Arrays.asList(0, 4, 7), major.members);
			assertEquals("the first of two equal entries stays", "maj", major.getNameSuffix());
			assertTrue(major.includeRoot);
			assertFalse(minor.includeRoot);
			// An entry without name-suffix reads as "defaultName", and without include-root as
			// false.
			assertEquals("defaultName", minor.getNameSuffix());

			// The shifted whole-tone scale counts as the same shape, so only the first stays
			// beside the tonality template.
			assertEquals("the tonality template and one whole-tone scale", 2, ChordScaleLibrary.getScaleTemplates().size());
			GenericScaleTemplate whole = (GenericScaleTemplate) ChordScaleLibrary.getScaleTemplates().get(1);
			assertEquals("-Whole tone", whole.suffix);
			// The root of -3 from the file reads back as 0.
			assertEquals(0, whole.root);
		} finally {
			// Restores the real files even when an assertion fails.
			Files.move(fcKeep.toPath(), fc.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(scalesKeep.toPath(), scales.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
