package unnamed;

import java.awt.event.KeyEvent;

public final class NormalizeAction extends MenuAction {
    public NormalizeAction() {
        super("Normalize", KeyEvent.VK_N);
    }

    @Override
    public final void execute() {
        // Execute only calls normalizeSliderWeights on the session.
        session.normalizeSliderWeights();
    }
}
