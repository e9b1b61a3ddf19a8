/*
 * Supplies the channel list for the owner panel's percussion timbre, one-based, and writes a
 * chosen channel back to that timbre. Size, elements and the selection are read fresh from the
 * timbre and its MIDI connection on every call, so nothing is cached here. Registered listeners
 * hear of changes only when the owner calls fireContentsChanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

final class ChannelComboModel implements ComboBoxModel {
	/**
	 * Registered ListDataListeners; fireContentsChanged is the only place they are notified.
	 */
	private List listeners;
	
   	ChannelComboModel(PercPartChAndPgrPanel owner) {
		super();
		this.owner = owner;
		this.listeners = new ArrayList();
	}

	@Override
	public final int getSize() {
		PercussionWriteTarget timbre =  owner.getTimbre();
		// Mapped mode lists the mapped channels, otherwise the rest of the 16 channels; 2 mapped
		// channels give 2 or 14 entries.
		return (timbre.mappedChannel) ?
				timbre.getMidiConnection().getEnabledChannels().size() :
				16 -
				(timbre.getMidiConnection().getEnabledChannels().size());
	}

	@Override
	public final Object getElementAt(int index) {
		PercussionWriteTarget timbre = owner.getTimbre();
		Object res;
		// Mapped mode indexes the enabled channels, the unmapped case indexes the unassigned ones,
		// so getSize must count the matching list.
		if (timbre.mappedChannel) {

			// Items are shown one-based: channel 0 appears as 1.
			res = ((Integer) timbre.getMidiConnection().getEnabledChannels().get(index)).intValue() + 1;

		} else if (timbre.getMidiConnection().isProgramMode()) {
			res = owner.getTimbre().getChannelNumber();
		} else {
			res = 
				((Integer) timbre.getMidiConnection().unassignedChannels().get(index)).intValue() + 1;
		}
		return res;
  }

	@Override
	public final void addListDataListener(ListDataListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public final void removeListDataListener(ListDataListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public final void setSelectedItem(Object item) {
		/*
		 * Item 1 => channel 0
		 */
		int ch = (((Integer)item).intValue())-1;
		
		this.owner.getController();
		// The timbre must also be a MidiTarget, or this cast throws ClassCastException.
		ProjectContext.setChannel((MidiTarget) this.owner.getTimbre(), ch);
		// refreshControls refires contents changed, so the combo re-reads the new selection.
		this.owner.refreshControls();
	}

	@Override
	public final Object getSelectedItem() {
		// Matches the one-based items: timbre channel 9 is reported as 10.
		return new Integer(owner.getTimbre().getChannelNumber() + 1);
	}

	/**
	 * Each listener gets type 0, CONTENTS_CHANGED, over indices 0 to getSize(), with the combo box
	 * as the source.
	 */
	public final void fireContentsChanged() {Iterator it = this.listeners.iterator();
	while(it.hasNext()) {
		ListDataListener listener = (ListDataListener)it.next();
		listener.contentsChanged
			(new ListDataEvent(owner.channelCombo, 0,0,this.getSize()));
	}
}

	/**
	 * Gives the timbre to read and the combo box used as the event source.
	 */
	private PercPartChAndPgrPanel owner;
}
