package unnamed;

import java.awt.Component;

/**
 * A panel that the JumblerManager refreshes when its chains change.
 */
public interface ManagedPanel {

	void refresh();

	Component getComponent();
}
