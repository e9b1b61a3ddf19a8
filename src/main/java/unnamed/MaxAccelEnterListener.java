/*
 * On Enter, commits the pane's text field: blank input resets to maxAccel, a parsed value at or
 * below zero falls back to maxAccel, then the field is removed and the label shows the result.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class MaxAccelEnterListener extends KeyAdapter
{
	MaxAccelEnterListener(MaxAccelPane pane)
	{
		super();
		this.pane = pane;
	}
	public final void keyPressed(final KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			String pt;
			if ((pt = pane.textField.getText()) != null)
				pt = pt.trim();
			if (pt == null || pt.length() == 0)
			{
				pane.accelValue = pane.maxAccel;
				pane.valueText = Double.toString(pane.maxAccel);
			}
			else
				try
				{
					pane.accelValue = Double.parseDouble(pt);
					// Example: "-2" or "0" becomes maxAccel, so with the default of 5 the label
					// reads 5.0.
					if (pane.accelValue <= 0)
						pane.accelValue = pane.maxAccel;
					pane.valueText = Double.toString(pane.accelValue);
				}
				catch (Exception ex)
				{
					// unparsable input keeps the previous value
				}
			pane.remove(pane.textField);
			pane.label.setText("Max accelerando/ritardando: " + pane.valueText + " BPM per quarter note");
			pane.repaint();
		}
	}
	private MaxAccelPane pane;
}
