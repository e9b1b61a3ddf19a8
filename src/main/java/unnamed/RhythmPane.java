package unnamed;

import java.awt.GridBagConstraints;

/**
 * Rhythm controls in the options of a part: the metric position filter, added to the part's
 * option row at the given cell.
 */
public class RhythmPane {
	private final PartOptionsPane owner;
	private final MetricFilterControl filterControl;

	public RhythmPane(TrackEditorPanel editor, PartOptionsPane owner, LayoutPanel panel, GridBagConstraints c) {
		this.owner = owner;
		filterControl = new MetricFilterControl(owner.getPart());
		panel.add(filterControl.getComponent(), c);
	}

	/** Shows the part's current setting. */
	public final void refresh() {
		filterControl.checkBox.setSelected(owner.getPart().isStrikePositionFilter());
	}

	/** Shows the part's setting again, dropping any state the check box was left in. */
	public final void release() {
		refresh();
	}
}
