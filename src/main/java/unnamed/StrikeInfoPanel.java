/*
 * Wraps a RhythmPart to build a panel labelled with its part length, and offers a static minimum
 * over int arrays.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StrikeInfoPanel
{	public RhythmPart sequence;
	public JPanel panel;
	
	public StrikeInfoPanel(RhythmPart sequence)
	{	this.sequence = sequence;
	}

	/**
	 * Each call builds a new panel and keeps it in the public panel field.
	 */
	public final Component createPanel()
	{	JPanel jPanel = new JPanel(true);
		jPanel.add(new JLabel("Longest strike duration: " + this.sequence.getPartLength()));
		this.panel = jPanel;
		return this.panel;
	}
	
	private JPanel buildPanel()
	{	JPanel panel = new JPanel(true);
		panel.add(new JLabel("Longest strike duration: " + this.sequence.getPartLength()));
		return panel;
	}

	private static void reset()
	{	
	}

	/**
	 * Throws for an empty array; otherwise it scans from Integer.MAX_VALUE, so {4, -2, 7} gives
	 * -2.
	 */
	public static int minimum(int[] values)
	{	if(values.length == 0)
		{	throw new ArrayIndexOutOfBoundsException("Empty array");
		}
		
		int min = Integer.MAX_VALUE;
		int[] array = values;
		int length = values.length;

		for(int i = 0; i < length; ++i)
		{	int value = array[i];
			if(value < min)
			{	min = value;
			}
		}
		
		return min;
	}

	public StrikeInfoPanel()
	{
	}
}
