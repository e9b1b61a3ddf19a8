/*
 * Hard-stop action: restarts the workbench, calls closeAll on its MIDI output, then ends the JVM
 * with status 0.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class KillItAction extends MenuAction {
	public KillItAction() {
		super("Kill it!", KeyEvent.VK_K);
	}

	@Override
	public final void execute() {
		Workbench session = getSession();
		session.restart();
		// Fetched again so closeAll acts on whatever getSession returns after the restart.
		session = getSession();
		session.midiOut2.closeAll(null);
		System.exit(0);
	}
}
