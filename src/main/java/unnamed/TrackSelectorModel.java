/*
 * A combo box model that lists comp track numbers from 0 up to the tune's track count, or no
 * tracks while the owner's chord player part is not selected, and reports the part's current comp
 * track as the selection. Choosing an item applies that track through ProjectContext.applyTrack.
 * When playback was running, it is paused and later restarted, and if the change fails the part is
 * rolled back to its previous track.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

final class TrackSelectorModel implements ComboBoxModel
{
	private List listeners;
	private CompTrackEditor owner;

	TrackSelectorModel(CompTrackEditor compTrackEditor)
	{
		this.owner = compTrackEditor;
		this.listeners = new ArrayList();
	}

	/**
	 * With no selected part the size is 0, so the combo shows an empty list.
	 */
	public final int getSize()
	{
		int trackCount;
		if (this.owner.track.selected)
		{
			trackCount = owner.editor.session.tune.getTrackCount();
		}
		else
		{
			trackCount = 0;
		}
		return trackCount;
	}

	/**
	 * Each item is its own index boxed as an Integer, which setSelectedItem casts back.
	 */
	public final Object getElementAt(int index)
	{
		return Integer.valueOf(index);
	}

	public final void addListDataListener(ListDataListener l)
	{
		listeners.add(l);
	}

	public final void removeListDataListener(ListDataListener l)
	{
		listeners.remove(l);
	}

	/**
	   Select the specified comp track for the chord player.
	 */
	public final void setSelectedItem(Object anItem)
	{
		Integer aTrackIndex = (Integer) anItem;
{
		ProjectContext aSong = getSong();
		ChordPlayerPart chordPlayerPart
			= this.owner.track;
		aSong.frame.onStatusChange(null);
		Zendador zendador;
		boolean wasActive;
		boolean recall;
		boolean success = false;
		zendador = aSong.workbench.getOrchestra().zendador;
		// Playback is interrupted only if the zendador is running and both the part and the tune
		// are selected. The same flag decides whether it is restarted at the end.
		if (wasActive = zendador.isActive() && chordPlayerPart.isSelected() && aSong.tune.isSelected())
		{
			recall = true;
		}
		else { 
			recall = false;
		}
		if (recall)
		{
			zendador.stop();
			chordPlayerPart.removeFromPlayer();
		}
		// Saved before the change so that a failure can restore it.
		int previousTrackIndex = chordPlayerPart.getCompTrack();
		try {
			success = aSong.applyTrack(chordPlayerPart, aTrackIndex);
			System.out.println("Changed comp track to " + aTrackIndex);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			aSong.showInfo("No such track: " + aTrackIndex + "\n" + ex, "Error");
		}
		catch (PitchSetException ex)
		{
			aSong.getEditor().getFileModel().showInfo("Could not load track : " + aTrackIndex + "\n"
				+ ex.getMessage(), "Error when loading midi track");
		}
		catch (Exception ex)
		{
			aSong.showInfo("Unexpected error\n" + ex.getMessage(), "Error");
		}
		// success is still false if applyTrack returned false or threw any of the caught
		// exceptions.
		if (!success)
		{
			try {
				System.out.println("Rolling back to " + previousTrackIndex);
				success = aSong.applyTrack(chordPlayerPart, Integer.valueOf(previousTrackIndex));
				// Notifies the listeners so that the combo re-reads the restored selection.
				fireContentsChanged();
				System.out.println("Roll back successful: " + previousTrackIndex);
			} catch (Exception ex1) {
				aSong.showInfo(
					"Could not roll back operation\n" +
					"It is recommended to exit program and restart.\n" +
					"This part might be deleted." + aTrackIndex + "\n" + ex1, "Error");
			}
		}
		System.out.println("setSelectedItem: success:" + success);
		aSong.refresh();
		// Playback is resumed only when it was stopped above, and only after the refresh.
		if (recall)
		{
			chordPlayerPart.addToPlayer();
			zendador.play();
		}
}
	}

	private Zendador getTrackRecord()
	{
		ProjectContext project = getSong();
		Context context = project.workbench.getOrchestra();
		Zendador zendador = context.zendador;
		return zendador;
	}

	private MainFrame getDialogHost()
	{
		return owner.editor.session.frame;
	}

	private ProjectContext getSong()
	{
		ProjectContext aSong = owner.editor.session;
		return aSong;
	}

	public final Object getSelectedItem()
	{
		int source = owner.track.getCompTrack();
		return Integer.valueOf(source);
	}

	/**
	 * Sends one CONTENTS_CHANGED event covering the whole list, with the owner's combo as its
	 * source, to each registered listener.
	 */
	public final void fireContentsChanged()
	{
		Iterator it = listeners.iterator();
		while (it.hasNext())
		{
			ListDataListener listener = (ListDataListener) it.next();
			listener.contentsChanged(
				new ListDataEvent(owner.trackCombo,
							ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
		}
	}
}
