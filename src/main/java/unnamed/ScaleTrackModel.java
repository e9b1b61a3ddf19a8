/*
 * Combo box model for a tune's scale track number, listing 0 to trackCount-1. A selection stores
 * the number and starts a thread that asks the project context to switch tracks. The thread
 * reports failures through the session's file model and then tells listeners on the Swing event
 * thread that the contents changed. The shown item comes from the tune's scaleTrack field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

final class ScaleTrackModel implements Runnable, ComboBoxModel {
	
	private ChordSequencePart tune;
	private List listeners;
	private int selectedNumber;
	private ChordSequenceEditorPanel owner;

	public ScaleTrackModel(ChordSequenceEditorPanel owner2,
			ChordSequencePart tune2) {
		
		owner = owner2;
		listeners = new ArrayList();
		tune = tune2;

		
	}

	public final int getSize() {
		return tune.getTune().getTrackCount();
	}

	private static Integer toInteger(int i) {
		return i;
	}

	public final void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}

	public final void removeListDataListener(ListDataListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The number is written on the caller's thread and read by the new thread in run, with no lock
	 * between them.
	 */
	public final void setSelectedItem(Object selectedNumberTemp) {
		System.out.println("CSPane.scaleTrackModel, new value: "
				+ selectedNumberTemp);
		selectedNumber = ((Integer) selectedNumberTemp).intValue();
		Thread thread = new Thread(this);
		thread.start();
	}

	public final Object getSelectedItem() {
		return tune.scaleTrack;
	}

	public final void run() {
		boolean success = false;
		try {
			System.out.println("Trying to set scaleTrack to " + selectedNumber);
			ProjectContext core = owner.getContext();
			success = core
					.setScaleTrack(tune, selectedNumber);
			System.out.println("success: " + selectedNumber);
		} catch (ConfigException ce) {
			owner.session
					.getFileModel()
					.showInfo(
							"Change of scale track number failed. "
							+ "\nCould not roll back to old value. "
							+ "\nIt is recommended to restart the program. "
							+ "\nThis tune might be deleted."
							+ ce.getMessage(), "Failed rollback");
			// Marking success here stops the generic error from appearing after the rollback
			// message.
			success = true;
		}
		if (!success) {
			owner.session.getFileModel().showInfo("Could not change scale track",
					"Error");
		}
		// Listeners are Swing components, so the change event is posted to the event thread; index
		// -1 to -1 marks the whole list as changed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ListDataEvent event = new ListDataEvent(ScaleTrackModel.this,
						ListDataEvent.CONTENTS_CHANGED, -1, -1);
				// Iterates over a copy so listeners may add or remove themselves during the
				// callback.
				for (Object listener : new ArrayList(listeners)) {
					((ListDataListener) listener).contentsChanged(event);
				}
			}
		});
		System.out.println("End of run...");
	}

	public final Object getElementAt(int index) {
		return toInteger(index);
	}
}
