package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/** Creates a chord selection display in the manner of a check box */
public final class ChordSelector implements ActionListener {
	ScaleChord chord;
	
	JCheckBox checkBox;
	
	final ChordScaleManagerPanel owner;
	
	/**
	 * Each selector creates its own box and listens only to it.
	 */
	public ChordSelector(ChordScaleManagerPanel parent, ScaleChord chord)
	{
		this.owner = parent;
		this.chord = chord;
		this.checkBox = new JCheckBox();
		this.checkBox.addActionListener(this);
	}
	
	public final Component getCheckBox() {
		return this.checkBox;
	}
	
	public final JLabel createChordLabel(ModalTonality tonality) {
		String labelString = this.chord.chord.toSymbol(tonality);
		return new JLabel(labelString);
	}
	
	/**
	 * Every toggle rebuilds all of the owner's scale-chord buttons.
	 */
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.checkBox) {
			ChordScaleManagerPanel owner = this.owner;
			this.checkBox.isSelected();
			
			// Refresh the scale-chord buttons
			System.out.println("Checked ScaleChord");
			owner.updateScaleChordButtons();	
		}
	}
	
	/** Returns form of scale that identifies name of chord */
	public final String getChordName()
	{
		ScaleChord chord = this.getChord();
		IdentifiedScale scale = chord.genericScale;
		scale = ChordScaleLibrary.findScale(scale.scaleId);
		return scale.noteName(this.owner.getDisplayKey());		
	}
	
	/** Returns the scale chord of this selector */
	private ScaleChord getChord() {
		return this.chord;
	}
}
