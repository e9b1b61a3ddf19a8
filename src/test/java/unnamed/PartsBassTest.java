package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Orchestra › Play over a tune whose only sounding part is a bass part: its notes reach Gervill. */
public class PartsBassTest {

	@Test(timeout = 60000)
	public void bassPartSoundsWhenItsTunePlays() throws Exception {
		int noteOns = PartsPlay.noteOnsWhilePlaying("bass-parts", 1);
		assertTrue("note-ons on channel 1: " + noteOns, noteOns > 0);
		// a step cycle of about a step a second: the bass strikes anew on its steps, not one held note
		assertTrue("note-ons on channel 1 over the steps: " + noteOns, noteOns > 2);
	}
}
