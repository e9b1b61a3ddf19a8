package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Writes the session SettingsS10 (one tune "Alpha" with a chord-player part "Lead", plus a
 * second MIDI file not yet in the session) and starts the Workbench with it, as CW does.
 */
final class SettingsSession {

	static final String NAME = "SettingsS10";

	private static final String CYCLE = "<cycle-signature bar=\"1\" beat=\"2\"><divisor>4</divisor>"
			+ "<divisor>4</divisor></cycle-signature>";

	private SettingsSession() {
	}

	static File dir() {
		return new File("sessions", NAME);
	}

	static File midi(String file) {
		return new File(new File(dir(), "midi"), file);
	}

	/** Writes the session and starts the Workbench with it as its last session. */
	static Workbench start() throws Exception {
		cleanUp();
		midi("").mkdirs();
		TuneSession.writeMidi(midi("alpha.mid"), 60);
		TuneSession.writeMidi(midi("beta.mid"), 62);
		Files.writeString(new File(dir(), "session.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<session><theme-list>" + theme("Alpha", "alpha.mid") + "</theme-list></session>\n");
		Files.writeString(new File("workbench.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mvo-workbench><last-session>" + NAME + "</last-session></mvo-workbench>\n");
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		dlg.close();
		return wb;
	}

	/** Removes what start wrote, so that other test classes start without this session. */
	static void cleanUp() throws Exception {
		new File("workbench.xml").delete();
		if (dir().exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(dir().toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	private static String theme(String name, String file) {
		return "<theme name=\"" + name + "\" selected=\"true\" connection-option=\"DGM\">"
				+ "<midi-file>" + file + "</midi-file><admin-track>1</admin-track>"
				+ "<cs-part>" + CYCLE + "<position-preference>Random</position-preference>"
				+ "<chord-track>3</chord-track><scale-track>2</scale-track></cs-part>"
				+ "<chord-player-parts>" + part("Lead", 4, 0) + "</chord-player-parts>"
				+ "</theme>";
	}

	private static String part(String name, int track, int channel) {
		StringBuilder targets = new StringBuilder();
		for (String option : new String[] { "Pref", "Alt", "DGM" }) {
			targets.append("<target option=\"").append(option).append("\"><connection>Gervill</connection>")
					.append("<channel>").append(channel).append("</channel><program>0</program>")
					.append("<volume>100</volume></target>");
		}
		return "<sounding-part selected=\"true\"><part-name>" + name + "</part-name><player-name>" + name
				+ "</player-name><midi-track>" + track + "</midi-track><rank>1.0</rank>" + CYCLE
				+ "<state-weight>1.0</state-weight><midi-targets>" + targets + "</midi-targets></sounding-part>";
	}
}
