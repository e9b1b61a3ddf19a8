/*
 * When fired, looks up the owner's MIDI output connection named by the combo box's selected entry
 * and turns all its channels off.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionListener implements ActionListener 
{
	private ShortMessagePanel owner;

	SelectionListener(ShortMessagePanel owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) 
	{
		String selected = (String)owner.connectionCombo.getSelectedItem();
		owner.midiManager.midiOut2.findConnectionByName(selected).allChannelsOff();
	}
}
