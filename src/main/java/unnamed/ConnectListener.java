/*
 * Handles connect-button events with an empty body; the constructor keeps no reference to the
 * applet it is given.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConnectListener implements ActionListener {
	private VirtualOrchestraApplet applet;

	ConnectListener(VirtualOrchestraApplet applet) {}

	@Override
	public final void actionPerformed(ActionEvent e) {}
}
