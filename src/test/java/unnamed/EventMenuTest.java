/*
 * Exercises the Event menu on one session opened for the whole class, switched to the State view
 * once. The event table is emptied before each test, but event chains are not, so chains added by
 * earlier tests remain. Items are invoked by their menu text. Dialogs that would block the menu
 * click are answered by helper threads that wait for a window by title and click its buttons.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Event menu (jobs.md §5) on the State view of an open session. */
public class EventMenuTest {

	static Workbench wb;

	@BeforeClass
	public static void openStateView() throws Exception {
		wb = EventSession.start(false);
		TuneSession.click("View", "State");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		EventSession.cleanUp();
	}

	@Before
	public void noEvents() throws Exception {
		// Each test starts with an empty event list.
		TuneSession.onEdt(() -> wb.getEventTable().clearEvents());
	}

	static List<StateRampEvent> events() {
		// The copy is a snapshot, so later menu actions cannot change a list the test has already
		// taken.
		return new ArrayList<>(wb.getStateEvents().events);
	}

	/**
	 * A negative row clears the selection; any other value selects that single row.
	 */
	static void select(int row) throws Exception {
		TuneSession.onEdt(() -> {
			JTable t = wb.getEventTable().table;
			if (row < 0) {
				t.clearSelection();
			} else {
				t.setRowSelectionInterval(row, row);
			}
		});
	}

