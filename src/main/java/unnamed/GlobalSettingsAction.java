/*
 * Global settings menu action: clears the status text, then queues a GlobalSettingsRunnable on the
 * Swing event thread to build and show the settings panel.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

public final class GlobalSettingsAction extends MenuAction {
    public GlobalSettingsAction() {
		super("Global settings", KeyEvent.VK_G);
	}

	@Override
	public final void execute() {
	    manager.onStatusChange((String) null);
	    SwingUtilities.invokeLater(new GlobalSettingsRunnable(this));
	}
}
