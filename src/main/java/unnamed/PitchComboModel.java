/*
 * Exposes a part's track pitches to a combo box as interval names and turns a chosen name into a
 * new read pitch. The list comes from host.tune.getTrackPitches on construction and on refresh.
 * The selected item is derived from tune.readPitch rather than stored. Selecting rebuilds the
 * part's playback, rolls back to the old pitch on failure, and restores the workbench's playing
 * state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListDataListener;

final class PitchComboModel	extends DefaultComboBoxModel
{

	private List items = new ArrayList();
	private List values = new ArrayList();
	private ReadPitchPanel host;

	PitchComboModel (ReadPitchPanel owner)
	{
		super();
		host = owner;
		refresh();
	}

	/**
	 * If getTrackPitches throws, the previous list is kept.
	 */
	final void refresh()
	{
		int size = 0;
		if (values != null)
			size = values.size();
		try
		{
			values = host.tune.getTrackPitches();
	    	// Fires over the larger of the old and new sizes, so rows dropped by a shorter list
	    	// are repainted too; 8 old and 5 new entries cover 0 to 8.
	    	fireContentsChanged (this, 0, Math.max (size, values.size()));
		}
		catch (PitchSetException e)
		{
			// do nothing
		}
	}
	
	@Override
	public final int getSize()
	{
		return values.size();
	}
	
	@Override
	public final Object getElementAt(int index)
	{
		return Interval.nameOf (((Integer) values.get (index)).intValue());
	}

	@Override
	public final void addListDataListener (ListDataListener listener)
	{
		// Keeps its own list of listeners alongside the superclass's.
		items.add (listener);
		super.addListDataListener (listener);
	}

	@Override
	public final void removeListDataListener (ListDataListener listener)
	{
		items.remove (listener);
		super.removeListDataListener (listener);
	}
	
	@Override
	public final void setSelectedItem (Object anItem)
	{
		String item = (String) anItem;
		boolean match = false;
		// Every value whose name equals the item is applied; the loop does not stop at the first
		// match.
		for (Object o: values)
		{
			Integer value = (Integer) o;
			if (Interval.nameOf (value.intValue()).equals (item))
			{
				// Captured before the first setReadPitch so a failed playWith can roll back to it.
				int oldPitch = host.tune.readPitch;
				host.tune.setReadPitch (value.intValue());

				// This local shadows the host field, so the part is reached through this.host.
				ProjectContext host = getHost();
				PercussionInPart part = this.host.tune;
	        	int pitch = value.intValue();
	        			
	        	// The playing state is saved before the mapper work and restored after
	        	// deactivation.
	        	boolean enabled = host.workbench.isPlaying();
	        	part.mapper.getActiveTarget().notifyChanged();

				try
				{
        			part.setReadPitch (pitch);
        			part.playWith (true, host.workbench);
				}
				catch (PitchSetException e)
				{
                    host.frame.showFormattedMessage (
                        	host.frame.frame,
                        	"Could not change readpitch\nTrying to roll back to previous settings.",
                        	"Unexpected error", false);
        			part.setReadPitch (oldPitch);
        			try
        			{
        				part.playWith (true, host.workbench);
        			}
        			catch (PitchSetException ee)
        			{
        				host.frame.showFormattedMessage (
                            	null, "Failed rollback.\nPart might be corrupt",
                            	"Unexpected error", false);
        			}
				}
				
				part.mapper.deactivate();
	        	host.setPlaying (enabled);
				match = true;
			}
		}
		if (!match)
			System.out.println ("no match for " + item);
	}
	
	private ProjectContext getHost()
	{
		return host.controller;
	}
	
	@Override
	public final Object getSelectedItem()
	{
		return Interval.nameOf (host.tune.readPitch);
	}
}
