/*
 * Menu action labelled Resume with R as its key, which tells the given pane to resume the game.
 */
package unnamed;

import com.zendador.client.pointy.PointyPane;
import java.awt.event.KeyEvent;

public final class ResumeButton extends MenuAction {
	
	private PointyPane pane = null;

	public ResumeButton(PointyPane pane) {
		super("Resume", KeyEvent.VK_R);
		this.pane = pane;
	}

	@Override
	public final void execute() {
        this.pane.resumeGame();
	}
}
