/*
 * Key listener for the pane that only logs each key press through DebugUtil.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class MaxAccelKeyLogger extends KeyAdapter
{
	private MaxAccelPane pane;

	MaxAccelKeyLogger(MaxAccelPane pane)
	{
	}
	public final void keyPressed(final KeyEvent e)
	{
			DebugUtil.log("MaxAccPane.keyPressed, e: " + e);
	}
}
