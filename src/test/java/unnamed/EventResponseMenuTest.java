/*
 * Tests the Response menu on a session started with two tunes, switched to the State view, with
 * one event created once for the whole class. Most tests select row 0, set weights on the first
 * slider block of the playback, and use a Response item. They then check the event's response
 * sections, the session settings, or the saved session.xml. Split and merge dialogs block their
 * menu click, so helper threads answer them by clicking part names and buttons.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Response menu (jobs.md §6) on the State view of a session with two tunes (parts Lead, Pad and Lead, Bass). */
public class EventResponseMenuTest {

	static Workbench wb;

	@BeforeClass
	public static void openStateViewWithAnEvent() throws Exception {
		wb = EventSession.start(true, "Bass");
		TuneSession.click("View", "State");
		TuneSession.click("Event", "New state event");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		EventSession.cleanUp();
	}

	/**
	 * Selects row 0 and returns the event the Workbench then reports as selected.
	 */
	static StateRampEvent selected() throws Exception {
		TuneSession.onEdt(() -> wb.getEventTable().table.setRowSelectionInterval(0, 0));
		return wb.getSelectedEvent();
	}

	static SliderBlockController block() {
		// Takes the first slider block controller of the playback, whose targets the weight tests
		// change.
		return (SliderBlockController) wb.getPlayback().sliders.iterator().next();
	}

	@Test(timeout = 30000)
	public void normalizeScalesTheSlidersOfABlockToSumOne() throws Exception {
		selected();
		SliderBlockController block = block();
		assertEquals(2, block.targets.size());
		// The weights sum to 0.8, so Normalize should give 0.2/0.8 = 0.25 and 0.6/0.8 = 0.75.
		block.targets.get(0).setWeight(0.2);
		block.targets.get(1).setWeight(0.6);
		TuneSession.click("Response", "Normalize");
		assertEquals(0.25, block.targets.get(0).getWeight(), 1e-9);
		assertEquals(0.75, block.targets.get(1).getWeight(), 1e-9);
	}

	@Test(timeout = 30000)
	public void saveStateCopiesTheSlidersIntoTheEventAndMarksTheSession() throws Exception {
		StateRampEvent event = selected();
		SliderBlockController block = block();
		block.targets.get(0).setWeight(0.3);
		block.targets.get(1).setWeight(0.7);
		// The modified flag is cleared first, so the later check shows that this menu item set it.
		wb.getSessionSettings().setModified(false);
		TuneSession.click("Response", "Save state to current event");
		ResponseSection section = event.responseSections.iterator().next();
		assertEquals(2, section.themeTargets.size());
		java.util.List<Double> values = new java.util.ArrayList<>();
		for (Object target : section.themeTargets) {
			values.add(((ThemeTarget) target).value);
		}
		// Sorting makes the comparison independent of the order of themeTargets.
		values.sort(null);
		assertEquals(java.util.List.of(0.3, 0.7), values);
		assertTrue(wb.getSessionSettings().isModified());
	}

	@Test(timeout = 30000)
	public void coupleSetsBothFlagsAndIsSavedInTheSession() throws Exception {
		javax.swing.JMenu response = EventViewLogMenuTest.menu("Response");
		// The second item of the Response menu is expected to be the Couple check box.
		JCheckBoxMenuItem couple = (JCheckBoxMenuItem) response.getItem(1);
		assertEquals("Couple", couple.getText());
		File sessionXml = new File("sessions/" + EventSession.NAME + "/session.xml");
		// The box is reset first, so the following click always turns coupling on. It should set
		// both flags, and saving should write coupled-sliders="true". Turning it off should drop
		// the attribute from the file.
		TuneSession.onEdt(() -> couple.setSelected(false));
		TuneSession.click("Response", "Couple");
		assertTrue(couple.isSelected());
		assertTrue(wb.getSessionSettings().coupledSliders);
		assertTrue(wb.getSessionSettings().slidersCoupled);
		TuneSession.click("File", "Save");
		assertTrue(Files.readString(sessionXml.toPath()).contains("coupled-sliders=\"true\""));
		TuneSession.click("Response", "Couple");
		assertFalse(wb.getSessionSettings().coupledSliders);
		assertFalse(wb.getSessionSettings().slidersCoupled);
		TuneSession.click("File", "Save");
		assertFalse(Files.readString(sessionXml.toPath()).contains("coupled-sliders"));
	}

	@Test(timeout = 30000)
	public void includeBoxIsTickedForTheSectionOfTheSelectedEvent() throws Exception {
		selected();
		assertTrue(block().toggle.includeBox.isSelected());
	}

