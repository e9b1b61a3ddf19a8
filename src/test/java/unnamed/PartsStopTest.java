package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Orchestra › Play, then Stop, over a tune with a melody part and a chord-player part: Stop ends every note. */
public class PartsStopTest {

	@Test(timeout = 60000)
	public void stopEndsTheNotesOfEveryPart() throws Exception {
		String parts = "<melody-parts>" + TuneSession.part("Lead", 5, 2) + "</melody-parts><chord-player-parts>"
				+ TuneSession.part("Chords", 4, 3) + "</chord-player-parts>";
		Workbench wb = PlaySession.start("PartsStop", TuneSession.theme("PartsStop", "Tune1", 0, 2, 3, true, parts));
		try {
			PartsPlay.noteOnsWhilePlaying(wb, 4000);
			List<Integer> held = new ArrayList<>();
			for (int key = 0; key < 16 * 128; key++) {
				if (PartsPlay.sounding.get(key) == 1) {
					held.add(key);
				}
			}
			assertEquals("notes (channel * 128 + pitch) still sounding after Stop", List.of(), held);
		} finally {
			TuneSession.cleanUp("PartsStop");
		}
	}
}
