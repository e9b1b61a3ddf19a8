/*
 * Presents the MIDI track choices for one part as a Swing combo box model, backed by the
 * TrackSelector that owns it. The list of choices depends on the owner's track set. For the Bass
 * set it is the loaded sequence's note track indexes. For any other set it is every index from 0
 * up to the theme's track count. Choosing an item stops playback, loads the track into the owner's
 * SonPart through ProjectContext, and reloads the previous track if the load fails. It then
 * refreshes the view, resumes playback and notifies the registered listeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

final class TrackComboModel implements ComboBoxModel {
    private TrackSelector owner;
    private List listeners;

    TrackComboModel(TrackSelector from_owner) {
        this.owner = from_owner;
        this.listeners = new ArrayList();
    }

    @Override
    public final int getSize() {
        // By default the choices are the plain indexes 0 to count minus 1.
        int val1 = this.owner.getTheme().getTrackCount();

        // For Bass only tracks in noteTrackIndexes are offered, and the count is 0 when no
        // sequence is loaded.
        if (this.owner.getTrackSet() == PlayerType.Bass) {
            LoadedFileState seq = this.owner.getTheme().sequence;
            val1 = (seq == null) ? 0 : seq.noteTrackIndexes.size();
        }

        return val1;
    }

    @Override
    public final Object getElementAt(int index) {
        // Outside Bass, element i is the Integer i itself. For Bass it is entry i of
        // noteTrackIndexes, so for entries [2, 5, 7] index 1 yields 5.
        Object result = Integer.valueOf(index);

        if (this.owner.getTrackSet() == PlayerType.Bass) {
            Object obj = (this.owner.getTheme().sequence.noteTrackIndexes.get(index));
            result = obj;
        }

        return result;
    }

    @Override
    public final void addListDataListener(ListDataListener l) {
        this.listeners.add(l);
    }

    @Override
    public final void removeListDataListener(ListDataListener l) {
        this.listeners.remove(l);
    }

    @Override
    public final void setSelectedItem(Object anItem) {
        if (anItem instanceof String) {
            System.out.println("anItem>" + anItem + "<");
        }
        // The selected item is used as an Integer track index.
        Integer midiTrack = (Integer) anItem;

        ProjectContext session = this.owner.host.session;

        SonPart part = this.owner.owner;

        ProjectContext gr3 = session;

        // Checked first so the load, any rollback and the refresh fall between two state
        // consistency checks.
        session.workbench.checkStateConsistency();
        session.frame.onStatusChange(null);

        // Playback is stopped here and resumed after the load and any rollback.
        boolean wasCompress = session.workbench.stopIfPlaying();

        // Saved before loading so that a failed load can restore this track.
        int oldMidiTrackIndex = part.midiTrack;
        // Stays false when any of the catches below runs or when loadTrack returns false, and
        // either case leads to the rollback.
        boolean success = false;
        try {
            success = gr3.loadTrack(part, midiTrack);
            System.out.println("Changed track to " + midiTrack);
            // Reached only if loadTrack returned without throwing, even when it returned false.
            part.setFault(null);
            gr3.getEditor().getPartPanel(part.createRenderer()).refresh();
        } catch (ArrayIndexOutOfBoundsException aoobe) {
            gr3.frame.showErrorDialog("No such track: " + midiTrack + "\n" + aoobe, "Error");
        } catch (PitchSetException e) {
            gr3.frame.showErrorDialog("Could not load track : " + midiTrack + "\n" + e.getMessage(),
                    "Error when loading midi track");
        } catch (Exception e) {
            gr3.frame.showErrorDialog("Unexpected error\n" + e.getMessage(), "Error");
        }
        if (!success) {
            // Roll back to the previous track.
            try {
                System.out.println("Rolling back to " + oldMidiTrackIndex);
                // The part's midiTrack is restored first, and then the old track is loaded again.
                part.setMidiTrack(oldMidiTrackIndex);
                success = gr3.loadTrack(part, Integer.valueOf(oldMidiTrackIndex));
                System.out.println("Roll back successful: " + oldMidiTrackIndex);
            } catch (Exception e) {
                // When the rollback fails too, only this dialog is shown, and the refresh and
                // playback resume below still run.
                gr3.frame.showErrorDialog("Could not roll back operation\n"
                        + "It is recommended to exit program and restart.\n" + "This part might be deleted." + midiTrack
                        + "\n" + e, "Error");
            }

        }

        System.out.println("setSelectedItem: success:" + success);

        // The refresh, resume and final consistency check run whether the load, the rollback or
        // neither succeeded.
        gr3.refresh();

        session.workbench.resumePlayback(wasCompress);
        // After this check each listener gets one contentsChanged event covering indexes 0 to
        // getSize().
        session.workbench.checkStateConsistency();

        // notify the listeners that the contents changed.
        for (Object l : listeners) {
            ((ListDataListener) l).contentsChanged(new ListDataEvent(this.owner.trackBox, 0, 0, this.getSize()));
        }
    }

    private ProjectContext getController() {
        return this.owner.host.session;
    }

    @Override
    public final Object getSelectedItem() {
        // Read live from the owner's part, so after a rollback it shows the restored index.
        return this.owner.getOwner().midiTrack;
    }
}
