package unnamed;

// Rebuilds the modulation map whenever a value changes or is reset
public class RefreshListener implements NumericFieldListener {
	
	private ModulationEditor controller;

	RefreshListener(ModulationEditor controller) {
		this.controller = controller;
	}

	/**
	 * Any edit to a watched field rebuilds the whole map.
	 */
	@Override
	public final void valueChanged(NumericField editor) {
		this.controller.modulationMap.rebuildMap();
	}

	@Override
	public final void valueCommitted() {
		this.controller.modulationMap.rebuildMap();
	}

	/**
	 * Leaves the controller null, so this instance must not receive callbacks.
	 */
	public RefreshListener() {
	}

	@SuppressWarnings("unused")
	private static void doNothing() {
	}
}
