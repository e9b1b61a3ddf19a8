/*
 * Menu action that passes itself to the MIDI out connections dialog and defers that dialog to the
 * Swing event thread through invokeLater.
 */
package unnamed;

import java.awt.event.KeyEvent;
import javax.swing.SwingUtilities;

public final class MidiOutConnectionsAction extends MenuAction {
    
    public MidiOutConnectionsAction() {
        super("Midi out connections", KeyEvent.VK_M);
    }
    
    @Override
    public void execute() {
        SwingUtilities.invokeLater(new MidiOutConnectionsDialog(this));
    }
}
