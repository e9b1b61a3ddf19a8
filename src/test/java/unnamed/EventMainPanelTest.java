/*
 * Starts one Workbench session for the whole class and drives the main window the way a user does:
 * menu clicks through TuneSession.click, button doClick calls, and KEY_PRESSED events sent to the
 * frame or the event table on the event thread. Each test then checks which view is current,
 * whether a chain is running, or an event's version, which serves as its hit counter. No state is
 * reset between tests, so events and chains made by one test stay in the session for the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's left column (jobs.md §12) and the global keyboard shortcuts (§13). */
public class EventMainPanelTest {

	/**
	 * Set once in open and shared by every test.
	 */
	static Workbench wb;
	static MainFrame main;

	@BeforeClass
	public static void open() throws Exception {
		wb = EventSession.start(false);
		main = Environment.mainWindow;
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		EventSession.cleanUp();
	}

	/**
	 * Returns the panel the main window currently shows, which the view-switching tests check by
	 * type.
	 */
	static ItemListPanel view() {
		return main.mainPanel.getCurrentView();
	}

	static AbstractButton button(String text) {
		// Finds a button by its exact text anywhere in the main frame, and fails with the text in
		// the message rather than returning null.
		AbstractButton b = Windows.find(main.frame, AbstractButton.class, x -> text.equals(x.getText()));
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		return b;
	}

	/** Presses the key on the main window, as the user does. */
	static void press(int key, int modifiers) throws Exception {
		JFrame f = main.frame;
		// Sending the event straight to the frame on the event thread reaches the global shortcuts
		// without a real keyboard. The event carries the current time and has no key char.
		TuneSession.onEdt(() -> f.dispatchEvent(
				new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test(timeout = 30000)
	public void stateViewButtonShowsTheStateView() throws Exception {
		TuneSession.click("View", "Log");
		assertTrue(view() instanceof LogWindow);
		TuneSession.onEdt(() -> main.mainPanel.stateViewButton.doClick());
		assertTrue(view() instanceof StateSliderPanel);
	}

	@Test(timeout = 30000)
	public void ctrlCapsLockShowsTheStateView() throws Exception {
		TuneSession.click("View", "Log");
		// Ctrl+Caps Lock should switch from the Log view to the State view.
		press(KeyEvent.VK_CAPS_LOCK, InputEvent.CTRL_DOWN_MASK);
		assertTrue(view() instanceof StateSliderPanel);
	}

	@Test(timeout = 30000)
	public void eventChainPanelNamesTheChainAndRunsAndStopsIt() throws Exception {
		TuneSession.click("View", "State");
		TuneSession.click("Event", "New state event");
		StateRampEvent event = wb.getSelectedEvent();
		JumblerManager chains = wb.getEventChains();
		EventChain chain = chains.getJumbler(chains.addJumbler());
		chain.addEntry(new ChainEntry(chain, event));
		chain.cycle = true;
		ChainRunPanel panel = main.mainPanel.tuneDetailPanel;
		// After updateState, the run button is expected to carry the chain's name and the stop
		// button to toggle between "Run" and "Stop".
		TuneSession.onEdt(panel::updateState);
		assertEquals(chain.name, panel.runButton.getText());
		assertEquals("Run", panel.stopButton.getText());
		assertTrue(panel.stopButton.isEnabled());

		TuneSession.onEdt(panel.stopButton::doClick);
		assertTrue(chain.isRunning());
		assertEquals("Stop", panel.stopButton.getText());
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s until the cycling chain has fired the event at least once, which
		// shows as a rise in version.
		while (event.version == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue("the running chain fires its event", event.version > 0);

		TuneSession.onEdt(panel.stopButton::doClick);
		assertFalse(chain.isRunning());
		assertEquals("Run", panel.stopButton.getText());

		// the name button opens the Event Chain Manager
		Thread close = Windows.answer("Event Chain Manager", "Close");
		TuneSession.onEdt(panel.runButton::doClick);
		close.join();
	}

	@Test(timeout = 30000)
	public void ctrlLetterFiresTheEventWithThatKey() throws Exception {
		TuneSession.click("View", "State");
		TuneSession.click("Event", "New state event");
		StateRampEvent event = wb.getSelectedEvent();
		int row = event.row;
		// the user types "k" into the Key column; it is kept upper-cased
		TuneSession.onEdt(() -> wb.getEventTable().tableModel.setValueAt("k", row, 1));
		assertEquals("K", event.keyText);
		int hits = event.version;
		press(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK);
		assertEquals(hits + 1, event.version);
		// Ctrl+K fires the event once; Ctrl+J is expected to leave the count where it was.
		press(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK);
		assertEquals(hits + 1, event.version);
	}

	@Test(timeout = 30000)
	public void playButtonAndCtrlSpaceRefuseASessionWithoutTunes() throws Exception {
		AbstractButton play = button("Play");
		assertEquals("<ctrl+space>", play.getToolTipText());
		// Each refusal shows a dialog that blocks its trigger, so an answering thread is started
		// before each attempt.
		Thread ok = Windows.answer("No tunes, no play", "OK");
		TuneSession.onEdt(play::doClick);
		ok.join();
		Thread again = Windows.answer("No tunes, no play", "OK");
		press(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
		again.join();
		assertEquals("Play", play.getText());
	}

	@Test(timeout = 30000)
	public void keysInTheEventTableMoveToAndFireTheNextRowAndDelete() throws Exception {
		TuneSession.click("View", "State");
		// The table is emptied first, so the two new events sit at rows 0 and 1.
		TuneSession.onEdt(() -> wb.getEventTable().clearEvents());
		TuneSession.click("Event", "New state event");
		TuneSession.click("Event", "New state event");
		javax.swing.JTable table = wb.getEventTable().table;
		StateRampEvent second = wb.getStateEvents().events.get(1);
		TuneSession.onEdt(() -> table.setRowSelectionInterval(0, 0));
		int hits = second.version;
		// Down should move the selection to row 1 and fire that row's event once; Delete should
		// then remove it.
		pressOn(table, KeyEvent.VK_DOWN);
		assertEquals(1, table.getSelectedRow());
		assertEquals(hits + 1, second.version);
		pressOn(table, KeyEvent.VK_DELETE);
		assertEquals(1, wb.getStateEvents().events.size());
		assertFalse(wb.getStateEvents().events.contains(second));
	}

	/**
	 * Like press, but the key goes to the given component and carries no modifiers.
	 */
	static void pressOn(java.awt.Component c, int key) throws Exception {
		TuneSession.onEdt(() -> c.dispatchEvent(
				new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
	}
}
