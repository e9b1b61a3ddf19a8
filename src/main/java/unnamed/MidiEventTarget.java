/*
 * Base for MIDI-fed dimensions; its default addEvent only fails an assertion.
 */
package unnamed;

import javax.sound.midi.MidiEvent;

public abstract class MidiEventTarget extends ScoreDimension
{
	public void addEvent(MidiEvent e)
	{
		// N/I
		assert(false): "PrimaryThSDimension; addEvent N/I: " + this.getLabel();
	}
	
}
