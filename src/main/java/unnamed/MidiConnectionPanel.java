/*
 * Swing panel with a label and a combo box for choosing the default MIDI output connection. The
 * box's items and selection come from a ConnectionComboModel over the given manager and workbench.
 * The no-argument constructor shows only a placeholder label, and showInFrame places that form in
 * a window that exits the application when closed.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A connection viewer.
 */
public class MidiConnectionPanel extends JPanel {
    
	private static final long serialVersionUID = 5658932500046589389L;
	
	MidiConnectionPanel(MidiOutManager c, Workbench host) {
	super(true);
	ConnectionComboModel m1 = 
		new ConnectionComboModel(this, c, host);
	JComboBox debugcombo2 = 
		new JComboBox(m1);
	this.add(new JLabel("Default General Midi connection (DGM): "));
	this.add(debugcombo2);
    }
    
    public MidiConnectionPanel() {
	this.add(new JLabel("I'm loaded"));
    }

    private static void showInFrame() {
	JFrame frame = 	new JFrame();
	frame.setContentPane(new MidiConnectionPanel());
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.pack();
	frame.setVisible(true);
    }

}
