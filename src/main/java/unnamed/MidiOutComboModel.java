/*
 * Combo box model whose items are the MidiOutManager's connections list, read live by index, and
 * whose selection is the connection of the selector's active MidiTarget rather than a stored
 * value. Choosing an item rewires that target while playback is paused.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final class MidiOutComboModel implements ActionListener, ComboBoxModel
{
	private Collection connections;
	private MidiOutManager table;
	private MidiOutSelector owner;
	public MidiOutComboModel(MidiOutSelector owner, 
			MidiOutManager midiOut2)
	{
		this.owner = owner;
		connections = new ArrayList();
		this.table = midiOut2;
	}
	public final Object getSelectedItem()
	{
		return owner.getSlot().getMidiConnection();
	}
	public final void setSelectedItem(final Object newItem)
	{
		MidiDeviceConnection nx = (MidiDeviceConnection) newItem;
		// A null item throws NullPointerException before playback is touched.
		if (nx == null)
			throw new NullPointerException();
		final boolean restart;
		final ProjectContext ctx;
		MidiTarget go = owner.getSlot();
		// stopIfPlaying returns whether playback was running, and resumePlayback uses that at the
		// end to restart only in that case. The target is removed before the new connection is
		// set, then re-registered with updateConnection(false).
		restart = (ctx = getContext()).workbench.stopIfPlaying();
		go.remove();
		go.setMidiConnection(nx);
		ctx.refresh();

		go.updateConnection(/*remove*/ false);
		ctx.workbench.checkStateConsistency();
		// A connection without a connector deselects the target's part.
		if (nx.connector == null)
		{
			RhythmPart part;
			if ((part = go.part).isSelected())
			{
				part.setSelected(false);
				System.out.println("###### Removed part");
			}
		}
		// Marks the tune changed before the final refresh and resume.
		ctx.tune.setContextFlag(true);
		ctx.refresh();
		ctx.workbench.resumePlayback(restart);
	}
	private ProjectContext getContext()
	{
		return owner.context;
	}
	public final void addListDataListener(final ListDataListener l)
	{
		// Adding the same listener twice stores it once.
		if (! connections.contains(l))
			connections.add(l);
	}
	private MidiDeviceConnection getConnectionAt(int index)
	{
		return (MidiDeviceConnection) table.connections.get(index);
	}
	public final int getSize()
	{
		return table.connections.size();
	}
	public final void removeListDataListener(final ListDataListener l)
	{
		connections.remove(l);
	}
	public final void actionPerformed(final ActionEvent e)
	{
		System.out.println("something happened with the JC box! " +
				"CB selected index=" + owner.comboBox.getSelectedIndex() +
				", sourceClass=" + e.getSource().getClass() +
				", my list size: " + getSize() + ", params=" + e.paramString());

	}
	public final Object getElementAt(int index)
	{
		MidiDeviceConnection s = getConnectionAt(index);
		return s;		
	}
}
