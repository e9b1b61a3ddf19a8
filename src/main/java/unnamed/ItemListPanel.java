package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel listing the timbres of a score, one ItemPanel per timbre, each
 * followed by a blank label as spacer.
 * <p>
 * Subclasses may override attachToFrame() and refresh().
 * 
 */
public class ItemListPanel extends JPanel {



	private static final long serialVersionUID = -3499287865782766189L;

	public ItemListPanel() {
		super(true);
	}

	public void attachToFrame(JFrame frame) {
	}
	
	public void refresh() {
		
	}

	/**
	 * While on, the view carries a titled border telling the user that the next remote MIDI
	 * note-on is assigned to the selected event.
	 */
	public final void setMidiAssignMode(boolean on) {
		setBorder(on ? BorderFactory.createTitledBorder("Assign remote midi note-on: play a note, or press any key to stop") : null);
		repaint();
	}

	public ItemListPanel(Score score) {
		super(true);
		this.setLayout(new GridBagLayout());
		GridBagConstraints  c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		final int count = score.timbreCount();
		for (int i = 0; i < count; i++) {
			final MidiTimbreConnection connection = score.timbreAt(i);
			// Timbre i goes at gridy 2i and its spacer at 2i + 1. With no timbres the panel stays
			// empty.
			add(new ItemPanel(connection, i), c);
			c.gridy++;
			// Insert space
			add(new JLabel(" "), c);
			c.gridy++;
		}
	}
	
}
