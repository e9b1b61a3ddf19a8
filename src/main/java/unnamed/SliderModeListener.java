package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action Listener class for the Slider Mode button.
 *
 */
final class SliderModeListener implements ActionListener {
	/**
	 * Listener for the Slider mode button, created in init.
	 */
	private VirtualOrchestraApplet applet;

	SliderModeListener(VirtualOrchestraApplet applet) {}

	@Override
	public final void actionPerformed(ActionEvent e) {}
}
