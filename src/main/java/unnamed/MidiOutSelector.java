/*
 * Adds a "Midi out:" label and a combo box to the caller's grid row, and links the combo to the
 * active MidiTarget of the parent pane through MidiOutComboModel.
 */
package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class MidiOutSelector
{
	JComboBox comboBox;
	private PartOptionsPane parent;
	ProjectContext context;
	MidiOutSelector(
			final TrackEditorPanel trackEditor,
			final PartOptionsPane parent, 
			LayoutPanel propsPanel,
			GridBagConstraints gbc)
	{
		// Checked only when assertions are enabled; getSlot needs parent.
		assert parent != null : "no parent";
		context = trackEditor.session;
		this.parent = parent;
		propsPanel.add(new JLabel("Midi out: "), gbc);
		// Advances the caller's constraints, so after construction gbc.gridx is two columns
		// further on.
		++gbc.gridx;
		MidiOutComboModel model = new MidiOutComboModel(this, context.workbench.midiOut2);
		comboBox = new JComboBox(model);
		comboBox.addActionListener(model);
		propsPanel.add(comboBox, gbc);
		++gbc.gridx;
		propsPanel.validate();
		trackEditor.packFrame();
		trackEditor.setVisible(true);
		comboBox.requestFocusInWindow();
		updateEnabled();
	}
	private MidiOutManager getConnectionTable()
	{
		return context.workbench.midiOut2;
	}
	final MidiTarget getSlot()
	{
		return parent.typeHolder.getActiveTarget();
	}
	public final void updateEnabled()
	{
		boolean enable  ;
		MidiTarget target = getSlot();
		ConnectionType st = target.kind;
		// The combo is disabled only when the active target's kind is DGM.
		enable = ! (st == ConnectionType.DGM);
		comboBox.setEnabled(enable );
	}
	public final void refresh()
	{
		updateEnabled();
	}
}
