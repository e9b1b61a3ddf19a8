/*
 * Rebuilds the editor's modulation map each time the component carrying this listener loses focus,
 * while gaining focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusRefreshListener implements FocusListener {

	private ModulationEditor controller;
	
	FocusRefreshListener(ModulationEditor controller) {
		this.controller = controller;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		// Nothing
	}

	// Always rebuild the map when focus leaves
	@Override
	public final void focusLost(FocusEvent e) {
		this.controller.modulationMap.rebuildMap();
	}
}
