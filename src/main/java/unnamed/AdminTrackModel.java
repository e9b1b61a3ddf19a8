/*
 * Supplies the admin-track combo box with track indices read live from the owning panel's tune. A
 * choice made in the box updates the session's active track, then schedules a panel refresh on the
 * Swing event thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

final class AdminTrackModel implements ComboBoxModel {
    /**
     * Holds the registered list data listeners, not the combo items.
     */
    private List items;       
    AdminTrackPanel owner;

    AdminTrackModel(AdminTrackPanel owner) {
        this.owner = owner;
        this.items = new ArrayList();
    }

    @Override
    public final int getSize() {
        // Asked on each call, so a tune with a different track count is picked up without any
        // rebuild.
        return this.owner.getTune().getTrackCount();
    }

    private static Integer boxIndex(final int i) {
        return i;
    }

	@Override
	public final void addListDataListener(final ListDataListener arg0) {
		items.add(arg0);
	}

	@Override
	public final void removeListDataListener(final ListDataListener arg0) {
		items.remove(arg0);
	}

	@Override
	public final void setSelectedItem(final Object arg0) {
		System.out.println("AdminTrack.setSelected, top");
        // The combo only offers Integer indices; any other argument throws ClassCastException.
        Integer i = (Integer) arg0;
        this.owner.track.session.setActiveTrack(i.intValue());
        // Deferred so the duration label is refreshed after the combo finishes its own selection
        // handling.
        SwingUtilities.invokeLater(new SelectRunnable(this));
        System.out.println("AdminTrack.setSelected, end");
    }

    /** Update the chosen item, programatically */
    private void scheduleSelect(final int i) {
		SwingUtilities.invokeLater(new SelectIndexRunnable(this, i));
	}

	@Override
	public final Object getSelectedItem() {
		Tune tune = this.owner.getTune();
		// The shown selection comes from the tune's adminTrack, not from what was last set here.
		return tune.adminTrack;
	}

	@Override
	public final Object getElementAt(final int arg0) {
		// Element i is the index i itself, so element 2 is Integer 2.
		return boxIndex(arg0);
    }
}
