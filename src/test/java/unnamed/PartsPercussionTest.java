package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Orchestra › Play over a tune whose only sounding part is a percussion part: its notes reach Gervill. */
public class PartsPercussionTest {

	@Test(timeout = 60000)
	public void percussionPartSoundsWhenItsTunePlays() throws Exception {
		int noteOns = PartsPlay.noteOnsWhilePlaying("percussion-parts", 9);
		assertTrue("note-ons on channel 9: " + noteOns, noteOns > 0);
	}
}
