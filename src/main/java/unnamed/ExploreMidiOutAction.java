package unnamed;

import java.awt.event.KeyEvent;

/**
 * Explore midi out
 */
public final class ExploreMidiOutAction extends MenuAction {
	
	public ExploreMidiOutAction () {
		super("Explore midi out", KeyEvent.VK_O);
	}
	@Override
	public final void execute() {
    	final Workbench ctx = getSession();
    	ctx.stopPlayback();
    	// The panel uses the gui's workbench as it is when the action runs.
    	final ShortMessagePanel panel = new ShortMessagePanel(ctx.gui.workbench);
        ctx.gui.showInfo(panel, "Explore midi out");
	}
}
