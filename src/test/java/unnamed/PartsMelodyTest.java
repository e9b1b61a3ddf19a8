package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Orchestra › Play over a tune whose only sounding part is a melody part: its notes reach Gervill. */
public class PartsMelodyTest {

	@Test(timeout = 60000)
	public void melodyPartSoundsWhenItsTunePlays() throws Exception {
		int noteOns = PartsPlay.noteOnsWhilePlaying("melody-parts", 2);
		assertTrue("note-ons on channel 2: " + noteOns, noteOns > 0);
	}
}
