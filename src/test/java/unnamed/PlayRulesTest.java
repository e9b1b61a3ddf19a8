package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a tune and its parts must meet before they play (jobs.md §16), and Play's refusal when
 * none does (§4).
 */
public class PlayRulesTest {

	static {
		// as CW is started (without -ea): some of the program's checks are written for debug runs only
		PlayRulesTest.class.getClassLoader().setDefaultAssertionStatus(false);
	}

	static final String SESSION = "PlayTestRules";
	static Workbench wb;

	@BeforeClass
	public static void startWithSession() throws Exception {
		wb = PlaySession.start(SESSION, PlaySession.theme(SESSION, "NoEnd", 1, true),
				PlaySession.theme(SESSION, "Silent", 2, false));
	}

	@AfterClass
	public static void cleanUp() {
		new File("workbench.xml").delete();
	}

	/** An admin track needs a first and a last note; a part's track needs notes. */
	@Test(timeout = 60000)
	public void badTunesAndPartsAreKeptOutOfPlay() throws Exception {
		Tune noEnd = wb.getSessionSettings().themes.findThemeByName("NoEnd");
		assertNotNull("a one-note admin track is a load error", noEnd.loadError);
		assertFalse(noEnd.isReady());
		Tune silent = wb.getSessionSettings().themes.findThemeByName("Silent");
		assertTrue(silent.isReady());
		SonPart lead = (SonPart) silent.chordPlayerParts.get(0);
		assertNotNull("a part on an empty track is faulted", lead.getFault());
		assertEquals(0, wb.getOrchestra().getActivePlayers().size());
	}

	/** Orchestra › Play refuses without a player that has parts, and nothing starts. */
	@Test(timeout = 60000)
	public void playRefusesWithoutAPlayerWithParts() throws Exception {
		JMenuItem play = TuneSession.item("Orchestra", "Play");
		SwingUtilities.invokeAndWait(play::doClick);
		assertTrue(PlaySession.dialogs.toString(), PlaySession.dialogs.contains("No player with parts"));
		assertFalse(wb.getSequencer().isActive());
		assertEquals("Play", play.getText());
	}
}
