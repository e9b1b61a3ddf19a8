package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * This class keeps track of a checkbox and a chordtemplate.
 *
 */
final class ChordTemplateRow implements ActionListener {

	/**
	 * The checkbox of the row that keeps track of the selected state of
	 * the associated template.
	 */
	JCheckBox checkBox;
	
	/**
	 * The template shown in this row.
	 */
	ChordTemplate template;
	
	/** 
	 * The owner of this row.
	 */
	private ChordTemplateListGui owner;
	
	/**
	 * Create a row for the given chordtemplate.
	 * 
	 * @param owner the dialog this row belongs to.
	 * @param template the template in the row.
	 */
	public ChordTemplateRow(final ChordTemplateListGui owner, final ChordTemplate template) {
		super();
		this.owner = owner;
		this.template = template;
		
		this.checkBox = new JCheckBox();
		this.checkBox.addActionListener(this);
	}

	/**
	 * Gets the text for the label
	 * @return - the text to use as label.
	 */
	public final String getLabelText() {
		// For a suffix "m7" the label reads "m7: ".
		return this.template.nameSuffix + ": ";
	}

	/**
	 * Gets the checkbox.
	 * @return - the checkbox created for this row.
	 */
	public final Component getCheckBox() {
		return this.checkBox;
	}

	/**
	 * Receives events from checkboxes.
	 */
	@Override
	public final void actionPerformed(final ActionEvent arg0) {
		final Object source = arg0.getSource();
		// The checkbox state is mirrored into the owner's shared selection list, which the owner's
		// buttons act on.
		if (source == this.checkBox) {
			if (this.checkBox.isSelected()) {
				this.owner.templates.add(this.template);
			} else {// make sure we dont have it in the list
				// Removal by equals drops one matching entry; unchecking a template not in the
				// list changes nothing.
				this.owner.templates.remove(this.template);
			}
		}

		// Runs after every event so button states and checkbox locks follow the new selection.
		owner.refreshButtons();
	}
}
