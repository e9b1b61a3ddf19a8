package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Orchestra › Play over a tune whose only sounding part is a bass part: its notes reach Gervill. */
public class PartsBassTest {

	@Test(timeout = 60000)
	public void bassPartSoundsWhenItsTunePlays() throws Exception {
		int noteOns = PartsPlay.noteOnsWhilePlaying("bass-parts", 1);
		assertTrue("note-ons on channel 1: " + noteOns, noteOns > 0);
		// a step cycle of about a step a second: the bass strikes anew on its steps, not one held note
		assertTrue("note-ons on channel 1 over the steps: " + noteOns, noteOns > 2);
		// a second Play finds the bass part's weights again: no zero-division line is logged
		Workbench wb = (Workbench) Environment.mainWindow.workbench;
		List<String> log = new CopyOnWriteArrayList<>();
		DebugUtil.setLogListener(log::add);
		PartsPlay.noteOnsWhilePlaying(wb, (SonPart) wb.getSessionSettings().themes.themes.get(0).parts.get(0));
		assertFalse(log.toString(), log.toString().contains("division by zero"));
	}
}
