/*
 * Each time it fires, it builds a fresh settings panel and shows it in a modal message dialog over
 * the owner's board. A grid-bag layout stacks a start checkbox, a row of font, size and style
 * combo boxes, and an orchestra checkbox. The combo boxes and orchestra checkbox are stored on the
 * owner, replacing any from an earlier showing. The owner listens to each of them, so changes
 * reach it while the dialog is open.
 */
package unnamed;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// Builds and shows the settings dialog
final class SettingsAction implements ActionListener {
	private PassThroughGame owner;

	SettingsAction(PassThroughGame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		PassThroughGame owner = this.owner;
		System.out.println("showSettings top");
		PassThroughGame field = owner;
		System.out.println("BuildSettingsPanel top");
		JPanel settings;
		GridBagConstraints constraints
		 
		= SwingLayoutUtils.initGridBagLayout(settings = new JPanel(true));
		settings.add(new JCheckBox("Start at dispay"), constraints);
		// Moving gridy down one row keeps the next add below the previous one, while the font row
		// advances gridx instead.
		constraints.gridy++;
		
		owner = field;
		JPanel fontPanel;
		GridBagConstraints gridbagc
		
		= SwingLayoutUtils.initGridBagLayout(fontPanel = new JPanel(true));
		GraphicsEnvironment environ = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font[] fonts = environ.getAllFonts();
		owner.fontBox = new JComboBox<Font>(fonts);
		// The boxes are rebuilt on every showing, so each starts at its first entry rather than at
		// an earlier choice.
		owner.fontBox.setSelectedIndex(0);		
		fontPanel.add(owner.fontBox, gridbagc);
		gridbagc.gridx++;

		Vector<Integer> sizes = PassThroughGame.sizeRange(20,60);
		owner.sizeBox = new JComboBox<Integer>(sizes);
		owner.sizeBox.setSelectedIndex(0);		
		fontPanel.add(owner.sizeBox, gridbagc);
		gridbagc.gridx++;

		Vector<Integer> styles = PassThroughGame.integerRange(0,10);
		owner.styleBox = new JComboBox<Integer>(styles);
		owner.styleBox.setSelectedIndex(0);		
		fontPanel.add(owner.styleBox, gridbagc);
		
		// Listeners are attached only after the initial setSelectedIndex calls, so those
		// selections do not notify the owner.
		owner.fontBox.addActionListener(owner);
		owner.sizeBox.addActionListener(owner);
		owner.styleBox.addActionListener(owner);

		System.out.println("Returning font selector");		
		settings.add(fontPanel, constraints);
		constraints.gridy++;
		owner.orchestraBox = new JCheckBox("Start orchestra at start");
		owner.orchestraBox.addActionListener(owner);
		settings.add(owner.orchestraBox, constraints);
		
		System.out.println("Returning settings panel");		
		// Blocks until the user closes the dialog.
		JOptionPane.showMessageDialog(owner.board, settings);
	}	
}
