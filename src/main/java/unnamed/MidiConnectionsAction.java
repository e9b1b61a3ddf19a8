/*
 * Dialog action that sets the midi connection type of the current theme's parts: it shows three
 * grouped radio buttons preselected from the tune, and on Yes passes the chosen type to the
 * project context and resets the editor.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class MidiConnectionsAction extends ThemeEditAction
{	private static boolean assertionsOff;
	
	static
	{	assertionsOff =! MidiConnectionsAction.class.desiredAssertionStatus();
	}

	MidiConnectionsAction()
	{	super("Midi connections", KeyEvent.VK_M);
		if(!assertionsOff) throw new AssertionError();
	}
	
	@Override
	public final void execute()
	{	DebugUtil.log("ThemeEdit global conn pref: doIt top");
		JPanel panel = new JPanel(true);
		Tune tune = this.getTune();
		panel.add(new JLabel("Set midi connections of all parts in theme " + tune.name + ": "));
		JRadioButton prefRadioButton = new JRadioButton(ConnectionType.Pref.toString());
		JRadioButton altRadioButton = new JRadioButton(ConnectionType.Alt.toString());
		JRadioButton dgmRadioButton = new JRadioButton(ConnectionType.DGM.toString());
		tune = this.getTune();
		// The switch has no default, so a value outside the three cases leaves every button
		// unselected.
		switch(tune.connectionOption)
        {
        case Pref:
            prefRadioButton.setSelected(true);
            break;
        case Alt:
            altRadioButton.setSelected(true);
            break;
        case DGM:
            dgmRadioButton.setSelected(true);
        }

		panel.add(prefRadioButton);
		panel.add(altRadioButton);
		panel.add(dgmRadioButton);
		ButtonGroup buttonGroup = new ButtonGroup();

		buttonGroup.add(prefRadioButton);
		buttonGroup.add(altRadioButton);
		buttonGroup.add(dgmRadioButton);
		tune = this.getTune();
		int responseCode = JOptionPane.showConfirmDialog(this.getHost(), panel, "Midi connections for " + tune.name, JOptionPane.YES_NO_OPTION);
		// No, closing the dialog or any other answer leaves the connection type unchanged.
		if(responseCode == JOptionPane.YES_OPTION)
		{	ProjectContext cont = this.getEngine();
			ConnectionType newValue;
			// Checks run Pref, then Alt, and anything else, including no selection, yields DGM;
			// for example, if no button was preselected and none was picked, DGM is set.
			if(prefRadioButton.isSelected())
                newValue = ConnectionType.Pref;
            else if(altRadioButton.isSelected())
                newValue = ConnectionType.Alt;
            else // dgm
                newValue = ConnectionType.DGM;
			cont.setConnectionType(newValue);
			// resetAll runs only after the new type has been stored.
			this.getHost().resetAll();
		}

	}

}
