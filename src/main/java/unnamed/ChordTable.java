/*
 * Tracks the solo and mute state of players and colours each registered PlayerRow's buttons to
 * match. setSolo and toggleMute flip one player's flags, keep solo and mute from both being set,
 * and then repaint every row. The static createMidiConnection walks the user through three dialogs
 * (remote destination, bus name, cable) before it registers a new MidiDeviceConnection with the
 * MidiOutManager. Any cancel or missing choice throws SessionException, which is caught at the
 * end, so no connection is added on those paths.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ChordTable {
/**
 * entries holds PlayerRow objects. Only the Workbench constructor creates the list and sets song,
 * and addEntry and refreshColors need both.
 */
private Workbench song; List entries;
public ChordTable() { }
ChordTable(final Workbench song) {
        entries = new ArrayList();
        this.song = song;
}
public final void addEntry(final PlayerRow o) {
        entries.add(o);
}
/**
 * Soloing a player clears its mute, so a soloed player always sounds. Unsoloing leaves the mute
 * flag untouched.
 */
public final void setSolo(final SoundingMusician player) {
        player.soloed = !player.soloed;
        if (player.soloed) {
                player.muted = false;
        }
        refreshColors();
}
/**
 * Counts soloed players across the whole orchestra, not only the registered rows; refreshColors
 * uses the count only to test whether it is above zero.
 */
private int getTrackCount() {
        int trackCount = 0;
        // the soloed players of the orchestra
        for (final SoundingMusician player : song.getOrchestra().players) {
                if (player.soloed) trackCount++;
        }
        return trackCount;
}
public final void toggleMute(final SoundingMusician us) {
        us.muted = !us.muted;
        // Muting also clears the solo. Unmuting leaves the solo as it is.
        if (us.muted) {
                us.soloed = false;
        }
        refreshColors();
}
/**
 * Must run after any solo or mute flag changes, since the button colours and the player's verbose
 * flag are derived here. Example: A is soloed, B is muted and C has neither flag. The count is 1,
 * so A stays unmuted with a red solo button, while B and C both get yellow mute buttons.
 */
final void refreshColors() {
        final int trackCount = getTrackCount();
        for (final PlayerRow entry : (List<PlayerRow>)entries) {
                // hasSolos is true while a player of the orchestra is soloed. In that case
                // every row whose player is not soloed counts as muted.
                final boolean hasSolos = trackCount > 0;
                final boolean muted = entry.player.muted || (hasSolos && !entry.player.soloed);
                // The player's verbose field receives the effective muted state, which includes
                // the mute caused by another player's solo, not just the player's own flag.
                entry.player.verbose=muted;
                PlayerRow.setButtonColor(entry.muteButton, (muted) ? Color.yellow : SwingLayoutUtils.getDefaultButtonBackground());
                PlayerRow.setButtonColor(entry.soloButton, (entry.player.soloed) ? Color.red : SwingLayoutUtils.getDefaultButtonBackground());
        }
}
/**
 * Each abort path throws SessionException, and the catch below only prints "Creation aborted".
 * Because of this, the exception messages are not shown to the user and the method returns
 * normally.
 */
public static void createMidiConnection(final MainFrame context, final MidiOutManager ms) {
        try {
                final JFrame frame = context.frame;
                // Takes a snapshot of the manager's destinations for the choice dialog; at least
                // one is needed to go on.
                final RemoteDestination[] destinations = (RemoteDestination[]) ms.remoteDestinations.toArray(new RemoteDestination[ms.remoteDestinations.size()]);
                final String question = "Choose a remote receiver for the new midi connection";
                final String title = "New Midi Connection";
                String errorMessage;
                if (destinations.length == 0) {
                        throw new SessionException(
                                        "Found no remote receivers.\nCreate new remote receivers by pressing the \"New Remote\" sectionIncludeBox");
                }
                else {
                        final RemoteDestination dest;
                        // A null return means the dialog was cancelled or closed, and creation aborts.
                        if ((dest = (RemoteDestination) JOptionPane.showInputDialog(
                                                        frame, (Object) question, title, JOptionPane.QUESTION_MESSAGE,
                                                        null, (Object[]) destinations, (Object) null)) == null) {
                                DebugUtil.log("dest is null");
                                throw new SessionException();
                        }
                        else {
                                String busName = null;
                                errorMessage = "Enter a name for the destination bus on " + dest;
                                boolean valid = false;
                                // Asks again until the name is non-empty and has no existing
                                // connection on this destination. The checks use the trimmed
                                // name.
                                while (!valid) {
                                        System.out.println("Choosing bus");
                                        if ((busName = (String) JOptionPane.showInputDialog(
                                                                        frame, (Object) errorMessage, title, JOptionPane.QUESTION_MESSAGE,
                                                                        null, (Object[]) null, (Object) null)) == null) {
                                                System.out.println("no bus!");
                                                throw new SessionException();
                                        }
                                        else if (ms.hasConnection(dest, busName = busName.trim())) {
                                                errorMessage = "A connection for bus " + busName
                                                                + " on " + dest.toString()
                                                                + " already exists.\nChoose another name.";
                                        }
                                        else if (busName.length() == 0) {
                                                errorMessage = "Enter a name for the destination bus on " + dest;
                                        }
                                        else {
                                                valid = true;
                                                busName = busName.trim();
                                        }
                                }
                                final String msg = "Choose cable for connection to " + busName + " at "
                                                + dest + "\nYou can change this setting any time in the Connections Table";
                                // Only cables the manager reports as free are offered. The
                                // no-cable case gets a warning dialog because the user can act on
                                // it in the Receivers table.
                                final List freeCables = ms.getFreeCables();
                                final MidiCable[] availableCables;
                                // With no free cable, the user is told why
                                // before creation aborts.
                                if ((availableCables = (MidiCable[]) freeCables.toArray(
                                                        new MidiCable[freeCables.size()])).length == 0) {
                                        JOptionPane
                                                        .showMessageDialog(
                                                                        frame,
                                                                        (Object) ("There are no cables available!\n"
                                                                                        + "Check for cables in the Receivers table.\n"
                                                                                        + "See menu.Help.User manual.Midi Setup for details."),
                                                                        "No cables!", JOptionPane.WARNING_MESSAGE);
                                        throw new SessionException("No cables!");
                                }
                                else {
                                        final MidiCable cable = (MidiCable) JOptionPane
                                                        .showInputDialog(frame, (Object) msg,
                                                                        title, JOptionPane.QUESTION_MESSAGE, null,
                                                                        (Object[]) availableCables, (Object) null);
                                        if (cable == null) {
                                                throw new SessionException();
                                        }
                                        // Built only after a destination, a unique non-empty bus
                                        // name and a cable have all been chosen; addConnection
                                        // then registers it with the manager.
                                        final MidiDeviceConnection midiConnection = new MidiDeviceConnection(
                                                        dest, cable, busName, dest, ms);
                                        ms.addConnection(midiConnection);
                                        System.out.println("After call to addToAllConnections: "
                                                        + midiConnection);
                                }
                        }
                }
        }
        catch (final SessionException aborted) {
                System.out.println("Creation aborted");
        }
}
}
