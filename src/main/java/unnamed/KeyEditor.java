/*
 * Builds a labelled key button whose text shows the tune's current tonality and registers itself
 * with the track editor so later refreshes update that text. Clicking the button opens a modal
 * selector with an Override checkbox; the selector's controls are enabled only while Override is
 * ticked. On OK the chosen tonality and override flag go to the project context, and the button
 * text is rebuilt after every action event.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Key button that opens a dialog for editing the tonality of a tune.
 */
public class KeyEditor implements ActionListener, Refreshable
{
	JPanel panel;
	private JButton keyButton;
	private ChordSequencePart tune;
	private ProjectContext core;
	private JCheckBox overrideBox;
	private NoteSelectorPanel dialog;
	private DialogHelper dialogInvoker;
	private static int instances;
	
	/**
	 * refresh runs before registration so the button has text before the panel is first shown.
	 */
	public KeyEditor(
			ChordSequencePart tune2,
			ProjectContext session2, TrackEditorPanel session) {
		tune = tune2;
		core = session2;
		panel = new JPanel();
		panel.add(new JLabel(" Key:"));
		keyButton = new JButton();
		keyButton.addActionListener(this);
		panel.add(keyButton);
		refresh();
		session.addRefreshable(this);
	}

	private int refreshCount;
	@Override
	public final void refresh() {
		// The counter wraps on the 101st call, back to 0.
		refreshCount++;
		// refreshCount is reset after 100 refreshes of one instance.
		if (refreshCount > 100) {
			refreshCount = 0;
		}
		String text = tune.tonality.describe(false);
		keyButton.setText(text);
	}
	public final Component getPanel() {
		return panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource(); 
		if (source == keyButton) {
			// A new selector and checkbox are built on each click, so the dialog always starts
			// from the tune's current tonality and override flag.
			dialog = new NoteSelectorPanel(tune.tonality, "Key", false, true);
			
			overrideBox = new JCheckBox("Override");
			overrideBox.addActionListener(this);
			
			dialog.panel.add(overrideBox);
			
			overrideBox.setSelected(tune.tonalityOverride);
			
			// Controls start in the state matching the stored override flag, before the dialog is
			// shown.
			dialog.setControlsEnabled(overrideBox.isSelected());


			
			String ok = "OK";
			String cancel = "Cancel";
			Object[] options = new Object[]{ok, cancel};
			
			dialogInvoker = new DialogHelper(keyButton, dialog.panel,
					"Edit key", options);
			Object choice = dialogInvoker.show();
			
			// Compared by identity, so this matches only when the helper returns the very option
			// object passed in.
			if (choice == ok) {
				System.out.println("OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOKKKKKKKKKKKKKKKKKKKKKKKKKK");
				ModalTonality selected = dialog.getModel();
				System.out.println("setting new tonality: " + selected);
				boolean selectedOverride = this.overrideBox.isSelected();
				core
						.setKeyOverride(selectedOverride, selected);
			}
		} else if (source == overrideBox) {
			dialog.setControlsEnabled(overrideBox.isSelected());
			dialogInvoker.refresh();
		}
		else
			assert(false) : "unknown source";

		refresh();
	}

}
