/*
 * Runnable that asks the user to pick one of three connection types for the open session and
 * passes the choice to validateParts. It stops early with a message when no session is loaded. It
 * does nothing when the dialog is not confirmed.
 */
package unnamed;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class MidiOutConnectionsDialog implements Runnable {
    private MidiOutConnectionsAction action;
    
    MidiOutConnectionsDialog(MidiOutConnectionsAction a) {
        super();
        this.action = a;
    }
    
    @Override
    public void run() {
        if (MidiOutConnectionsAction.getSession().session == null) {
            JOptionPane.showMessageDialog(Environment.mainWindow.frame, "No session!\nChoose 'Open session' in Session menu.");
            return;
        }
        JPanel p = new JPanel(true);
        p.add(new JLabel("Set midi out connections of all parts in all tunes in session " + MidiOutConnectionsAction.getSession().session.directory.getName() + " to: "));
        JRadioButton btnPref = new JRadioButton("Pref");
        btnPref.setSelected(true);
        JRadioButton btnAlt = new JRadioButton("Alt");
        JRadioButton btnDGM = new JRadioButton("DGM");
        p.add(btnPref);
        p.add(btnAlt);
        p.add(btnDGM);
        // The group keeps exactly one button selected, and Pref starts selected, so reaching the
        // final else branch means DGM.
        ButtonGroup g = new ButtonGroup();
        g.add(btnPref);
        g.add(btnAlt);
        g.add(btnDGM);
        int r = JOptionPane.showConfirmDialog(Environment.mainWindow.frame, p, "Midi out connections for " + MidiOutConnectionsAction.getSession().session.directory.getName(), JOptionPane.YES_NO_OPTION);
        // YES_OPTION and OK_OPTION share the value 0, so Yes continues; No or closing the dialog
        // returns without changes.
        if (r != JOptionPane.OK_OPTION) {
            return;
        }
        ConnectionType c;
        if (btnPref.isSelected()) {
            c = ConnectionType.Pref;
        } else if (btnAlt.isSelected()) {
            c = ConnectionType.Alt;
        } else {
            c = ConnectionType.DGM;
        }
        MidiOutConnectionsAction.session.validateParts(c);
    }
}
