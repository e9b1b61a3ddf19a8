/*
 * Builds a track combo box for a SonPart and adds it, with a label, to a caller's GridBagLayout
 * row.
 */
package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TrackSelector
{	private static final long serialVersionUID = 6531025152943557095L;
	SonPart owner;
	JComboBox trackBox;
	TrackEditorPanel host;
	static final boolean assertionsOff =! TrackSelector.class.desiredAssertionStatus();

	TrackSelector(TrackEditorPanel host, SonPart owner)
	{	this.host = host;
		this.owner = owner;
		TrackComboModel model = new TrackComboModel(this);
		trackBox = new SizedComboBox(model, 2);
    }

	public final Tune getTheme()
	{	return this.host.session.tune;
	}
	
	/**
	 * Delegates to owner.createRenderer on each call.
	 */
	PlayerType getTrackSet()
	{	return this.owner.createRenderer();
	}
	
	SonPart getOwner()
	{	return owner;
	}
	
	private static void reset()
	{	
	}
	
    /**
     * Places the label and then the box in consecutive cells, advancing gridx after each, so a row
     * starting at gridx 0 leaves it at 2 for the caller's next component.
     */
    public final void addTo(JPanel panel, GridBagConstraints constraints)
    {	panel.add(new JLabel("Track: "), constraints);
		++constraints.gridx;
		
		if(!assertionsOff && trackBox == null) throw new AssertionError("no box");
		panel.add(trackBox, constraints);
		++constraints.gridx;
    }

}
