/*
 * Combo box model that offers track numbers 0 to trackCount-1 for a tune's chord track. A
 * selection starts a background thread that asks the project context to switch the chord track and
 * reports failures through the session's file model. The shown item comes from the tune's
 * chordTrack, not from the stored number.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final class ChordTrackModel implements Runnable, ComboBoxModel
{
	private ChordSequencePart tune;
	private List listeners;
	private int selectedNumber;
	private ChordSequenceEditorPanel owner;

	public ChordTrackModel(ChordSequenceEditorPanel owner2,
			ChordSequencePart tune2) {
		this.owner = owner2;
		listeners = new ArrayList();
		tune = tune2;
	}

	/**
	 * Each index is its own item, so a tune with 4 tracks lists 0, 1, 2, 3.
	 */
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
	 * Expects an Integer; any other object fails the cast. The number is captured in a final local
	 * and stored under the model's lock on the worker thread, so two quick selections run one
	 * after the other rather than interleaved.
	 */
	public final void setSelectedItem(Object selectedNumberTemp) {
		System.out.println("ChordTrackModel.setSelected: "
				+ selectedNumberTemp);
		final int number = ((Integer) selectedNumberTemp).intValue();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				synchronized (ChordTrackModel.this) {
					selectedNumber = number;
					ChordTrackModel.this.run();
				}
			}
		});
		thread.start();
	}

	public final Object getSelectedItem() {
		return tune.chordTrack;
	}

	/**
	 * Reads selectedNumber, so it should run while the lock set up in setSelectedItem is held.
	 */
	public final void run() {
		boolean success = false;
		try {
			System.out
					.println("Trying to set chordTrack number to " + selectedNumber);
			ProjectContext core = owner.getContext();
			success = core.setChordTrack(tune, selectedNumber);
			System.out.println("success " + selectedNumber);
		} catch (ConfigException ce) {
			owner.session
					.getFileModel()
					.showInfo(
					"Change of chord track number failed. "
							+ "\nCould not roll back to old value. "
							+ "\nIt is recommended to restart the program. "
							+ "\nThis tune might be deleted."
							+ ce.getMessage(), "Failed rollback");
		}

		// A ConfigException also leaves success false, so the user sees the rollback message and
		// then this generic error.
		if (!success) {
			owner.session.getFileModel().showInfo("Could not change chord track",
					"Error");
		}
	}

	public final Object getElementAt(int index) {
		return toInteger(index);
	}
}
