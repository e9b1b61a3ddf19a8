/*
 * Sets the sequencer strike mode to random, but only when a sequencer exists and is active;
 * otherwise execute does nothing.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class StrikeRandomAction extends MenuAction {
	
	public StrikeRandomAction() {
		super("Is strike: random", KeyEvent.VK_R);
	}
	
	@Override
	public void execute() {
		if (this.session.getSequencer() != null) {
			if (this.session.getSequencer().isActive()) {
				this.session.getSequencer().setStrikeMode(StrikeMode.RANDOM);
			}
		}
	}
}
