/*
 * Binds a checkbox to the part's strikePositionFilter flag: the box starts from the flag, and each
 * toggle writes the flag back and sets the tune's context flag.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public final class MetricFilterControl implements ActionListener
{

	public MetricFilterControl(final RhythmPart part)
	{
		this.part = part;
		checkBox = new JCheckBox("Metric position filter");
		// Read once here; later changes to the flag made elsewhere are not reflected in the box.
		checkBox.setSelected(part.strikePositionFilter);
		checkBox.addActionListener(this);
		checkBox.setToolTipText("May stabilise rhythm");
	}
	private RhythmPart part;
	public JCheckBox checkBox;
	/**
	 * Copies the checkbox state into the part, then marks the tune changed.
	 */
	public final void actionPerformed(final ActionEvent e)
	{
		part.strikePositionFilter = checkBox.isSelected();
		part.getTune().setContextFlag(true);	
	}
	public final Component getComponent()
	{
		return checkBox;
	}

}
