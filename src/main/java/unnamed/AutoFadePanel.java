/*
 * Shows a label and a numeric field, limited to 0 through 1, that edit the autoFade value of the
 * tune in the editor's session. The field is loaded from the stored value before the listener is
 * added. After that, each change the field reports is written straight into that Tune object, and
 * commits do nothing.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutoFadePanel implements NumericFieldListener {
	JPanel panel;

	private NumericField spinner;

	private TrackEditorPanel tuneEditor;
	
	public AutoFadePanel(TrackEditorPanel tuneEditor) {
		assert tuneEditor != null;

		this.tuneEditor = tuneEditor;
		
		panel = new JPanel(true);

		JLabel label = new JLabel("Auto fade:");
		String tooltip = "When morphing into this tune from tunes missing some of the players of this tune, add a fade-in effect to those players. '1' = 'no fade'"; 
		label.setToolTipText(tooltip);
		panel.add(label);


		// Step sizes are given as fractions, from 1/1 for a plain step down to 1/1000 with Alt
		// held.
		spinner = new NumericField()
						.setMin(0)
						.setMax(1)
						.setColumns(3)
						.setMode(NumericField.floatMode)
						.setPlainStepFraction(1, 1)
						.setCtrlStepFraction(1, 10)
						.setShiftStepFraction(1, 100)
						.setAltStepFraction(1, 1000);
		
				// The listener is attached after this, so loading the stored value is not reported
				// back through valueChanged.
				spinner.setValueDouble(getTuneSettings().autoFade);
		spinner.addListener(this);
		spinner.setTooltip(tooltip);
		panel.add(spinner.textField);
	}
	
	public final Component getComponent() {
		return panel;
	}

	@Override
	public final void valueCommitted() {
		
	}
	
	@Override
	public final void valueChanged(NumericField weightSpinner2) {
		Tune tuneSettings = getTuneSettings();
		tuneSettings.autoFade = weightSpinner2.getDouble();
	}

	/**
	 * Reads through tuneEditor.session on every call rather than caching the Tune, so edits go to
	 * whichever tune the session holds at that moment.
	 */
	private Tune getTuneSettings() {
		assert tuneEditor != null:"no tuneEditor!!";
			return tuneEditor.session.tune;
	}
	
}
