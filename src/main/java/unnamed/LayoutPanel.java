/*
 * Left-aligned GridBagLayout panel whose contents are built by a PartOptionsPane, which receives
 * this panel and one shared constraints object.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

final class LayoutPanel extends JPanel implements Refreshable2
{	private static final long serialVersionUID2 =
        -8590194622279788036L;
	PartOptionsPane optionsPane;
	private GridBagConstraints constraints;

	LayoutPanel(TrackEditorPanel controller, PartPanel noteMath, PlayerType trackSet, PartMidiTargets targetListener)
	{	this.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.setLayout(new GridBagLayout());
		
		// Constraints start at cell (0,0), anchored to line start, with a 3-pixel right inset and
		// a small horizontal weight.
		constraints = new GridBagConstraints();
		constraints.weightx = 0.01;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = 0;        
		constraints.insets = new Insets(0, 0, 0, 3);
		constraints.anchor = GridBagConstraints.LINE_START;

		this.setLayout(new GridBagLayout());
		optionsPane = new PartOptionsPane(controller, noteMath, trackSet, this, constraints, targetListener);
	}	
	
	/**
	 * Disposes the options pane, while update, from Refreshable2, refreshes it instead.
	 */
	final void refresh()
	{	optionsPane.dispose();		
	}
	
    @Override
	public final void update()
    {
        optionsPane.refresh();
    }

}
