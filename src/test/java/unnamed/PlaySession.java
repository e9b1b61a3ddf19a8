package unnamed;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * The minimal session of jobs.md §16: tunes of TuneSession.writeMidi, each with one part "Lead" on
 * the default DGM connection, started as CW does once the licence is accepted; the modal dialogs
 * that show are noted and closed, so that nothing blocks.
 */
final class PlaySession {

	/** Titles of the dialogs that showed; each is closed so that nothing blocks. */
	static final List<String> dialogs = new CopyOnWriteArrayList<>();
	/** False while a test answers a dialog itself. */
	static volatile boolean closeDialogs = true;

	private PlaySession() {
	}

	/** Starts the Workbench with sessions/name holding the given tunes. */
	static Workbench start(String name, String... themes) throws Exception {
		watchDialogs();
		return TuneSession.start(name, themes);
	}

	/** A chord-player tune with these admin notes, its chords struck on each beat (beats) or not. */
	static String theme(String session, String name, int adminNotes, boolean beats) throws Exception {
		return theme(session, name, adminNotes, beats, "chord-player-parts", 0, 0);
	}

	/**
	 * The same, with its one part "Lead" on track 4 in the given part list (melody-parts,
	 * bass-parts...) on a channel, and every note transposed by root semitones.
	 */
	static String theme(String session, String name, int adminNotes, boolean beats, String partList, int channel,
			int root) throws Exception {
		// chords are struck whole; the other kinds of part play one note at a time
		int voices = !beats ? 0 : partList.equals("chord-player-parts") ? 3 : 1;
		return TuneSession.theme(session, name, root, adminNotes, voices, true,
				"<" + partList + ">" + TuneSession.part("Lead", 4, channel) + "</" + partList + ">");
	}

	private static void watchDialogs() {
		Thread watch = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
					for (Window w : Window.getWindows()) {
						if (closeDialogs && w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()
								&& !((JDialog) w).getTitle().startsWith("Starting")) {
							dialogs.add(((JDialog) w).getTitle());
							SwingUtilities.invokeLater(w::dispose);
						}
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watch.setDaemon(true);
		watch.start();
	}
}
