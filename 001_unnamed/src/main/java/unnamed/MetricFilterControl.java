package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public final class MetricFilterControl implements ActionListener
{

	/**
	 * The checkbox starts from the part's current metricFilter setting.
	 */
	public MetricFilterControl(final RhythmPart part)
	{
		this.part = part;
		checkBox = new JCheckBox("Metric position filter");
		checkBox.setSelected(part.metricFilter);
		checkBox.addActionListener(this);
		checkBox.setToolTipText("May stabilise rhythm");
	}
	private RhythmPart part;
	public JCheckBox checkBox;
	/**
	 * Copies the checkbox state into the part, then activates the part's controller.
	 */
	public final void actionPerformed(final ActionEvent e)
	{
		part.metricFilter = checkBox.isSelected();
		part.getPartController().setActive(true);	
	}
	public final Component getComponent()
	{
		return checkBox;
	}

}
