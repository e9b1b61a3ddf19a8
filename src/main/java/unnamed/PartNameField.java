/*
 * Binds a text field to a part's label and commits edits when focus leaves the field. addTo places
 * the field with a caption in a grid row. A rejected or unchanged entry is replaced by the last
 * accepted name. An accepted one renames the part, flags the tune as changed and updates the
 * editor's controls. refresh() reloads the field from the part's label.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *   Handler for editing of part / track names
 */
public final class PartNameField implements FocusListener, Refreshable {
	private RhythmPart part;
	JTextField nameField;
	private TrackEditorPanel editor;
	/**
	 * Last accepted name, restored into the field whenever an edit is rejected or leaves the name
	 * unchanged.
	 */
	private String savedName;

	public PartNameField(RhythmPart part, TrackEditorPanel editor) {
		this.part = part;
		this.editor = editor;
		
		nameField = new JTextField(10);
		String name = part.getLabel(); 
		savedName = name;
		nameField.setText(name);
		nameField.setEnabled(true);
		nameField.addFocusListener(this);
	}

	/**
	 * Takes two consecutive cells and leaves c.gridx just past the field, so the caller can keep
	 * adding to the same row.
	 */
	public final void addTo(JPanel panel, GridBagConstraints c) {
		panel.add(new JLabel("Name: "), c);
		c.gridx++;
		panel.add(nameField, c);
		c.gridx++;
	}

	@Override
	public final void focusGained(FocusEvent e) { }

	/**
	 * Checks the edited name when the field loses focus. It must have at least two characters, and
	 * countParts must not report any other part with that name.
	 */
	@Override
	public final void focusLost(FocusEvent e) {
		String name = nameField.getText();
		ProjectContext controller = getController();
		RhythmPart part = this.part;
		boolean changed = false;
		if (name == null || name.length() < 2)
			controller.frame.showErrorDialog("Invalid part name: \n" + name +
					".\nPart name must be at least two characters long", "Invalid input");
		else if ( ! part.getLabel().equals(name) && controller.tune.countPartsLabeled(name) > 0)
			controller.frame.showErrorDialog("Invalid part name: \n" + name +
					".\nThere is already another part named\n" + name, "Invalid input");
		else if ( ! (changed = ! part.getLabel().equals(name)))
			;
		else {
			System.out.println(new StringBuilder("Name changed: old: ").
					append(part.getLabel()).append(", new: ").append(name));
			part.name = name;
			controller.tune.setContextFlag(true);
			assert controller.editor != null : "no tuneEditor";
			TrackEditorPanel editor = controller.editor;
			if (editor.controls != null) {
				editor.controls.update();
			}
		}
		// Example: with savedName "Bass", typing "B" fails the length check, so changed stays
		// false and the field shows "Bass" again.
		if (changed)
			savedName = name;
		else
			nameField.setText(savedName);
	}

	private ProjectContext getController() {
		return editor.session;
	}

	@Override
	public final void refresh() {
		nameField.setText(part.getLabel());
	}
}