	@Test(timeout = 30000)
	public void newStateEventAddsARowAndSelectsIt() throws Exception {
		// The first new event is selected, so the second one is inserted below it and becomes the
		// selection.
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "New state event");
		List<StateRampEvent> events = events();
		assertEquals(2, events.size());
		assertEquals(2, wb.getEventTable().table.getRowCount());
		// the second one is inserted below the selected first one, and is selected itself
		assertSame(events.get(1), wb.getSelectedEvent());
	}

	@Test(timeout = 30000)
	public void deleteCurrentEventRemovesTheSelectedRowOnly() throws Exception {
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "New state event");
		StateRampEvent first = events().get(0);
		StateRampEvent second = events().get(1);
		JumblerManager chains = wb.getEventChains();
		EventChain chain = chains.getJumbler(chains.addJumbler());
		// Both events go into a chain so that deleting one can be checked against the chain as
		// well.
		chain.addEntry(new ChainEntry(chain, first));
		chain.addEntry(new ChainEntry(chain, second));
		select(1);
		TuneSession.click("Event", "Delete current event");
		assertEquals(List.of(first), events());
		assertEquals(1, wb.getEventTable().table.getRowCount());
		assertEquals("the event leaves the chains too", 1, chain.size());
		assertSame(first, chain.getEntry(0).event);
	}

	@Test(timeout = 30000)
	public void clearAllRemovesEveryEventOnlyAfterYes() throws Exception {
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "New state event");
		// Answering No first must leave both events. Only the later Yes should clear them.
		Thread no = Windows.answer("Clear all external controls", "No");
		TuneSession.click("Event", "Clear all");
		no.join();
		assertEquals(2, events().size());
		Thread yes = Windows.answer("Clear all external controls", "Yes");
		TuneSession.click("Event", "Clear all");
		yes.join();
		assertEquals(0, events().size());
		assertEquals(0, wb.getEventTable().table.getRowCount());
	}

	@Test(timeout = 60000)
	public void clearAllEmptiesTheChainsSoRunStaysOffAfterSaveAndReload() throws Exception {
		TuneSession.click("Event", "New state event");
		JumblerManager chains = wb.getEventChains();
		EventChain chain = chains.getJumbler(chains.addJumbler());
		chain.addEntry(new ChainEntry(chain, events().get(0)));
		Thread yes = Windows.answer("Clear all external controls", "Yes");
		TuneSession.click("Event", "Clear all");
		yes.join();
		assertEquals(0, chain.size());
		assertFalse(Environment.mainWindow.mainPanel.tuneDetailPanel.stopButton.isEnabled());
		TuneSession.click("File", "Save");
		TuneSession.onEdt(() -> wb.loadSession(new java.io.File("sessions", EventSession.NAME),
				new ProgressMonitorDialog("Loading", null, true)));
		TuneSession.click("View", "State");
		assertFalse(Environment.mainWindow.mainPanel.tuneDetailPanel.stopButton.isEnabled());
	}

	@Test(timeout = 30000)
	public void sortByIdOrdersTheRowsById() throws Exception {
		TuneSession.click("Event", "New state event");
		// With no selection, the second event is added at the top, so its higher id sits above the
		// lower one until the rows are sorted.
		select(-1);
		// with no selection a new event goes to the top
		TuneSession.click("Event", "New state event");
		List<StateRampEvent> before = events();
		assertTrue(before.get(0).id > before.get(1).id);
		TuneSession.click("Event", "Sort by id");
		List<StateRampEvent> after = events();
		assertSame(before.get(1), after.get(0));
		assertSame(before.get(0), after.get(1));
		assertTrue(after.get(0).id < after.get(1).id);
		// Column 0 of the table shows the id.
		assertEquals(after.get(0).id, wb.getEventTable().table.getValueAt(0, 0));
	}

	@Test(timeout = 30000)
	public void resetHitCountZeroesEveryHitCounter() throws Exception {
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "New state event");
		for (StateRampEvent e : events()) {
			// The hit counters are set straight to 7 so the reset has something to zero.
			e.version = 7;
		}
		TuneSession.click("Event", "Reset hit count");
		for (StateRampEvent e : events()) {
			assertEquals(0, e.version);
		}
	}

	@Test(timeout = 30000)
	public void removeRemoteControlsClearsTheSelectedThenAllTriggers() throws Exception {
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "New state event");
		List<StateRampEvent> events = events();
		for (StateRampEvent e : events) {
			// Both events get a remote trigger named "Remote". Removing the current one should
			// clear only row 0, and removing all should clear the rest and set the pitch to 0.
			e.setRemoteMidiTrigger(new RemoteMidiTrigger("Remote", 2, 60));
		}
		select(0);
		TuneSession.click("Event", "Remove current remote midi note-on control");
		assertNull(events.get(0).getRemoteMidiName());
		assertEquals("Remote", events.get(1).getRemoteMidiName());
		TuneSession.click("Event", "Remove all remote midi note-on controls");
		assertNull(events.get(1).getRemoteMidiName());
		assertEquals(0, events.get(1).getPitch());
	}

	@Test(timeout = 30000)
	public void removeCurrentRemoteControlWithoutSelectionSaysSo() throws Exception {
		TuneSession.click("Event", "New state event");
		select(-1);
		// clickLater is used because the "No event selected" message would block a synchronous
		// click; the message is then found and answered here.
		TuneSession.clickLater("Event", "Remove current remote midi note-on control");
		Windows.click(Windows.waitFor("No event selected", 20000), "OK");
	}

	@Test(timeout = 30000)
	public void assignRemoteControlWaitsForANoteUntilAKeyIsPressed() throws Exception {
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "Assign remote midi note-on control");
		ItemListPanel view = Environment.mainWindow.mainPanel.getCurrentView();
		assertTrue(view instanceof StateSliderPanel);
		// A border on the view marks assign mode. Pressing A should end the mode and remove the
		// border.
		assertNotNull("the view shows the assign mode", view.getBorder());
		TuneSession.onEdt(() -> view.dispatchEvent(new java.awt.event.KeyEvent(view,
				java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_A, 'a')));
		assertNull("a key press ends the assign mode", view.getBorder());
	}

	@Test(timeout = 30000)
	public void eventChainOpensTheManagerWhoseNewButtonAddsAChain() throws Exception {
		JumblerManager chains = wb.getEventChains();
		int count = chains.getJumblerCount();
		// The Event Chain Manager is modal, so the menu click blocks until the manager closes.
		// This thread does the clicking meanwhile: it adds one chain with New and then closes.
		Thread user = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Event Chain Manager", 20000);
				assertTrue(((JDialog) w).isModal());
				Windows.click(w, "New");
				Windows.click(w, "Close");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		user.setDaemon(true);
		user.start();
		TuneSession.click("Event", "EventChain");
		user.join();
		assertEquals(count + 1, chains.getJumblerCount());
		assertNotNull(chains.getCurrentJumbler());
	}

	@Test(timeout = 30000)
	public void eventChainManagerMakesTheRowSelectedAtCloseCurrent() throws Exception {
		JumblerManager chains = wb.getEventChains();
		// Adding two chains makes the last one current, so selecting row 0 in the manager and
		// closing must move the current index to 0.
		chains.addJumbler();
		chains.addJumbler();
		assertEquals(chains.getJumblerCount() - 1, chains.getCurrentIndex());
		Thread user = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Event Chain Manager", 20000);
				// The predicate accepts any table, so this takes the first JTable in the manager.
				JTable table = Windows.find(w, JTable.class, t -> true);
				TuneSession.onEdt(() -> table.setRowSelectionInterval(0, 0));
				Windows.click(w, "Close");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		user.setDaemon(true);
		user.start();
		TuneSession.click("Event", "EventChain");
		user.join();
		assertEquals(0, chains.getCurrentIndex());
	}

	@Test(timeout = 30000)
	public void keyColumnTakesTheFirstLetterUpperCasedAndRefusesAKeyInUse() throws Exception {
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "New state event");
		List<StateRampEvent> events = events();
		EventTableModel model = wb.getEventTable().tableModel;
		// Only the first letter is kept, upper-cased: "kx" becomes "K". A second event asking for
		// "k" keeps its old key because K is taken, and eventsByKey maps "K" to the first event.
		// An empty entry leaves "K" in place.
		TuneSession.onEdt(() -> model.setValueAt("kx", 0, 1));
		assertEquals("K", events.get(0).keyText);
		String key = events.get(1).keyText;
		TuneSession.onEdt(() -> model.setValueAt("k", 1, 1));
		assertEquals(key, events.get(1).keyText);
		assertSame(events.get(0), events.get(0).getEventIndex().eventsByKey.get("K"));
		TuneSession.onEdt(() -> model.setValueAt("", 0, 1));
		assertEquals("K", events.get(0).keyText);
	}

	@Test(timeout = 30000)
	public void eventChainEditorOpensTheEntryOfADoubleClickedRow() throws Exception {
		TuneSession.click("Event", "New state event");
		// A chain is added so that row 0 of the manager exists and can be edited.
		wb.getEventChains().addJumbler();
		Thread user = new Thread(() -> {
			try {
				Window m = Windows.waitFor("Event Chain Manager", 20000);
				JTable chainTable = Windows.find(m, JTable.class, t -> true);
				TuneSession.onEdt(() -> chainTable.setRowSelectionInterval(0, 0));
				AbstractButton edit = Windows.find(m, AbstractButton.class, b -> "Edit".equals(b.getText()));
				// Edit opens a modal editor, so it is clicked later on the event thread rather
				// than waited for here.
				SwingUtilities.invokeLater(edit::doClick);
				Window w = Windows.waitFor("Event Chain Editor", 20000);
				Windows.click(w, "Add all");
				JTable table = Windows.find(w, JTable.class, t -> true);
				TuneSession.onEdt(() -> table.setRowSelectionInterval(0, 0));
				SwingUtilities.invokeLater(() -> {
					// Click counts 1 and then 2 make up a double-click on row 0, which should open
					// "Edit event chain entry".
					for (int i = 1; i <= 2; i++) {
						table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
								System.currentTimeMillis(), 0, 5, 5, i, false, MouseEvent.BUTTON1));
					}
				});
				Windows.click(Windows.waitFor("Edit event chain entry", 5000), "OK");
				Windows.click(w, "Close");
				Windows.click(m, "Close");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		user.setDaemon(true);
		user.start();
		TuneSession.click("Event", "EventChain");
		user.join();
	}
}
