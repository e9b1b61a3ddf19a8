package unnamed;

import javax.swing.JPanel;

/**
 * One row of the tune list: the tune with its selector panel and its name panel, whose
 * backgrounds show which tune the editor has open.
 */
public class TrackRow {

	public Tune tune;
	public JPanel selectorPanel;
	public JPanel namePanel;

	public TrackRow(Tune tune, JPanel selectorPanel, JPanel namePanel) {
		this.tune = tune;
		this.selectorPanel = selectorPanel;
		this.namePanel = namePanel;
	}
}
