/*
 * Builds the dialog body for reloading track data. An explanatory label spans two columns,
 * followed by one checkbox per part of the editor's tune, each indented by a rigid gap. Building
 * it fills the owner's parts and checkBoxes lists, so checkBoxes index i always belongs to parts
 * index i.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ReloadDialogPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private ReloadTrackAction owner;
	
	public ReloadDialogPanel(ReloadTrackAction owner2) {
		super(true);
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
			
		c.weighty = 5;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST; 
		JLabel label = new JLabel(
			"<html>For the selected parts, " +
			"<br>reload from the parts/midi tracks " +
			"<br>to the current midi-out targets:" +
			"<ul>" +
			"<li>midi channel number" +
			"<li>midi program number" +
			"<li>read/write pitch (percussion only)" +
			"</ul>" +
			"</html>");
		
		this.add(label, c);
		
		c.gridy ++;
		
		c.gridwidth = 1;
		
		// The owner's editor must already be set before this constructor runs, because the parts
		// come from that editor's tune.
		owner2.parts = ReloadTrackAction.getEditor(owner2).getTune().parts;
		owner2.checkBoxes = new ArrayList();
		Dimension gap = new Dimension(27 + 2, 1);
		for (int i = 0, len = owner2.parts.size(); i < len; i++) {
			c.gridx = 0;
			this.add(Box.createRigidArea(gap), c);
			c.gridx ++;
			RhythmPart p = (RhythmPart)owner2.parts.get(i);
			JCheckBox check = new JCheckBox(p.getLabel());
			owner2.checkBoxes.add(check);
			this.add(check, c);
			c.gridy ++;
		}
		
	}

}
