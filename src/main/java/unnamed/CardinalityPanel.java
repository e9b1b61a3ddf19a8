/*
 * Builds the panel that opens an editor for the orchestra's cardinality generator: a button in
 * normal runs, or a plain label when debug logging is on. Clicking the button wraps a
 * LoggerFactory panel for that generator in a dialog with a close option, anchored at the button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CardinalityPanel implements ActionListener {
	private Workbench owner;
	public JPanel panel;
	private JButton editButton;

	public CardinalityPanel(Workbench workbench) {
		this.owner = workbench;

		JPanel panel = buildPanel();

		this.panel = panel;
	}

	private JPanel buildPanel() {
		JPanel panel = new JPanel(true);
		String LOOKANDFEEL = "Player cardinality";
		if( ! Environment.debugLogging ) {
      editButton = new JButton(LOOKANDFEEL);
      panel.add(editButton);
      editButton.addActionListener(this);
		} else {
			panel.add(new JLabel(LOOKANDFEEL+":"));
		}
		return panel;
	}


	public final JPanel getPanel() {
		return panel;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == editButton) {
			openEditor();
		} else {
			assert false;
		}
	}

	private void openEditor() {
		JPanel logPanel = createEditorPanel();
		owner.gui.showCloseDialog(editButton, logPanel, "Edit Cardinality generator");
	}

	private JPanel createEditorPanel() {
		JPanel logPanel = new JPanel();
		logPanel.add( new LoggerFactory(
				owner.getOrchestra().cardinality, owner )
				.panel
				);
		return logPanel;  
	}
}
