/*
 * Builds the widgets for one chord type in a chord scale manager panel: a label, note names, a
 * selection toggle, and read-only usage and template check boxes. The three usage flags are read
 * once from the parent's selection filter when the editor is built. The toggle is enabled only for
 * a chord type used in none of the three places. Toggling it adds the type to, or removes it from,
 * the owner's selected chords and then asks the owner to refresh its chord buttons.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/** Builds an editor panel for a single chord type */
public final class ChordScaleEditor implements ActionListener {
	final ChordScaleManagerPanel parent;

	JCheckBox toggleBox;

	Chord scaleType;
	
	private ChordScaleManagerPanel owner;
	
	JCheckBox primaryBox;
	
	JCheckBox secondaryBox;
	
	JCheckBox tertiaryBox;
	
	boolean primaryFlag;
	
	boolean secondaryFlag;
	
	boolean tertiaryFlag;
	
	boolean unassigned;
	
	public ChordScaleEditor(ChordScaleManagerPanel parent, Chord scaleType,
			ChordScaleManagerPanel owner) {
		this.parent = parent;
		this.scaleType = scaleType;
		this.owner = owner;
		// Read once here, so later usage changes show only in a newly built editor.
		this.primaryFlag = parent.getSelectionFilter().isChordUsedInTrack(this.scaleType);
		this.secondaryFlag = parent.getSelectionFilter().isChordUsedInSegments(this.scaleType);
		this.tertiaryFlag = parent.getSelectionFilter().isChordUsedInMappings(this.scaleType);
		// True only when all three usage flags are false.
		this.unassigned = this.primaryFlag == false && this.secondaryFlag == false && this.tertiaryFlag == false; 
	}
	
	public final Component createChordEditor(ModalTonality displayKey)
	{
		ChordEntry entry = new ChordEntry(this.scaleType, displayKey, this.parent.state);
		return entry.createLabel();
	}
	
	public final Component createScaleLabel(ModalTonality tonality) {
		String labelString = this.scaleType.toNoteNames(tonality);
		return new JLabel(labelString);
	}
	
	public final Component createToggleBox() {
		this.toggleBox = new JCheckBox();
		this.toggleBox.addActionListener(this);
		// A chord type in use anywhere cannot be toggled from here.
		this.toggleBox.setEnabled(this.unassigned);
		return this.toggleBox;
	}
	
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Only the toggle changes the selection; events from any other source reach the assertion.
		if (source == this.toggleBox) {
			ChordScaleManagerPanel owner = this.owner;
			Chord type = this.scaleType;
			boolean isAdded = this.toggleBox.isSelected();
			if (isAdded) {
				owner.getSelectedChords().add(type);
			}
			else
				owner.getSelectedChords().remove(type);
			
			// Refresh the chord buttons
			owner.updateChordButtons();	
		}
		else
			assert false : "unknown component";
	}
	
	public final Component createPrimaryBox() {
		this.primaryBox = new JCheckBox();
		this.primaryBox.addActionListener(this);
		this.primaryBox.setSelected(this.primaryFlag);
		// Shows the usage flag but stays disabled, so it cannot be changed from here.
		this.primaryBox.setEnabled(false);
		return this.primaryBox;
	}
	
	public final Component createSecondaryBox() {
		this.secondaryBox = new JCheckBox();
		this.secondaryBox.addActionListener(this);
		this.secondaryBox.setSelected(this.secondaryFlag);
		this.secondaryBox.setEnabled(false);
		return this.secondaryBox;
	}

	public final Component createTertiaryBox() {
		this.tertiaryBox = new JCheckBox();
		this.tertiaryBox.addActionListener(this);
		this.tertiaryBox.setSelected(this.tertiaryFlag);
		this.tertiaryBox.setEnabled(false);
		return this.tertiaryBox;
	}
	
	public final Component createPresenceBox() {
		JCheckBox presenceBox = new JCheckBox();
		// Checked exactly when the chord type has a template.
		presenceBox.setSelected(this.scaleType.getTemplate() != null);
		presenceBox.setEnabled(false);
		return presenceBox;
	}
}
