/*
 * Builds a small panel holding a "Midi out: " label and a combo box whose EnumComboModel is built
 * from the given editor panel. getPanel returns that panel.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MidiOutPanel 
{
	private TrackEditorPanel app;
	JPanel panel;
	public MidiOutPanel(final TrackEditorPanel app)
	{
		panel = new JPanel(true);
		panel.add(new JLabel("Midi out: "));
		JComboBox combo = new JComboBox(new EnumComboModel(app));
		panel.add(combo);
	}
	/**
	 * @return the panel
	 */
	public final Component getPanel() 
	{
		return this.panel;
	}

	public MidiOutPanel()
	{
	}
}
