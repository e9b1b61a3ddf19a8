package unnamed;

import java.awt.event.KeyEvent;

import com.zendador.client.pointy.PointyPane;

/**
 * Menu action with the P key that pauses the pane's game.
 */
public final class PauseAction extends MenuAction {
	private PointyPane pane;
	public PauseAction(PointyPane pane) {
		super("Pause", KeyEvent.VK_P);
		this.pane = pane;
	}

	@Override public final void execute() {
		pane.pauseGame();
	}
}
