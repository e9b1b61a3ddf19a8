/*
 * Builds a small row with a label, an admin-track combo box and a tune-duration label. The combo's
 * model reads the tune through getTune and calls refresh after a choice. refresh rebuilds the
 * duration text from the current tune's length and the workbench resolution.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for choosing the admin track and showing the tune duration.
 */
public final class AdminTrackPanel implements Refreshable	{
    private static final long serialVersionUID = -1959505638591089824L;
	
        TrackEditorPanel track;
        JPanel panel;

        private JLabel durationLabel;
        private Color foreground;
	        
	    public AdminTrackPanel(TrackEditorPanel trackController) {
	        this.track = trackController;
	        String description = "Selected track defines the bounds of this"
        	+ " tune by its first and last note-on events"
        	;
	        
	        durationLabel = new JLabel();
	        durationLabel.setToolTipText(description);
	        // Saved before any text is set, so updateDurationLabel can restore this color later.
	        foreground = durationLabel.getForeground(); // default color, remembered to reset it
	        AdminTrackModel model = new AdminTrackModel(this);
	        SizedComboBox adminTrackCombo = new SizedComboBox(model, 2);
	        adminTrackCombo.setToolTipText(description);
	        // Fills the label once at build time; later updates come through refresh.
	        updateDurationLabel(this.track.session.tune);
	        this.panel = new JPanel(true);
	        JLabel adminTrackLabel = new JLabel("Admin track: ");
	        adminTrackLabel.setToolTipText(description);
	        panel.add(adminTrackLabel);
	        panel.add(adminTrackCombo);
	        panel.add(durationLabel);
	    }

	private void updateDurationLabel(Tune tune) {
		final long l = tune.getLength();
		// A negative length leaves the previous text and color unchanged.
		if (l < 0) {
			return;
		}
		durationLabel.setForeground(foreground); 
		
		final ThemeManager settings = this.track.session.workbench.getTuneList();
		// The resolution comes from the object returned by getTuneList and is only shown, not used
		// in the math.
		final long tpq = settings.resolution;
		final WholeNoteFraction stamp = tune.getFraction(l);
		// With numerator 3, denominator 4, length 1440 and resolution 480, the text reads "Tune
		// duration: 3 1/4-notes = 1440 ticks. Current resolution: 480 ticks per 1/4-note."
		final StringBuilder message = new StringBuilder();
		message.append("Tune duration: ");
		message.append(stamp.numerator);
		message.append(" 1/");
		message.append(stamp.denominator);
		message.append("-notes = ");
		message.append(l);
		message.append(" ticks. Current resolution: ");
		message.append(tpq);
		message.append(" ticks per 1/4-note.");
		durationLabel.setText(message.toString());
	}
        
    private long currentResolution() {
        return this.track.session.
        	workbench.getTuneList().resolution;
	}
	public final Tune getTune() {
		return this.track.session.tune;
	}

	public final Component getComponent() {
		return this.panel;
	}

	@Override
	public final void refresh() {
		// Reads the tune again on each refresh, so the label follows a replaced tune.
		updateDurationLabel(getTune());
		System.out.println("Updated duration label");
	}
}
