package unnamed;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pane in the options of a percussion part: the pitch the part is read from, chosen in a combo
 * box.
 */
public class PitchPane extends JPanel {
	private static final long serialVersionUID = 1L;
	private final ReadPitchPanel readPitch;

	public PitchPane(PartOptionsPane owner) {
		super(true);
		readPitch = new ReadPitchPanel((PercussionInPart) owner.getPart(), owner.getController());
		add(new JLabel("Read-pitch:"));
		add(readPitch.pitchCombo);
	}

	/** Shows the part's current read pitch. */
	public final void refresh() {
		readPitch.refresh();
	}

	/** Closes the pitch list if it is open, and shows the part's read pitch again. */
	public final void release() {
		readPitch.pitchCombo.hidePopup();
		readPitch.refresh();
	}
}