	@Test(timeout = 30000)
	public void mergeSectionsRefusesAnEventWithOneSection() throws Exception {
		StateRampEvent event = selected();
		// An event with one section has nothing to merge, so Merge sections should show a message
		// and leave the count at 1.
		assertEquals(1, event.responseSections.size());
		Thread ok = Windows.answer("Cannot perform operation", "OK");
		TuneSession.click("Response", "Merge sections");
		ok.join();
		assertEquals(1, event.responseSections.size());
	}

	@Test(timeout = 30000)
	public void splitSectionShowsItsDialogAndCancelLeavesTheSections() throws Exception {
		StateRampEvent event = selected();
		Thread cancel = Windows.answer("Split single section", "Cancel");
		TuneSession.click("Response", "Split section");
		cancel.join();
		assertEquals(1, event.responseSections.size());
	}

	@Test(timeout = 30000)
	public void splitMovesTheChosenPartsIntoANewSectionAndMergeJoinsThemAgain() throws Exception {
		StateRampEvent event = selected();
		assertEquals(1, event.responseSections.size());
		Thread split = new Thread(() -> {
			try {
				java.awt.Window w = Windows.waitFor("Split single section", 20000);
				// Ticking Pad and Bass moves those parts into a new section, giving two sections
				// and two layout entries.
				Windows.click(w, "Pad");
				Windows.click(w, "Bass");
				Windows.click(w, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		split.setDaemon(true);
		split.start();
		TuneSession.click("Response", "Split section");
		split.join();
		assertEquals(2, event.responseSections.size());
		assertEquals(2, wb.getSessionSettings().stateManager.layout.size());

		Thread merge = new Thread(() -> {
			try {
				java.awt.Window w = Windows.waitFor("Merge sections", 20000);
				// Ticking every section's box selects all sections, so OK should merge them back
				// into one.
				for (javax.swing.JCheckBox box : allBoxes(w)) {
					TuneSession.onEdt(box::doClick);
				}
				Windows.click(w, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		merge.setDaemon(true);
		merge.start();
		TuneSession.click("Response", "Merge sections");
		merge.join();
		assertEquals(1, event.responseSections.size());
	}

	@Test(timeout = 30000)
	public void deletingTheOnlySplitEventJoinsTheSliderBlocksAgain() throws Exception {
		// The new event is the only one with a split. Deleting it should bring the layout and the
		// playback back to one slider block each.
		TuneSession.click("Event", "New state event");
		StateRampEvent event = wb.getSelectedEvent();
		splitLeadIntoItsOwnSection();
		assertEquals(2, event.responseSections.size());
		assertEquals(2, wb.getSessionSettings().stateManager.layout.size());
		assertEquals(2, wb.getPlayback().sliders.size());
		TuneSession.click("Event", "Delete current event");
		assertFalse(wb.getStateEvents().events.contains(event));
		assertEquals(1, wb.getSessionSettings().stateManager.layout.size());
		assertEquals(1, wb.getPlayback().sliders.size());
	}

	@Test(timeout = 30000)
	public void splitSectionLeavesEveryPartInOneSliderBlock() throws Exception {
		TuneSession.click("Event", "New state event");
		splitLeadIntoItsOwnSection();
		java.util.List<String> blocks = new java.util.ArrayList<>();
		for (Object s : wb.getPlayback().sliders) {
			// Each block is listed by its toString. The split one is expected to read "{Lead}",
			// and the other must not contain Lead.
			blocks.add(((SliderBlockController) s).block.toString());
		}
		blocks.sort(null);
		// The event is deleted before the assertions, so the session returns to one block even if
		// they fail.
		TuneSession.click("Event", "Delete current event");
		assertEquals(2, blocks.size());
		assertEquals("{Lead}", blocks.get(0));
		assertFalse(blocks.get(1), blocks.get(1).contains("Lead"));
	}

	/** The check box heading each section row of the split/merge dialog. */
	static java.util.List<javax.swing.JCheckBox> allBoxes(java.awt.Window w) {
		java.util.List<javax.swing.JCheckBox> boxes = new java.util.ArrayList<>();
		// Takes the first SectionSelectPanel in the dialog, and collects the allBox of each child
		// that is a SectionRow.
		SectionSelectPanel panel = Windows.find(w, SectionSelectPanel.class, p -> true);
		for (java.awt.Component row : panel.getComponents()) {
			if (row instanceof SectionRow) {
				boxes.add(((SectionRow) row).allBox);
			}
		}
		return boxes;
	}

	/** Response › Split section, giving the part Lead a section of its own. */
	private static void splitLeadIntoItsOwnSection() throws Exception {
		// The split dialog blocks the menu click, so this thread ticks Lead and presses OK while
		// the click waits.
		Thread split = new Thread(() -> {
			try {
				java.awt.Window w = Windows.waitFor("Split single section", 20000);
				Windows.click(w, "Lead");
				Windows.click(w, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		split.setDaemon(true);
		split.start();
		TuneSession.click("Response", "Split section");
		split.join();
	}
}
