package unnamed;

import com.zendador.client.pointy.PointyPane;

public final class ResumeButton extends MenuAction {
	
	private PointyPane pane = null;

	public ResumeButton(PointyPane pane) {
		super("Resume", 82);
		this.pane = pane;
	}

	@Override
	public final void execute() {
        // Uses the pane given at construction; a null pane throws here.
        this.pane.resumeGame();
	}
}
