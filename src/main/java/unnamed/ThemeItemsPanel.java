package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The first section of the tune editor: the edited tune's name and MIDI file, one item per row.
 * TrackEditorPanel clears the items when the editor is detached.
 */
public class ThemeItemsPanel {
	public JPanel panel;
	public List<JComponent> items = new ArrayList<JComponent>();

	public ThemeItemsPanel(ProjectContext context) {
		Tune tune = context.tune;
		panel = new JPanel(true);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createTitledBorder("Tune"));
		items.add(new JLabel("Name: " + tune.name));
		items.add(new JLabel("Midi file: " + (tune.midiFile == null ? "" : tune.midiFile.getName())));
		for (JComponent item : items) {
			panel.add(item);
		}
	}
}
