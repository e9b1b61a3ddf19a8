/*
 * Menu action that stops the session's playback and then shows a monitor panel for incoming MIDI
 * in an info view.
 */
package unnamed;

import java.awt.event.KeyEvent;

/**
 * Shows a monitor for incoming midi.
 */
public final class ExploreMidiInAction extends MenuAction {
	
	public ExploreMidiInAction () {
		super("Explore midi in", KeyEvent.VK_I);
	}
	@Override
	public final void execute() {
    	final Workbench ctx = getSession();
    	// Playback is stopped before the monitor opens, so it does not feed the monitor.
    	ctx.stopPlayback();
    	final MidiMonitorPanel panel = new MidiMonitorPanel();
        ctx.gui.showInfo(panel, "Explore midi in");
	}

}
