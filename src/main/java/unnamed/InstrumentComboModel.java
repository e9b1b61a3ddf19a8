/*
 * A combo box model that lists instrument choices for a MIDI target as Pair items, each a number
 * and an instrument name. rebuild fills the element list and the selected pair from the target's
 * device connection. It first gathers the channels that hold no entries and are not percussion
 * channels. It then picks channel entries or program entries, depending on whether the connection
 * is in channel mode. setSelectedItem notifies registered ListDataListeners with a
 * CONTENTS_CHANGED event, but rebuild fires no event.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class InstrumentComboModel implements ComboBoxModel {
    
	/**
	 * Holds the connection's channel-mode flag, which is read again on each rebuild.
	 */
	private boolean percussion; 
	private List listeners = new ArrayList();
	private List elements;
	private Pair selected;

	public InstrumentComboModel(MidiTarget midiTarget) {
		rebuild(midiTarget);
	}
	
	
	public Object getElementAt(int index) {
		return (Pair)elements.get(index);
	}
	
	public int getSize() {
		return elements.size();
	}

	private Pair getItem(int idx) {
		return (Pair)elements.get(idx);
	}
	
	public void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}
	
	public void removeListDataListener(ListDataListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Any item that is not a Pair fails with a ClassCastException.
	 */
	public void setSelectedItem(Object item) {
		selected = (Pair)item;
		fireContentsChanged();
	}

	public Object getSelectedItem() {
		return selected;
	}
	
	/**
	 * For a player of the PercussionPlayer type, this only prints a notice and leaves elements and
	 * selected as they were.
	 */
	public final void rebuild(MidiTarget midiTarget) {
		MidiTarget target = midiTarget;
		SoundingMusician musician = target.part.getPlayer();
		boolean playerMode = musician instanceof PercussionPlayer;
		MidiDeviceConnection midiConnection = target.getMidiConnection();
		percussion = target.getMidiConnection().isChannelMode();
		ChannelManager distributor = midiConnection.distributor;
		List emptyChannels = new ArrayList();
		int num = 0;
		// Channels are numbered by their position in the distributor's channel list, so num must
		// advance for every channel, free or not.
		for (Iterator it = distributor.channels.iterator(); it.hasNext(); ) {
			List channel = (List)it.next();
			if (channel.size() == 0 && !distributor.percussionChannels[num])
				emptyChannels.add(Integer.valueOf(num));
			num++;
		}
		List instruments = new ArrayList();
		for (Iterator it = emptyChannels.iterator(); it.hasNext(); ) {
			Integer channelNum = (Integer)it.next();
			int chan = channelNum.intValue();
			String instrName = midiConnection.getInstrName(chan);
			Pair pair = new Pair(channelNum, instrName);
			instruments.add(pair);
		}
		if (playerMode) {
			System.out.println("NI for percussion players");
		}
		else {
			// Channel mode: the entries are the free channels, or the player's timbre names when
			// no channel is free.
			if (percussion) {
				int channelNumber = target.getChannelNumber();
				if (target.isMappedChannel()) {
					assert(false): "Do we ever get here? Can non percussion be mapped? Don't think so";
				}
				else {
					selected = new Pair(Integer.valueOf(channelNumber), 
							midiConnection.instrMap.getChannelInstrName(channelNumber));
					if (instruments.size() == 0) {
						List instrumentNumbers = musician.getPlayerMap().timbreIdsFor(midiConnection);
						elements = midiConnection.instrMap.buildNameList(instrumentNumbers);
					}
					else {
						elements = instruments;
					}
				}
			}
			else {
				// Program mode: with no free channel, only the player's timbre start programs are
				// offered; otherwise all 128 programs are offered.
				int pn = target.getProgramNumber();
				selected = 
				new Pair(Integer.valueOf(pn), 
						midiConnection.getInstrNameFor(target));
				List iList;
				if (instruments.size() == 0) {
					iList = musician.getPlayerMap().timbreStartsFor(midiConnection);
				}
				else {
					iList = allPrograms();
				}
				elements = toItems(midiConnection, iList);
			}
		}
		assert (elements != null);
	}

	private void fireContentsChanged() {
		// The event spans index 0 to the element count, so listeners treat the whole list as
		// changed.
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize());
		for (Iterator it = listeners.iterator(); it.hasNext(); ) {
			ListDataListener l = (ListDataListener)it.next();
			l.contentsChanged(event);
		}
	}
	
	/**
	 * Program numbers 0 to 127, the full MIDI program range.
	 */
	private static List allPrograms() {
		List result = new ArrayList();
		for (int num = 0; num < 128; num++) {
			result.add(Integer.valueOf(num));
		}
		return result;
	}
	
	/**
	 * Each Integer program becomes a Pair of that number and the connection's instrument name for
	 * it.
	 */
	private static List toItems(MidiDeviceConnection midiConnection, List programs) {
		List result = new ArrayList();
		for (Iterator it = programs.iterator(); it.hasNext(); ) {
			int program = ((Integer)it.next()).intValue(); 
			Pair pair = new Pair(Integer.valueOf(program), midiConnection.getInstrName(program));
			result.add(pair);
		}
		return result;
	}

}
